/*
 * Parses query clauses (imports, parameter and variable declarations, orderings and filters) from
 * a token stream into trees of ExpressionNode subclasses, using two tokens of lookahead by
 * default. A caller invokes one entry method, which reads the whole clause through EOF and leaves
 * the finished tree in the inherited returnAST field. Each rule method clears returnAST and builds
 * its subtree in a local ASTPair, either adding operands as children or promoting an operator node
 * to root. It then stores that root back in returnAST for its caller to attach. Binary operators
 * nest from loosest to tightest: OR, AND, LOR, LAND, equality, relational, additive,
 * multiplicative, then unary and postfix forms. Every reported problem becomes a
 * JDOFatalUserException, and casts are found by a trial parse in guessing mode, during which tree
 * rewrites and query-specific checks are skipped.
 */
package com.valbedor.lido.internal.java.lexer;

import antlr.ASTPair;
import antlr.BaseAST;
import antlr.CommonAST;
import antlr.CommonToken;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.ThisExpression;
import com.valbedor.lido.internal.query.tree.AscendingExpression;
import com.valbedor.lido.internal.query.tree.DescendingExpression;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.MinusExpression;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.TimesExpression;
import com.valbedor.lido.internal.query.tree.ComplementExpression;
import com.valbedor.lido.internal.query.tree.PlusExpression;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.LessThanEqualsNode;
import com.valbedor.lido.internal.query.tree.VariableDeclarationNode;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.DivideNode;
import com.valbedor.lido.internal.query.tree.LessThanNode;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.GreaterThanEqualsNode;
import com.valbedor.lido.internal.query.tree.ParameterDeclarationNode;
import com.valbedor.lido.internal.query.tree.literal.LongLiteral;
import com.valbedor.lido.internal.query.tree.literal.DoubleLiteral;
import com.valbedor.lido.internal.query.tree.literal.FloatLiteral;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.tree.literal.BooleanLiteral;
import com.valbedor.lido.internal.query.tree.literal.IntLiteral;
import com.valbedor.lido.internal.query.tree.literal.CharLiteral;

import javax.jdo.JDOFatalUserException;

/**
 * The rule methods test raw token type numbers rather than named constants. _tokenNames below
 * gives the name for each number by index: for example, 4 is the import keyword, 40 an identifier,
 * 41 DOT, 42 LPAREN, 43 RPAREN, 44 COMMA and 46 SEMI.
 */
public class QueryParser extends LLkParser
       implements ParserTokenTypes
 {
    /**Throws a syntax error with its position.
     */
    public void throwSyntaxError (
        final int line, final int col, final String text)
    {
        throw new JDOFatalUserException (
            text + " (" + line + ", " + col + ")");
    }

    /**
     * Every rule's catch block sends recognition errors here when not guessing. Throwing, with the
     * original exception kept as the cause, means the first syntax error ends the parse with a
     * JDOFatalUserException.
     */
    public void reportError (final RecognitionException e) {
        throw new JDOFatalUserException (e.getMessage (), e);
    }

    /**
     * The assignment-operator check and the increment and decrement checks report through this
     * overload, with the line and column already built into the message.
     */
    public void reportError (final String s) {
        throw new JDOFatalUserException (s);
    }

    /**
     * Warnings are treated as fatal too, so nothing reported by the parser machinery lets parsing
     * continue.
     */
    public void reportWarning (final String s) {
        throw new JDOFatalUserException (s);
    }
/**
 * k is the number of lookahead tokens the base class buffers. Setting tokenNames lets error
 * messages show names such as "an identifier" instead of bare numbers.
 */
protected QueryParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * Two tokens of lookahead are needed because several loops decide on LA(2). qualifiedName, for
 * example, must tell ".name" from ".*".
 */
public QueryParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected QueryParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public QueryParser(TokenStream lexer) {
  this(lexer,2);
}

/**
 * Shares input state with another parser. Guessing depth and the token buffer live in inputState,
 * so they are shared as well.
 */
public QueryParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Reads zero or more import declarations separated by SEMI, allows one trailing SEMI, and
	 * requires EOF. With several imports, addASTChild makes the first import the root and chains
	 * the rest as its next siblings. Empty input yields null, and a lone ";" is accepted. Example:
	 * "import a.B; import c.*;" yields an import node for a.B followed by an IMPORT_ON_DEMAND node
	 * for c.
	 */
	public final void parseImportList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parseImportList_AST = null;
		
		try {      // for error handling
			// EOF or SEMI here means there are no declarations. Only the import keyword starts
			// one.
			switch ( LA(1)) {
			case 1:
			case 46:
				break;
			case 4:
				importDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				// The second token must be another import keyword. Otherwise the loop stops, so a
				// trailing ";" right before EOF is left for the optional-SEMI check below instead
				// of being taken as a separator.
				while (LA(1) == 46 && LA(2) == 4) {
					match(46);
					importDeclaration();
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			switch ( LA(1)) {
			case 1:
				break;
			case 46:
				match(46);
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			// Requiring EOF means any leftover tokens after the last import raise an error instead
			// of being silently ignored.
			match(1);
			parseImportList_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Inside a syntactic predicate the error must propagate so the trial parse counts as
			// failed. Outside one, reportError throws a JDOFatalUserException.
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0_);
			}
		}
		returnAST = parseImportList_AST;
	}
	
	/**
	 * Builds an import node from the keyword token, with the parsed name as its only child.
	 */
	public final void importDeclaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode importDeclaration_AST = null;
		
		try {      // for error handling
			Token importToken = LT(1);
			ExpressionNode importNode = new ExpressionNode(importToken);
			// The keyword node becomes the root before the name is parsed, so qualifiedName's
			// result is attached beneath it.
			astFactory.makeASTRoot(currentAST, importNode);
			match(4);
			qualifiedName();
			// Kept so the action below can inspect the type of the name subtree after it has been
			// attached.
			ExpressionNode n = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// a name ending in ".*" imports a whole package
			if (inputState.guessing==0 && n.getType() == 28) {
				importNode.setType(5);
				// Drops the STAR wrapper and keeps its operand. For "import a.b.*", the result is
				// an IMPORT_ON_DEMAND node over DOT(a, b) instead of an import node over
				// STAR(DOT(a, b)).
				importNode.setFirstChild(n.getFirstChild());
			}
			importDeclaration_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_1_);
			}
		}
		returnAST = importDeclaration_AST;
	}
	
	/**
	 * Builds a left-nested DOT tree for a dotted name, optionally ending in ".*". For "a.b.c" the
	 * result is DOT(DOT(a, b), c). For "a.b.*" it is STAR(DOT(a, b)); the final DOT token is
	 * matched but gets no node.
	 */
	public final void qualifiedName() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode qualifiedName_AST = null;
		
		try {      // for error handling
			IdentifierNode firstIdentifier = new IdentifierNode(LT(1));
			astFactory.addASTChild(currentAST, firstIdentifier);
			match(40);
			// The second token must be an identifier, so ".*" is not consumed here and falls to
			// the switch below.
			while (LA(1) == 41 && LA(2) == 40) {
				ExpressionNode dotNode = new ExpressionNode(LT(1));
				astFactory.makeASTRoot(currentAST, dotNode);
				match(41);
				IdentifierNode identifier = new IdentifierNode(LT(1));
				astFactory.addASTChild(currentAST, identifier);
				match(40);
			}
			// Only EOF, SEMI or a DOT that introduces ".*" may follow the name. Anything else
			// throws NoViableAltException.
			switch ( LA(1)) {
			case 1:
			case 46:
				break;
			case 41:
			{
				match(41);
				// The STAR node is created after the DOT has been matched, so LT(1) is the STAR
				// token. Making it root puts the whole name under it.
				TimesExpression starNode = new TimesExpression(LT(1));
				astFactory.makeASTRoot(currentAST, starNode);
				match(28);
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			qualifiedName_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_1_);
			}
		}
		returnAST = qualifiedName_AST;
	}
	
	/**
	 * Reads a comma-separated parameter list through EOF. Unlike imports and variables, there is
	 * no trailing separator: "int a, String b" is accepted, but "int a," fails on the final match.
	 * Empty input yields null.
	 */
	public final void parseParameters() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parseParameters_AST = null;
		
		try {      // for error handling
			// A declaration can start with one of the eight primitive-type keywords or with an
			// identifier beginning a type name. EOF means the list is empty.
			switch ( LA(1)) {
			case 1:
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 40:
				parameterDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				while (LA(1) == 44) {
					match(44);
					parameterDeclaration();
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			// Matching EOF directly after the loop is what rejects a trailing COMMA.
			match(1);
			parseParameters_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0_);
			}
		}
		returnAST = parseParameters_AST;
	}
	
	/**
	 * Parses a type followed by a name, then wraps both under a PARAMETER_DECLARATION node (type
	 * 68). "String name" becomes that node with children typeName(String) and the identifier name,
	 * in that order.
	 */
	public final void parameterDeclaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		BaseAST parameterDeclaration_AST = null;
		
		try {      // for error handling
			type();
			astFactory.addASTChild(currentAST, returnAST);
			IdentifierNode nameNode = new IdentifierNode(LT(1));
			astFactory.addASTChild(currentAST, nameNode);
			match(40);
			// The wrap is skipped while guessing, so a trial parse leaves the plain type and name
			// siblings.
			if (inputState.guessing==0) {
				parameterDeclaration_AST = (ExpressionNode)currentAST.root;
				BaseAST declarationNode = new ParameterDeclarationNode(new CommonToken(68, "parameterDeclarationNode"));
				declarationNode.setFirstChild(parameterDeclaration_AST);
				parameterDeclaration_AST = declarationNode;
				currentAST.root = parameterDeclaration_AST;
				// Points the pair's child cursor at the wrapped children and advances it to their
				// end. Any later addASTChild would then append after the name instead of replacing
				// the first child.
				currentAST.child = parameterDeclaration_AST != null && parameterDeclaration_AST.getFirstChild() != null
						? parameterDeclaration_AST.getFirstChild() : parameterDeclaration_AST;
				currentAST.advanceChildToEnd();
			}
			parameterDeclaration_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_2_);
			}
		}
		returnAST = parameterDeclaration_AST;
	}
	
	/**
	 * Dispatches on the first token. One of the eight primitive keywords gives a single
	 * primitiveType node; an identifier gives a typeName tree. Any other token is a syntax error.
	 */
	public final void type() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode type_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				primitiveType();
				astFactory.addASTChild(currentAST, returnAST);
				type_AST = (ExpressionNode)currentAST.root;
				break;
			case 40:
				typeName();
				astFactory.addASTChild(currentAST, returnAST);
				type_AST = (ExpressionNode)currentAST.root;
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_3_);
			}
		}
		returnAST = type_AST;
	}
	
	/**
	 * Reads variable declarations separated by SEMI, with an optional trailing SEMI, then EOF.
	 * Each declaration becomes a VARIABLE_DECLARATION subtree, and later ones are chained as next
	 * siblings of the first. Empty input or a lone ";" is accepted.
	 */
	public final void parseVariables() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parseVariables_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 1:
			case 46:
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 40:
				variableDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				// A SEMI continues the list only when the token after it is accepted by
				// _tokenSet_4_. Otherwise the SEMI is treated as trailing and the loop ends.
				while (LA(1) == 46 && _tokenSet_4_.member(LA(2))) {
					match(46);
					variableDeclaration();
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			switch ( LA(1)) {
			case 1:
				break;
			case 46:
				match(46);
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			match(1);
			parseVariables_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0_);
			}
		}
		returnAST = parseVariables_AST;
	}
	
	/**
	 * Same shape as parameterDeclaration, but wraps the type and name under a VARIABLE_DECLARATION
	 * node (type 69). The rewrite is likewise skipped while guessing.
	 */
	public final void variableDeclaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		BaseAST variableDeclaration_AST = null;
		
		try {      // for error handling
			type();
			astFactory.addASTChild(currentAST, returnAST);
			IdentifierNode nameNode = new IdentifierNode(LT(1));
			astFactory.addASTChild(currentAST, nameNode);
			match(40);
			if (inputState.guessing==0) {
				variableDeclaration_AST = (ExpressionNode)currentAST.root;
				BaseAST declarationNode = new VariableDeclarationNode(new CommonToken(69, "variableDeclarationNode"));
				declarationNode.setFirstChild(variableDeclaration_AST);
				variableDeclaration_AST = declarationNode;
				currentAST.root = variableDeclaration_AST;
				// Moves the child cursor past the wrapped type and name, so any further child
				// would be appended after them.
				currentAST.child = variableDeclaration_AST != null && variableDeclaration_AST.getFirstChild() != null
						? variableDeclaration_AST.getFirstChild() : variableDeclaration_AST;
				currentAST.advanceChildToEnd();
			}
			variableDeclaration_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_1_);
			}
		}
		returnAST = variableDeclaration_AST;
	}
	
	/**
	 * Reads comma-separated orderings through EOF, with an optional trailing COMMA. Each ordering
	 * must end in ascending or descending. Empty input or a lone "," is accepted and yields null;
	 * otherwise the first ordering is the root and the others are its siblings.
	 */
	public final void parseOrderings() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parseOrderings_AST = null;
		
		try {      // for error handling
			// The long case list is the set of tokens that can begin an expression: literals,
			// this, identifiers, LPAREN, the unary operators and INC/DEC.
			switch ( LA(1)) {
			case 1:
			case 44:
				break;
			case 6:
			case 17:
			case 18:
			case 19:
			case 26:
			case 27:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 42:
			case 58:
			case 60:
				ordering();
				astFactory.addASTChild(currentAST, returnAST);
				// A COMMA continues only if the next token can start another ordering, per
				// _tokenSet_5_. This keeps a trailing COMMA before EOF out of the loop.
				while (LA(1) == 44 && _tokenSet_5_.member(LA(2))) {
					match(44);
					ordering();
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			switch ( LA(1)) {
			case 1:
				break;
			case 44:
				match(44);
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			match(1);
			parseOrderings_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0_);
			}
		}
		returnAST = parseOrderings_AST;
	}
	
	/**
	 * Parses an expression and then a required direction keyword. The keyword's node becomes the
	 * root: "x + 1 descending" gives DescendingExpression(PlusExpression(x, 1)). An ordering with
	 * no direction, such as just "x", throws NoViableAltException.
	 */
	public final void ordering() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode ordering_AST = null;
		
		try {      // for error handling
			// The expression stops at the direction keyword because ascending and descending are
			// among the tokens allowed to follow an assignmentExpression.
			expression();
			ExpressionNode orderedExpression = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			switch ( LA(1)) {
			case 7:
			{
				AscendingExpression ascendingNode = new AscendingExpression(LT(1));
				astFactory.makeASTRoot(currentAST, ascendingNode);
				match(7);
				break;
			}
			case 8:
			{
				DescendingExpression descendingNode = new DescendingExpression(LT(1));
				astFactory.makeASTRoot(currentAST, descendingNode);
				match(8);
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			ordering_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_2_);
			}
		}
		returnAST = ordering_AST;
	}
	
	/**
	 * Entry point for a full expression. It adds nothing beyond assignmentExpression, but it gives
	 * callers and the recovery set one place to refer to a complete expression.
	 */
	public final void expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expression_AST = null;
		
		try {      // for error handling
			assignmentExpression();
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_6_);
			}
		}
		returnAST = expression_AST;
	}
	
	/**
	 * Parses exactly one expression followed by EOF. An empty filter fails because expression
	 * needs at least one token. Trailing tokens such as a second expression without an operator
	 * also fail at the EOF match.
	 */
	public final void parseFilter() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parseFilter_AST = null;
		
		try {      // for error handling
			expression();
			ExpressionNode filterExpression = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			match(1);
			parseFilter_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0_);
			}
		}
		returnAST = parseFilter_AST;
	}
	
	/**
	 * Reads one or more comma-separated expressions, used for method arguments. The first
	 * expression is the pair's root and the rest are chained as next siblings. argumentList then
	 * wraps this chain under an ARG_LIST node.
	 */
	public final void expressionList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expressionList_AST = null;
		
		try {      // for error handling
			expression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 44) {
				match(44);
				expression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			expressionList_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_7_);
			}
		}
		returnAST = expressionList_AST;
	}
	
	/**
	 * Accepts an orExpression, then rejects any following assignment-style operator. Queries may
	 * not assign, so "a = 1" is parsed only far enough to report "Invalid operator :" with the
	 * operator's text and position.
	 */
	public final void assignmentExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode assignmentExpression_AST = null;
		
		try {      // for error handling
			orExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// The tokens that may legally end an expression: EOF, the two direction keywords,
			// RPAREN and COMMA. Other tokens not in either list throw NoViableAltException.
			switch ( LA(1)) {
			case 1:
			case 7:
			case 8:
			case 43:
			case 44:
				break;
			case 55:
			case 56:
			case 57:
			case 59:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			{
				assignmentOperator();
				ExpressionNode operator = (ExpressionNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				// assignment operators are not allowed in queries
				if (inputState.guessing==0) {
					reportError("Invalid operator :" + operator.getText()
							+ " (" + operator.getSourceLine() + ", " + operator.getSourceColumn() + ")");
				}
				// reportError throws outside guessing, so this line is reached only during a trial
				// parse. There the check is skipped, and the right-hand side is consumed so the
				// trial can still cover the whole span.
				assignmentExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			assignmentExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_6_);
			}
		}
		returnAST = assignmentExpression_AST;
	}
	
	/**
	 * Left-associative OR chain over andExpression. "a OR b OR c" becomes OR(OR(a, b), c), because
	 * each new OrNode is made root over the tree built so far. OR binds loosest, so "a OR b AND c"
	 * gives OR(a, AND(b, c)).
	 */
	public final void orExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode orExpression_AST = null;
		
		try {      // for error handling
			andExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 30) {
				OrNode orNode = new OrNode(LT(1));
				astFactory.makeASTRoot(currentAST, orNode);
				match(30);
				andExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			orExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_8_);
			}
		}
		returnAST = orExpression_AST;
	}
	
	/**
	 * Matches exactly one of the nine assignment-style tokens and returns a leaf node for it.
	 * assignmentExpression uses the node only to build its error message.
	 */
	public final void assignmentOperator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode assignmentOperator_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 55:
			{
				// The cast assumes astFactory creates ExpressionNode instances; the same
				// assumption applies to every astFactory.create call in this class.
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(55);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 56:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(56);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 57:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(57);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 59:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(59);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 61:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(61);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 62:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(62);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 63:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(63);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 64:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(64);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 65:
			{
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorNode);
				match(65);
				assignmentOperator_AST = (ExpressionNode)currentAST.root;
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_5_);
			}
		}
		returnAST = assignmentOperator_AST;
	}
	
	/**
	 * Left-associative AND chain over logicalOrExpression, built the same way as orExpression. "a
	 * AND b AND c" becomes AND(AND(a, b), c).
	 */
	public final void andExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode andExpression_AST = null;
		
		try {      // for error handling
			logicalOrExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 31) {
				AndNode andNode = new AndNode(LT(1));
				astFactory.makeASTRoot(currentAST, andNode);
				match(31);
				logicalOrExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			andExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_9_);
			}
		}
		returnAST = andExpression_AST;
	}
	
	/**
	 * Left-associative chain on token 93 (LOR) over logicalAndExpression. The operator node comes
	 * from astFactory rather than a dedicated class, so it keeps the token's type and text. It
	 * binds tighter than OR and AND.
	 */
	public final void logicalOrExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode logicalOrExpression_AST = null;
		
		try {      // for error handling
			logicalAndExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 93) {
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, operatorNode);
				match(93);
				logicalAndExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			logicalOrExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_10_);
			}
		}
		returnAST = logicalOrExpression_AST;
	}
	
	/**
	 * Left-associative chain on token 94 (LAND) over equalityExpression. As with LOR, the node is
	 * a plain factory node carrying the token's type.
	 */
	public final void logicalAndExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode logicalAndExpression_AST = null;
		
		try {      // for error handling
			equalityExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 94) {
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, operatorNode);
				match(94);
				equalityExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			logicalAndExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_11_);
			}
		}
		returnAST = logicalAndExpression_AST;
	}
	
	/**
	 * Chains EQUALS and NOT_EQUALS left to right, so "a == b != c" gives
	 * NotEqualsExpression(EqualsExpression(a, b), c). Each operator gets its own node class.
	 */
	public final void equalityExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode equalityExpression_AST = null;
		
		try {      // for error handling
			relationalExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// The loop runs while the next token is either equality operator. The inner switch
			// picks the node class, and the operand after it is added as the right child.
			while (LA(1) == 20 || LA(1) == 21) {
				switch ( LA(1)) {
				case 20:
				{
					EqualsExpression equalsNode = new EqualsExpression(LT(1));
					astFactory.makeASTRoot(currentAST, equalsNode);
					match(20);
					break;
				}
				case 21:
				{
					NotEqualsExpression notEqualsNode = new NotEqualsExpression(LT(1));
					astFactory.makeASTRoot(currentAST, notEqualsNode);
					match(21);
					break;
				}
				default:
					throw new NoViableAltException(LT(1), getFilename());
				}
				relationalExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			equalityExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_12_);
			}
		}
		returnAST = equalityExpression_AST;
	}
	
	/**
	 * Chains GE, GT, LE and LT over additive expressions. The loop repeats, so "a < b < c" is
	 * accepted as LessThanNode(LessThanNode(a, b), c); no type check is done here.
	 */
	public final void relationalExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode relationalExpression_AST = null;
		
		try {      // for error handling
			additiveExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// Token types 22 to 25 are exactly the four relational operators in _tokenNames, so
			// this range test matches the switch cases below.
			while (LA(1) >= 22 && LA(1) <= 25) {
				switch ( LA(1)) {
				case 22:
				{
					GreaterThanEqualsNode greaterThanEqualsNode = new GreaterThanEqualsNode(LT(1));
					astFactory.makeASTRoot(currentAST, greaterThanEqualsNode);
					match(22);
					break;
				}
				case 23:
				{
					GreaterThanExpression greaterThanNode = new GreaterThanExpression(LT(1));
					astFactory.makeASTRoot(currentAST, greaterThanNode);
					match(23);
					break;
				}
				case 24:
				{
					LessThanEqualsNode lessThanEqualsNode = new LessThanEqualsNode(LT(1));
					astFactory.makeASTRoot(currentAST, lessThanEqualsNode);
					match(24);
					break;
				}
				case 25:
				{
					LessThanNode lessThanNode = new LessThanNode(LT(1));
					astFactory.makeASTRoot(currentAST, lessThanNode);
					match(25);
					break;
				}
				default:
					throw new NoViableAltException(LT(1), getFilename());
				}
				additiveExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			relationalExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_13_);
			}
		}
		returnAST = relationalExpression_AST;
	}
	
	/**
	 * PLUS and MINUS chain left to right over multiplicative expressions. "a - b + c" gives
	 * PlusExpression(MinusExpression(a, b), c), so subtraction keeps its left-to-right meaning.
	 */
	public final void additiveExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode additiveExpression_AST = null;
		
		try {      // for error handling
			multiplicativeExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 26 || LA(1) == 27) {
				switch ( LA(1)) {
				case 26:
				{
					PlusExpression plusNode = new PlusExpression(LT(1));
					astFactory.makeASTRoot(currentAST, plusNode);
					match(26);
					break;
				}
				case 27:
				{
					MinusExpression minusNode = new MinusExpression(LT(1));
					astFactory.makeASTRoot(currentAST, minusNode);
					match(27);
					break;
				}
				default:
					throw new NoViableAltException(LT(1), getFilename());
				}
				multiplicativeExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			additiveExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_14_);
			}
		}
		returnAST = additiveExpression_AST;
	}
	
	/**
	 * STAR and DIV chain left to right over unary expressions, so "a * b / c" becomes
	 * DivideNode(TimesExpression(a, b), c). Both bind tighter than PLUS and MINUS.
	 */
	public final void multiplicativeExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode multiplicativeExpression_AST = null;
		
		try {      // for error handling
			unaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) == 28 || LA(1) == 29) {
				switch ( LA(1)) {
				case 28:
				{
					TimesExpression timesNode = new TimesExpression(LT(1));
					astFactory.makeASTRoot(currentAST, timesNode);
					match(28);
					break;
				}
				case 29:
				{
					DivideNode divideNode = new DivideNode(LT(1));
					astFactory.makeASTRoot(currentAST, divideNode);
					match(29);
					break;
				}
				default:
					throw new NoViableAltException(LT(1), getFilename());
				}
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			multiplicativeExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_15_);
			}
		}
		returnAST = multiplicativeExpression_AST;
	}
	
	/**
	 * Handles prefix plus and minus itself, and rejects prefix increment and decrement. Everything
	 * else, including NOT, BNOT, casts and postfix expressions, is passed to
	 * unaryExpressionNotPlusMinus. Prefixes recurse, so "- -x" gives nested minus nodes.
	 */
	public final void unaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode unaryExpression_AST = null;
		
		try {      // for error handling
			// Tokens that start a non-signed unary expression: this, literals, NOT, BNOT,
			// identifiers and LPAREN.
			switch ( LA(1)) {
			case 6:
			case 17:
			case 18:
			case 19:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 42:
				unaryExpressionNotPlusMinus();
				astFactory.addASTChild(currentAST, returnAST);
				unaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			case 26:
			{
				CommonAST unaryPlusNode = new PlusExpression(LT(1));
				astFactory.makeASTRoot(currentAST, unaryPlusNode);
				match(26);
				if (inputState.guessing==0) {
					// Reuses the PlusExpression class but retypes the node to UNARY_PLUS (75).
					// Later stages can then tell "+x", with one child, from binary "a + b". The
					// retype is skipped while guessing.
					unaryPlusNode.setType(75);
				}
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				unaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 27:
			{
				CommonAST unaryMinusNode = new MinusExpression(LT(1));
				astFactory.makeASTRoot(currentAST, unaryMinusNode);
				match(27);
				if (inputState.guessing==0) {
					// Retyped to UNARY_MINUS (74) for the same reason. "-5" gives a
					// MinusExpression node of type 74 whose only child is the IntLiteral 5.
					unaryMinusNode.setType(74);
				}
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				unaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 58:
			{
				Token operatorToken = LT(1);
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(operatorToken);
				astFactory.makeASTRoot(currentAST, operatorNode);
				match(58);
				// The operand is parsed before the check, so an error inside the operand is
				// reported ahead of the rejection of the operator itself.
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				// increment is not allowed in queries
				if (inputState.guessing==0) {
					reportError("Invalid expression : " + operatorNode.getText()
							+ " (" + operatorNode.getSourceLine() + ", " + operatorNode.getSourceColumn() + ")");
				}
				unaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 60:
			{
				Token operatorToken = LT(1);
				ExpressionNode operatorNode = (ExpressionNode) astFactory.create(operatorToken);
				astFactory.makeASTRoot(currentAST, operatorNode);
				match(60);
				// Same handling as increment: the operand is parsed first, then the expression is
				// rejected with the operator's position outside guessing mode.
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				// decrement is not allowed in queries
				if (inputState.guessing==0) {
					reportError("Invalid expression : " + operatorNode.getText()
							+ " (" + operatorNode.getSourceLine() + ", " + operatorNode.getSourceColumn() + ")");
				}
				unaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_16_);
			}
		}
		returnAST = unaryExpression_AST;
	}
	
	/**
	 * Handles NOT and BNOT prefixes, then decides between a cast and a postfix expression. An
	 * LPAREN could open either a cast or a parenthesized expression, so a trial parse settles it
	 * before any tree is built.
	 */
	public final void unaryExpressionNotPlusMinus() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode unaryExpressionNotPlusMinus_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 32:
			{
				NotNode notNode = new NotNode(LT(1));
				astFactory.makeASTRoot(currentAST, notNode);
				match(32);
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				unaryExpressionNotPlusMinus_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 33:
			{
				ComplementExpression complementNode = new ComplementExpression(LT(1));
				astFactory.makeASTRoot(currentAST, complementNode);
				match(33);
				unaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				unaryExpressionNotPlusMinus_AST = (ExpressionNode)currentAST.root;
				break;
			}
			default:
			{
				// syntactic predicate: try "(type) expression" as a cast first
				boolean synPredMatched = false;
				// The trial is attempted only when an LPAREN is followed by a token that
				// _tokenSet_4_ admits as the start of a type.
				if (LA(1) == 42 && _tokenSet_4_.member(LA(2))) {
					// Marks the token position so the input can be rewound after the trial,
					// whether or not it succeeds.
					int mark = mark();
					synPredMatched = true;
					// Raising guessing makes every rule rethrow instead of reporting, and skips
					// the guarded actions. Nested trials increase the count further.
					inputState.guessing++;
					try {
						match(42);
						type();
						match(43);
						unaryExpression();
					}
					catch (RecognitionException pe) {
						// Any mismatch means the tokens do not form "( type ) operand". For
						// example, "(x > 1)" fails at the RPAREN match and is left to the
						// parenthesized-expression path.
						synPredMatched = false;
					}
					// Rewinding and lowering guessing must both happen whatever the outcome. The
					// real parse below then rereads the same tokens with actions enabled.
					rewind(mark);
					inputState.guessing--;
				}
				if (synPredMatched) {
					// The LPAREN token becomes the cast node. "(int) x" ends as a node of type
					// CAST (77) with children int and x, and the parentheses are not kept as
					// separate nodes.
					Token castToken = LT(1);
					CommonAST castNode = (ExpressionNode) astFactory.create(castToken);
					astFactory.makeASTRoot(currentAST, castNode);
					match(42);
					if (inputState.guessing==0) {
						castNode.setType(77);
					}
					type();
					astFactory.addASTChild(currentAST, returnAST);
					match(43);
					unaryExpression();
					astFactory.addASTChild(currentAST, returnAST);
					unaryExpressionNotPlusMinus_AST = (ExpressionNode)currentAST.root;
					break;
				}
				// Not a cast: both lookahead tokens are checked against the sets for a postfix
				// expression before committing to it. If either check fails, NoViableAltException
				// is thrown below.
				if (_tokenSet_17_.member(LA(1)) && _tokenSet_18_.member(LA(2))) {
					postfixExpression();
					astFactory.addASTChild(currentAST, returnAST);
					unaryExpressionNotPlusMinus_AST = (ExpressionNode)currentAST.root;
					break;
				}
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_16_);
			}
		}
		returnAST = unaryExpressionNotPlusMinus_AST;
	}
	
	/**
	 * Parses a primary followed by any number of ".member" or ".member(args)" suffixes, building
	 * left-nested DOT nodes. "a.b.c(1)" gives DOT(DOT(a, b), c, argList(1)), so a call has the
	 * ARG_LIST as the third child of its DOT.
	 */
	public final void postfixExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode postfixExpression_AST = null;
		
		try {      // for error handling
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// Each DOT node is made root over everything parsed so far, which makes the chain
			// associate to the left.
			while (LA(1) == 41) {
				ExpressionNode dotNode = new ExpressionNode(LT(1));
				astFactory.makeASTRoot(currentAST, dotNode);
				match(41);
				IdentifierNode memberNode = new IdentifierNode(LT(1));
				astFactory.addASTChild(currentAST, memberNode);
				match(40);
				// After a member name, an LPAREN makes it a call. Any token that may follow an
				// expression continues the loop, which ends unless that token is another DOT. Any
				// other token throws.
				switch ( LA(1)) {
				case 1:
				case 7:
				case 8:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 41:
				case 43:
				case 44:
				case 55:
				case 56:
				case 57:
				case 59:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
				case 93:
				case 94:
					continue;
				case 42:
					argumentList();
					astFactory.addASTChild(currentAST, returnAST);
					continue;
				default:
					throw new NoViableAltException(LT(1), getFilename());
				}
			}
			postfixExpression_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_16_);
			}
		}
		returnAST = postfixExpression_AST;
	}
	
	/**
	 * The leaves of an expression: this, a constant, a lone identifier, or a parenthesized
	 * expression. Parentheses produce no node; the inner tree is returned as is, so "(a + b) * c"
	 * gives TimesExpression(PlusExpression(a, b), c).
	 */
	public final void primaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode primaryExpression_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 6:
			{
				ThisExpression thisNode = new ThisExpression(LT(1));
				astFactory.addASTChild(currentAST, thisNode);
				match(6);
				primaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 17:
			case 18:
			case 19:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				constant();
				astFactory.addASTChild(currentAST, returnAST);
				primaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			case 40:
			{
				IdentifierNode identifierNode = new IdentifierNode(LT(1));
				astFactory.addASTChild(currentAST, identifierNode);
				match(40);
				primaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			}
			// Both parentheses are matched without creating nodes, so grouping is recorded only by
			// the shape of the tree.
			case 42:
				match(42);
				expression();
				astFactory.addASTChild(currentAST, returnAST);
				match(43);
				primaryExpression_AST = (ExpressionNode)currentAST.root;
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_19_);
			}
		}
		returnAST = primaryExpression_AST;
	}
	
	/**
	 * Parses "( expressions )" after a member name and returns one ARG_LIST node (type 92, text
	 * "argList") whose children are the arguments in order. "()" gives an ARG_LIST with no
	 * children, so callers always get a node and never null.
	 */
	public final void argumentList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		BaseAST argumentList_AST = null;
		
		try {      // for error handling
			match(42);
			switch ( LA(1)) {
			case 6:
			case 17:
			case 18:
			case 19:
			case 26:
			case 27:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 42:
			case 58:
			case 60:
				// The case list holds the tokens that can begin an expression, the same set
				// parseOrderings uses.
				expressionList();
				astFactory.addASTChild(currentAST, returnAST);
				if (inputState.guessing==0) {
					argumentList_AST = (ExpressionNode)currentAST.root;
					// The expressionList siblings become the children of the new node. The child
					// cursor is then moved to the last argument, so the closing RPAREN adds
					// nothing after it.
					BaseAST argListNode = new ExpressionNode(new CommonToken(92, "argList"));
					argListNode.setFirstChild(argumentList_AST);
					argumentList_AST = argListNode;
					currentAST.root = argumentList_AST;
					currentAST.child = argumentList_AST != null && argumentList_AST.getFirstChild() != null
							? argumentList_AST.getFirstChild() : argumentList_AST;
					currentAST.advanceChildToEnd();
				}
				break;
			case 43:
				// no arguments: an empty argument list node
				if (inputState.guessing==0) {
					argumentList_AST = (ExpressionNode)currentAST.root;
					// A fresh ARG_LIST leaf stands in for the empty list, which keeps the node
					// shape of a call the same whether or not it has arguments.
					argumentList_AST = new ExpressionNode(new CommonToken(92, "argList"));
					currentAST.root = argumentList_AST;
					currentAST.child = argumentList_AST != null && argumentList_AST.getFirstChild() != null
							? argumentList_AST.getFirstChild() : argumentList_AST;
					currentAST.advanceChildToEnd();
				}
				break;
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
			// The closing RPAREN is matched for both branches here rather than inside each case.
			match(43);
			argumentList_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_19_);
			}
		}
		returnAST = argumentList_AST;
	}
	
	/**
	 * Maps each literal token to a node class: null becomes a plain Literal, true and false become
	 * BooleanLiteral, and numeric tokens become IntLiteral, LongLiteral, FloatLiteral or
	 * DoubleLiteral. Char and string tokens also lose their quote characters.
	 */
	public final void constant() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode constant_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 17:
			{
				// null uses the base Literal class, the same class as strings. Later stages must
				// tell them apart by token type.
				Literal nullNode = new Literal(LT(1));
				astFactory.addASTChild(currentAST, nullNode);
				match(17);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 18:
			{
				BooleanLiteral trueNode = new BooleanLiteral(LT(1));
				astFactory.addASTChild(currentAST, trueNode);
				match(18);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 19:
			{
				BooleanLiteral falseNode = new BooleanLiteral(LT(1));
				astFactory.addASTChild(currentAST, falseNode);
				match(19);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 34:
			{
				IntLiteral intNode = new IntLiteral(LT(1));
				astFactory.addASTChild(currentAST, intNode);
				match(34);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 35:
			{
				LongLiteral longNode = new LongLiteral(LT(1));
				astFactory.addASTChild(currentAST, longNode);
				match(35);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 36:
			{
				FloatLiteral floatNode = new FloatLiteral(LT(1));
				astFactory.addASTChild(currentAST, floatNode);
				match(36);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 37:
			{
				DoubleLiteral doubleNode = new DoubleLiteral(LT(1));
				astFactory.addASTChild(currentAST, doubleNode);
				match(37);
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 38:
			{
				Token charToken = LT(1);
				CommonAST charNode = new CharLiteral(charToken);
				astFactory.addASTChild(currentAST, charNode);
				match(38);
				// strip the surrounding quotes
				if (inputState.guessing==0) {
					String text = charNode.getText();
					// Removes the first and last characters, so token text 'a' becomes a, and the
					// text between is kept as written without escape processing. Token text
					// shorter than two characters would make substring throw.
					charNode.setText(text.substring(1, text.length() - 1));
				}
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 39:
			{
				Token stringToken = LT(1);
				CommonAST stringNode = new Literal(stringToken);
				astFactory.addASTChild(currentAST, stringNode);
				match(39);
				// strip the surrounding quotes
				if (inputState.guessing==0) {
					String text = stringNode.getText();
					// Same trimming for strings: token text "abc" becomes abc. Skipped while
					// guessing, so a trial parse leaves the quotes in place.
					stringNode.setText(text.substring(1, text.length() - 1));
				}
				constant_AST = (ExpressionNode)currentAST.root;
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_19_);
			}
		}
		returnAST = constant_AST;
	}
	
	/**
	 * A dotted class name such as "java.util.Date", built as DOT(DOT(java, util), Date). Unlike
	 * qualifiedName, it checks only LA(1), so a DOT must be followed by an identifier or the match
	 * fails.
	 */
	public final void typeName() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode typeName_AST = null;
		
		try {      // for error handling
			IdentifierNode firstIdentifier = new IdentifierNode(LT(1));
			astFactory.addASTChild(currentAST, firstIdentifier);
			match(40);
			// Any DOT continues the name, so "a." followed by anything other than an identifier
			// raises an error at the identifier match.
			while (LA(1) == 41) {
				ExpressionNode dotNode = new ExpressionNode(LT(1));
				astFactory.makeASTRoot(currentAST, dotNode);
				match(41);
				IdentifierNode identifier = new IdentifierNode(LT(1));
				astFactory.addASTChild(currentAST, identifier);
				match(40);
			}
			typeName_AST = (ExpressionNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_3_);
			}
		}
		returnAST = typeName_AST;
	}
	
	/**
	 * Each of the eight primitive-type keywords, boolean through double, becomes a plain
	 * ExpressionNode leaf that keeps the keyword's token type.
	 */
	public final void primitiveType() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode primitiveType_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 9:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(9);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 10:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(10);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 11:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(11);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 12:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(12);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 13:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(13);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 14:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(14);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 15:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(15);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			case 16:
			{
				ExpressionNode typeNode = new ExpressionNode(LT(1));
				astFactory.addASTChild(currentAST, typeNode);
				match(16);
				primitiveType_AST = (ExpressionNode)currentAST.root;
				break;
			}
			default:
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			} else {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_3_);
			}
		}
		returnAST = primitiveType_AST;
	}
	
	
	/**
	 * Token names indexed by token type. The base class uses them in error messages; that is why
	 * identifiers read as "an identifier". The order must match the numbers the rule methods test,
	 * or reported names will be wrong.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"import\"",
		"IMPORT_ON_DEMAND",
		"\"this\"",
		"\"ascending\"",
		"\"descending\"",
		"\"boolean\"",
		"\"byte\"",
		"\"char\"",
		"\"short\"",
		"\"int\"",
		"\"long\"",
		"\"float\"",
		"\"double\"",
		"\"null\"",
		"\"true\"",
		"\"false\"",
		"EQUALS",
		"NOT_EQUALS",
		"GE",
		"GT",
		"LE",
		"LT",
		"PLUS",
		"MINUS",
		"STAR",
		"DIV",
		"OR",
		"AND",
		"NOT",
		"BNOT",
		"INT_LITERAL",
		"LONG_LITERAL",
		"FLOAT_LITERAL",
		"DOUBLE_LITERAL",
		"CHAR_LITERAL",
		"STRING_LITERAL",
		"an identifier",
		"DOT",
		"LPAREN",
		"RPAREN",
		"COMMA",
		"WS",
		"SEMI",
		"SL_COMMENT",
		"ML_COMMENT",
		"ESC",
		"HEX_DIGIT",
		"EXPONENT",
		"FLOAT_SUFFIX",
		"UNICODE_DIGIT",
		"UNICODE_STR",
		"ASSIGN",
		"DIV_ASSIGN",
		"PLUS_ASSIGN",
		"INC",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"SR",
		"SL",
		"LOR_ASSIGN",
		"LAND_ASSIGN",
		"QUERY_TREE",
		"CANDIDATE_CLASS",
		"PARAMETER_DECLARATION",
		"VARIABLE_DECLARATION",
		"OBJECT_EQUALS",
		"OBJECT_NOT_EQUALS",
		"COLLECTION_EQUALS",
		"COLLECTION_NOT_EQUALS",
		"UNARY_MINUS",
		"UNARY_PLUS",
		"CONCAT",
		"CAST",
		"FIELD_ACCESS",
		"STATIC_FIELD_ACCESS",
		"NAVIGATION",
		"CONTAINS",
		"STARTSWITH",
		"ENDSWITH",
		"ISEMPTY",
		"VARIABLE_ACCESS",
		"PARAMETER_ACCESS",
		"TYPENAME",
		"CONSTANT",
		"BOOLEAN_LITERAL",
		"BYTE_LITERAL",
		"SHORT_LITERAL",
		"ARG_LIST",
		"LOR",
		"LAND"
	};
	
	/**
	 * Each _tokenSet_ is a BitSet of token types built from these long words. Catch blocks pass
	 * them to consumeUntil, and some rules test lookahead tokens against them with member.
	 */
	private static final long[] mk_tokenSet_0_() {
		return new long[]{ 2L, 0L };
	}
	public static final BitSet _tokenSet_0_ = new BitSet(mk_tokenSet_0_());
	private static final long[] mk_tokenSet_1_() {
		return new long[]{ 70368744177666L, 0L };
	}
	public static final BitSet _tokenSet_1_ = new BitSet(mk_tokenSet_1_());
	private static final long[] mk_tokenSet_2_() {
		return new long[]{ 17592186044418L, 0L };
	}
	public static final BitSet _tokenSet_2_ = new BitSet(mk_tokenSet_2_());
	private static final long[] mk_tokenSet_3_() {
		return new long[]{ 9895604649984L, 0L };
	}
	public static final BitSet _tokenSet_3_ = new BitSet(mk_tokenSet_3_());
	private static final long[] mk_tokenSet_4_() {
		return new long[]{ 1099511758336L, 0L };
	}
	/**
	 * Used on the second token in parseVariables and in the cast trial, where it admits tokens
	 * that can begin a type.
	 */
	public static final BitSet _tokenSet_4_ = new BitSet(mk_tokenSet_4_());
	private static final long[] mk_tokenSet_5_() {
		return new long[]{ 1441158473735602240L, 0L };
	}
	/**
	 * Tested after COMMA in parseOrderings, and also the recovery set for assignmentOperator.
	 */
	public static final BitSet _tokenSet_5_ = new BitSet(mk_tokenSet_5_());
	private static final long[] mk_tokenSet_6_() {
		return new long[]{ 26388279067010L, 0L };
	}
	public static final BitSet _tokenSet_6_ = new BitSet(mk_tokenSet_6_());
	private static final long[] mk_tokenSet_7_() {
		return new long[]{ 8796093022208L, 0L };
	}
	public static final BitSet _tokenSet_7_ = new BitSet(mk_tokenSet_7_());
	private static final long[] mk_tokenSet_8_() {
		return new long[]{ -1477154289498455678L, 3L, 0L, 0L };
	}
	public static final BitSet _tokenSet_8_ = new BitSet(mk_tokenSet_8_());
	private static final long[] mk_tokenSet_9_() {
		return new long[]{ -1477154288424713854L, 3L, 0L, 0L };
	}
	public static final BitSet _tokenSet_9_ = new BitSet(mk_tokenSet_9_());
	private static final long[] mk_tokenSet_10_() {
		return new long[]{ -1477154286277230206L, 3L, 0L, 0L };
	}
	public static final BitSet _tokenSet_10_ = new BitSet(mk_tokenSet_10_());
	private static final long[] mk_tokenSet_11_() {
		return new long[]{ -1477154286277230206L, 536870915L, 0L, 0L };
	}
	public static final BitSet _tokenSet_11_ = new BitSet(mk_tokenSet_11_());
	private static final long[] mk_tokenSet_12_() {
		return new long[]{ -1477154286277230206L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_12_ = new BitSet(mk_tokenSet_12_());
	private static final long[] mk_tokenSet_13_() {
		return new long[]{ -1477154286274084478L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_13_ = new BitSet(mk_tokenSet_13_());
	private static final long[] mk_tokenSet_14_() {
		return new long[]{ -1477154286211169918L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_14_ = new BitSet(mk_tokenSet_14_());
	private static final long[] mk_tokenSet_15_() {
		return new long[]{ -1477154286009843326L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_15_ = new BitSet(mk_tokenSet_15_());
	private static final long[] mk_tokenSet_16_() {
		return new long[]{ -1477154285204536958L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_16_ = new BitSet(mk_tokenSet_16_());
	private static final long[] mk_tokenSet_17_() {
		return new long[]{ 6579890815040L, 0L };
	}
	/**
	 * Together with _tokenSet_18_, checked on the first and second token before
	 * unaryExpressionNotPlusMinus commits to a postfix expression.
	 */
	public static final BitSet _tokenSet_17_ = new BitSet(mk_tokenSet_17_());
	private static final long[] mk_tokenSet_18_() {
		return new long[]{ -35993612647005758L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_18_ = new BitSet(mk_tokenSet_18_());
	private static final long[] mk_tokenSet_19_() {
		return new long[]{ -1477152086181281406L, 1610612739L, 0L, 0L };
	}
	public static final BitSet _tokenSet_19_ = new BitSet(mk_tokenSet_19_());
	
	}
