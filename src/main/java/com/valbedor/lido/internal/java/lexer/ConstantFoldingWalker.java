/*
 * Copies a query expression tree, turning literal tokens, bound parameters, static fields and
 * fields of constant targets into CONSTANT literals. setup must run first, because it binds the
 * session, its parameters, the evaluation context and a new ExpressionOptimizer. topExpression
 * then enters expression, which hands each node kind to its own rule. A node rule copies its node
 * through astFactory and walks any children first, so they arrive already folded. It then passes
 * the copy and operands to the optimizer, builds a Literal itself, or keeps the copy. The session
 * is shared state: ordering entries are registered in it, CONTAINS binds variables in it, and
 * identifier and variable nodes come from it.
 */
package com.valbedor.lido.internal.java.lexer;

import antlr.ASTPair;
import antlr.BaseAST;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.support.ExpressionOptimizer;
import com.valbedor.lido.internal.query.support.PointDescriptor;
import com.valbedor.lido.internal.query.support.QueryParameters;
import com.valbedor.lido.internal.query.support.QueryTreeBuilder;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.UnaryPredicateNode;
import com.valbedor.lido.internal.query.tree.VariableExpression;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.types.ClassType;

import java.util.Collection;

/**
 * Walks a query expression tree and rebuilds it, replacing subtrees whose value is already known
 * with literals of token type 88, which is "CONSTANT" in _tokenNames. Every rule leaves its result
 * in returnAST and the next node to visit in _retTree. A caller must read both right after the
 * call, because the next rule call overwrites them. Parents recognise a folded child only by type
 * 88, so any new folding branch must set that type, or folding stops at that level.
 */
public class ConstantFoldingWalker extends TreeParser
       implements TreeTokenTypes
 {
	
	/**
	 * Receives each OR, AND, equality, arithmetic, concatenation, negation and NOT node together
	 * with its already-folded operands. Whatever it returns replaces that node in the output.
	 * setup builds a new one from the session's metadata manager and the session.
	 */
	protected ExpressionOptimizer treeBuilder;
	
	/**
	 * The session's parameter set, read only by identifierOrConstant with the parameter name as
	 * the key. When the session has none, this is null and evaluating stays false, so the lookup
	 * is skipped.
	 */
	protected QueryParameters evaluator;
	
	/**
	 * Holds true only when the session has parameters. It gates the substitution in
	 * identifierOrConstant.
	 */
	protected boolean evaluating;
	
	/**
	 * Passed to every findValue call when a field is read during folding.
	 */
	protected BasePersistenceManager evalContext;
	
	/**
	 * Used for ordering registration, variable binding and lookup, and node creation for "this",
	 * navigations and CONTAINS collections. Rules call it directly, so a walk before setup fails
	 * on the first such node.
	 */
	protected QueryCompilation session;
	
	/**
	 * Must run before any rule. treeBuilder, session and evalContext are used without null checks.
	 * Parameter substitution is switched on only when the session has a parameter set; with null
	 * parameters, PARAMETER_ACCESS nodes are left as they are.
	 */
	public void setup(BasePersistenceManager evalContext,QueryCompilation session) {
		// Assigned before the optimizer is built, although the optimizer is constructed from the
		// session argument rather than from this field.
		this.session = session;
		// A new optimizer is made on every setup call, so reusing the walker with another session
		// does not keep the previous session's optimizer.
		treeBuilder = new ExpressionOptimizer(
					session.getMetadataManager(), session);
		this.evalContext = evalContext;
		// The parameter set is captured once. If the session is given a different parameter object
		// later, this walker keeps the old one until setup runs again.
		evaluator = session.getParameters();
		// Derived from the captured set. For example, a session with no parameters leaves
		// evaluating false, and PARAMETER_ACCESS nodes then pass through identifierOrConstant as
		// plain copies.
		evaluating = evaluator != null;
		
	}
	
	/**
	 * Decodes the body of a char literal. The text must start with the character itself or with
	 * its backslash escape. Escapes not listed below, such as \' or \\, leave ch as the character
	 * after the backslash. The cast to char keeps only the low 16 bits of a parsed number.
	 */
	protected static char parseCharLiteral(String lit) {
		// Without a backslash only the first character counts, so "ab" yields 'a' and the rest is
		// ignored. An empty string throws StringIndexOutOfBoundsException here.
		char ch = lit.charAt(0);
		
		if (ch == '\\') {
			// A text made of a lone backslash has no second character, so charAt(1) throws
			// StringIndexOutOfBoundsException.
			ch = lit.charAt(1);
			
			switch (ch) {
				// The one-letter escapes map to their code points: b to 8, t to 9, n to 10, f to
				// 12 and r to 13.
				case 'b':							ch = 8;		break;
				case 't':							ch = 9;		break;
				case 'n':							ch = 10;	break;
				case 'f':							ch = 12;	break;
				case 'r':							ch = 13;	break;
				case 'u':							ch = (char)Integer.parseInt(lit.substring(2, lit.length()), 0x10);
													break;
				// Any digit from 0 to 7 after the backslash selects the octal case. All eight
				// labels fall through to the same parse, and since it is the last case no break is
				// needed.
				case '0': case '1': case '2': case '3':
				// Reads all text after the backslash as octal. For example, "\101" gives
				// parseInt("101", 8) = 65, and "\0" gives 0.
				case '4': case '5': case '6': case '7':	ch = (char)Integer.parseInt(lit.substring(1, lit.length()), 010);
			}
		}
		
		// For an escape with no case, ch still holds the character after the backslash, so "\q"
		// returns 'q'.
		return ch;
	}

/**
 * Casts in the rules turn copies from astFactory into ExpressionNode, IdentifierNode,
 * UnaryPredicateNode, VariableExpression and FunctionCallNode. The factory in use must therefore
 * produce those classes, and the constructor does not configure it.
 */
public ConstantFoldingWalker() {
	// Gives error messages such as NoViableAltException the token names to display.
	tokenNames = _tokenNames;
}

	/**
	 * Copies a single CANDIDATE_CLASS node without walking any children.
	 */
	public final void leafNode(AST _t) throws RecognitionException {
		
		// The cast happens first, so an input node of another AST class throws ClassCastException
		// before the type is checked.
		ExpressionNode leafNode_AST_in = (ExpressionNode)_t;
		// Cleared at the start, so if match throws, no earlier rule's result is left looking like
		// this rule's output.
		returnAST = null;
		ExpressionNode leafNode_AST = null;
		
		// Each rule call builds into its own fresh pair, and the caller attaches returnAST to its
		// own pair afterwards. This keeps nested rule calls from writing into each other's trees.
		ASTPair currentAST = new ASTPair();
		ExpressionNode leafNode_AST_1 = null;
		ExpressionNode tmp46_AST_in = null;
		// The output gets a copy, not the input node, so this rule leaves the input tree
		// unchanged.
		leafNode_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
		tmp46_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, leafNode_AST_1);
		// Throws MismatchedTreeNodeException when the node is missing or is not type 67. The copy
		// made above is then simply discarded.
		match(_t,67);
		// Follows only the sibling link, so any children of the class node are neither walked nor
		// copied.
		_t = _t.getNextSibling();
		leafNode_AST = (ExpressionNode)currentAST.root;
		returnAST = leafNode_AST;
		// Since no children were walked, the caller continues from the class node's next sibling.
		_retTree = _t;
	}

	/**
	 * Walks zero or more PARAMETER_DECLARATION nodes. It stops at the first other type without
	 * consuming it, and an empty run yields a null root.
	 */
	public final void nodeSequence(AST _t) throws RecognitionException {
		
		ExpressionNode nodeSequence_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode nodeSequence_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		_loop4:
		do {
			
			// An exhausted sibling list becomes ASTNULL, so getType() is safe. Its type, 3, never
			// equals 68, which ends the loop.
			if (_t==null) _t=ASTNULL;
			
			// Only the type is checked here. Whether the declaration has a valid shape is left to
			// wrappedNode.
			if ((_t.getType()==68)) {
				
				// The declaration at _t is walked in full, and _retTree comes back as its next
				// sibling.
				wrappedNode(_t);
				_t = _retTree;
				// Each declaration copy joins this level as a sibling, so three declarations come
				// back as a chain of three rooted at the first.
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		
		// Null when the first node was not a declaration. For example, an empty list leaves _t at
		// ASTNULL, the loop breaks at once and nothing was added.
		nodeSequence_AST = (ExpressionNode)currentAST.root;
		returnAST = nodeSequence_AST;
		// Points at the first sibling that is not a declaration, for the caller to walk next. When
		// the list ran out, this is ASTNULL rather than null.
		_retTree = _t;
	}

	/**
	 * Handles one PARAMETER_DECLARATION. It has either no children, or a type reference followed
	 * by an identifier.
	 */
	public final void wrappedNode(AST _t) throws RecognitionException {
		
		// Kept so that, after descending into the children, the walk can resume from this
		// declaration's own next sibling.
		ExpressionNode wrappedNode_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode wrappedNode_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode wrappedNode_AST_1 = null;
		ExpressionNode tmp48_AST_in = null;
		// The copy becomes the root of this rule's output. The type and identifier copies are
		// attached beneath it.
		wrappedNode_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
		tmp48_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, wrappedNode_AST_1);
		// Saves the outer pair and makes the copied declaration the root. The children below then
		// attach under it. The saved pair is restored after the children so the next sibling lands
		// at the outer level.
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,68);
		// Moves to the first child, or to null when the declaration is empty. The null is turned
		// into ASTNULL just below.
		_t = _t.getFirstChild();
		
		if (_t==null) _t=ASTNULL;
		
		// The first child's type alone decides between an empty declaration and a typed one.
		switch ( _t.getType()) {
		// Type 3 is ASTNULL, meaning the declaration has no children.
		case 3:
		{
			// With no children, the result is the bare declaration copy.
			break;
		}
		case 87:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		{
			
			// Walks and copies the type, whether primitive or TYPENAME, and leaves _t at the node
			// after it.
			typeReference(_t);
			_t = _retTree;
			// The type copy becomes the first child of the declaration copy.
			astFactory.addASTChild(currentAST, returnAST);
			
			ExpressionNode tmp49_AST = null;
			ExpressionNode tmp49_AST_in = null;
			// The node after the type is copied as is, with no lookup of the name it carries.
			tmp49_AST = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp49_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, tmp49_AST);
			// When the type has no node after it, or that node is not type 40, match throws
			// MismatchedTreeNodeException.
			match(_t,40);
			// Any children after the identifier are never visited, because the walk resumes from
			// the declaration's sibling below.
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			// Any other first child, for example an expression, is rejected.
			throw new NoViableAltException(_t);
		}
		}
		// Restores the outer pair. Its root is the declaration copy, which now holds the type and
		// identifier as children.
		currentAST = currentAST1;
		// Continues from the declaration's own next sibling, not from _retTree. The walk then
		// resumes after the whole subtree however many children were consumed.
		_t = wrappedNode_AST_in.getNextSibling();
		// The declaration copy with its type and identifier children, or without children for an
		// empty declaration.
		wrappedNode_AST = (ExpressionNode)currentAST.root;
		returnAST = wrappedNode_AST;
		_retTree = _t;
	}

	/**
	 * Accepts one of the eight primitive type keywords (types 9 to 16), or a TYPENAME (87).
	 */
	public final void typeReference(AST _t) throws RecognitionException {
		
		ExpressionNode typeReference_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode typeReference_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		// Only the token type decides. The node text, such as the class name under a TYPENAME, is
		// carried over by the copy without being checked.
		switch ( _t.getType()) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		{
			
			// primitiveType repeats the same eight-way check and copies the keyword node.
			primitiveType(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			typeReference_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 87:
		{
			
			ExpressionNode typeReference_AST_1 = null;
			ExpressionNode tmp50_AST_in = null;
			// A TYPENAME is copied as a leaf. Any children it has are skipped, because only its
			// sibling is followed.
			typeReference_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp50_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, typeReference_AST_1);
			match(_t,87);
			_t = _t.getNextSibling();
			typeReference_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached for any node that is not a type, including a missing one, which is ASTNULL
			// here.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = typeReference_AST;
		_retTree = _t;
	}

	/**
	 * Walks zero or more VARIABLE_DECLARATION nodes under the same rules as nodeSequence.
	 */
	public final void longCopy(AST _t) throws RecognitionException {
		
		ExpressionNode longCopy_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode longCopy_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		_loop8:
		do {
			
			if (_t==null) _t=ASTNULL;
			
			// Type 69 is VARIABLE_DECLARATION. A parameter declaration at this point ends the loop
			// instead of being walked.
			if ((_t.getType()==69)) {
				
				// Walks the whole declaration, and _retTree comes back as its next sibling.
				wrappedChild(_t);
				_t = _retTree;
				// Appends this declaration copy after the earlier ones, so source order is kept in
				// the returned chain.
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop8;
			}
			
		} while (true);
		
		// Null when no variable declaration was present at _t.
		longCopy_AST = (ExpressionNode)currentAST.root;
		returnAST = longCopy_AST;
		_retTree = _t;
	}

	/**
	 * Handles one VARIABLE_DECLARATION, shaped like a parameter declaration.
	 */
	public final void wrappedChild(AST _t) throws RecognitionException {
		
		ExpressionNode wrappedChild_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode wrappedChild_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode wrappedChild_AST_1 = null;
		ExpressionNode tmp53_AST_in = null;
		wrappedChild_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
		tmp53_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, wrappedChild_AST_1);
		// Same pair switch as for parameter declarations: the variable declaration copy becomes
		// the root for its children.
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// A node that is not type 69 throws MismatchedTreeNodeException. longCopy only calls this
		// rule after checking the type.
		match(_t,69);
		_t = _t.getFirstChild();
		
		if (_t==null) _t=ASTNULL;
		
		// The first child decides the shape: none, or a type followed by an identifier.
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case 87:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		{
			
			// Copies the declared type and moves _t to the identifier that must follow it.
			typeReference(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			
			ExpressionNode tmp54_AST = null;
			ExpressionNode tmp54_AST_in = null;
			// The identifier is copied unchanged, and its text is not checked against anything.
			tmp54_AST = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp54_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, tmp54_AST);
			// A type with no following identifier throws MismatchedTreeNodeException here.
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Back to the outer pair, whose root is the declaration copy with its children attached.
		currentAST = currentAST1;
		// Resumes after the whole declaration, even if it has children beyond the identifier.
		_t = wrappedChild_AST_in.getNextSibling();
		wrappedChild_AST = (ExpressionNode)currentAST.root;
		returnAST = wrappedChild_AST;
		_retTree = _t;
	}

	/**
	 * Walks zero or more ascending/descending entries, keeping them in source order. It stops at
	 * the first other token without consuming it, and returns a null root when there are none.
	 */
	public final void orderedList(AST _t) throws RecognitionException {
		
		ExpressionNode orderedList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode orderedList_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		_loop79:
		do {
			
			if (_t==null) _t=ASTNULL;
			
			// Type 7 is ascending and type 8 is descending. Anything else, including ASTNULL after
			// the last entry, ends the loop.
			if ((_t.getType()==7 || _t.getType()==8)) {
				
				// Each entry is walked and registered with the session before the next one is
				// read, so registration follows source order.
				orderingNode(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop79;
			}
			
		} while (true);
		
		// Null when there were no entries, for example when _t started as ASTNULL.
		orderedList_AST = (ExpressionNode)currentAST.root;
		returnAST = orderedList_AST;
		_retTree = _t;
	}

	/**
	 * Copies one ascending or descending entry with its folded expression and registers it with
	 * session.addSubFilter. The copy must be a UnaryPredicateNode or the cast throws
	 * ClassCastException.
	 */
	public final void orderingNode(AST _t) throws RecognitionException {
		
		ExpressionNode orderingNode_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode orderingNode_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 7:
		{
			
			// _t has just matched type 7, so it is never ASTNULL here, and op_AST_in is the input
			// node.
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST1 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			// Confirms the type and descends to the single sort-key expression.
			match(_t,7);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The sort key is folded, so a constant key such as "1 + 2" can reach the session as a
			// CONSTANT child.
			expression(_t);
			_t = _retTree;
			// Read before anything else runs, because the next rule call would overwrite
			// returnAST.
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST1;
			// Any further children of the entry are skipped, since the walk resumes at the entry's
			// own sibling.
			_t = orderingNode_AST_in.getNextSibling();
			// Runs after the folded operand is attached, so the registered node already holds the
			// folded child.
			session.addSubFilter((UnaryPredicateNode)op_AST);
			// The ordering copy itself is the result. It is not replaced by anything the session
			// returns.
			orderingNode_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 8:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The descending copy, which becomes the root for its folded sort key.
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST1 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,8);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// Folds the descending key in the same way as the ascending one.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST1;
			_t = orderingNode_AST_in.getNextSibling();
			// Registers the descending entry after its folded child is attached. This happens even
			// when the key folded to a constant.
			session.addSubFilter((UnaryPredicateNode)op_AST);
			orderingNode_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached for any node that is neither ascending nor descending.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = orderingNode_AST;
		_retTree = _t;
	}

	/**
	 * Dispatches on the root token type. Each branch yields exactly one subtree and leaves
	 * _retTree at that subtree's next sibling. An unlisted type throws NoViableAltException.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		ExpressionNode expression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode expression_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		// Dispatches on the node's type alone. Each group goes to the rule that handles that
		// family of operators.
		switch ( _t.getType()) {
		case 6:
		case 17:
		case 18:
		case 19:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 88:
		case 89:
		case 90:
		case 91:
		{
			
			// Operands, literals, existing constants, casts and the special forms (field access,
			// navigation, CONTAINS, STARTSWITH, ENDSWITH, ISEMPTY) are all handled by primaryExpr.
			primaryExpr(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The root is whatever primaryExpr returned, which may be a newly built literal
			// instead of a copy.
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 70:
		case 71:
		case 72:
		case 73:
		{
			
			// Equality and ordering comparisons, including the object and collection forms (70 to
			// 73).
			comparisonOp(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 26:
		case 27:
		case 28:
		case 29:
		case 76:
		{
			
			// Arithmetic and CONCAT, each with exactly two operands.
			specialCall(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 32:
		case 33:
		{
			
			// NOT and BNOT, each with a single operand.
			dotOperation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 74:
		case 75:
		{
			
			// Unary minus and unary plus.
			unaryModifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			if (_t==null) _t=ASTNULL;
			
			// OR, AND, LOR and LAND arrive here because their token types are not in the switch cases above.
			if ((_t.getType()==30 || _t.getType()==31)) {
				
				// OR and AND, whose result may be a single folded literal instead of an operator
				// node.
				relationalOp(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (ExpressionNode)currentAST.root;
			}
			else if ((_t.getType()==93 || _t.getType()==94)) {
				
				// LOR and LAND, which fold through the same optimizer calls as OR and AND.
				logicalOp(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (ExpressionNode)currentAST.root;
			}
			else {
				// An unknown type, or ASTNULL where an operand was expected, ends the walk with
				// this exception.
				throw new NoViableAltException(_t);
			}
		}
		}
		// Null only if the chosen rule produced no node, for example when an optimizer call
		// returned null.
		returnAST = expression_AST;
		_retTree = _t;
	}

	/**
	 * Entry point for walking a single expression. The result is read from returnAST.
	 */
	public final void topExpression(AST _t) throws RecognitionException {
		
		ExpressionNode topExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode topExpression_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		// Walks exactly one expression. Any siblings after it are left for the caller, which finds
		// the first of them in _retTree.
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		
		topExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = topExpression_AST;
		// The next sibling of the top expression, or null when there is none.
		_retTree = _t;
	}

	/**
	 * Handles a single operand. CAST keeps its type reference and folds only its operand; the cast
	 * itself is never folded.
	 */
	public final void primaryExpr(AST _t) throws RecognitionException {
		
		ExpressionNode primaryExpr_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode primaryExpr_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		// Every case here yields one node. Only CAST is handled inline, and the rest go to their
		// own rules.
		switch ( _t.getType()) {
		case 77:
		{
			
			ExpressionNode primaryExpr_AST_1 = null;
			ExpressionNode tmp70_AST_in = null;
			// The CAST copy becomes the root, with the type and the folded operand attached as its
			// two children.
			primaryExpr_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp70_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primaryExpr_AST_1);
			ASTPair currentAST1 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			// Descends into the cast's children, which must be a type followed by an expression.
			match(_t,77);
			_t = _t.getFirstChild();
			// The target type is copied unchanged through typeReference.
			typeReference(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The operand is folded, but a constant operand stays wrapped in the CAST. For
			// example, "(long)5" remains a CAST over a CONSTANT 5.
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST1;
			// Resumes after the cast, whatever the children walk consumed.
			_t = primaryExpr_AST_in.getNextSibling();
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 6:
		{
			
			// Resolves "this" through the session.
			variableRef(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 80:
		{
			
			// A navigation either folds to a constant or becomes the session's node for that path.
			navigation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 82:
		{
			
			// STARTSWITH is copied with its folded operands and is not evaluated.
			logicalPair(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 83:
		{
			
			// ENDSWITH is copied with its folded operands and is not evaluated.
			binaryPair(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 84:
		{
			
			// ISEMPTY may fold to a boolean constant when its operand is a constant collection.
			isEmptyOp(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 81:
		{
			
			// CONTAINS also binds its variable in the session as a side effect of being walked.
			containsOp(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 78:
		{
			
			// A field access on a constant target folds to the field's value.
			fieldAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 79:
		{
			
			// A static field access is read while walking and comes back as a literal.
			methodCall(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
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
		case 88:
		case 89:
		case 90:
		case 91:
		{
			
			// Literal tokens and existing constant or retyped literal nodes all end up with type
			// 88.
			literalOrConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 85:
		{
			
			// A variable reference may be swapped for the node the session holds for it.
			conditionalNode(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 86:
		{
			
			// A parameter reference becomes a constant only when parameters are known.
			identifierOrConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Any type not listed above is not an operand, so the walk stops here.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = primaryExpr_AST;
		_retTree = _t;
	}

	/**
	 * Handles OR (30) and AND (31). Both operands are walked before optimizeOr or optimizeAnd is
	 * called.
	 */
	public final void relationalOp(AST _t) throws RecognitionException {
		
		ExpressionNode relationalOp_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode relationalOp_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 30:
		{
			
			// _t has just matched 30, so op_AST_in is the OR input node and never null.
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			// Saves the outer pair. The OR copy then becomes root, so the operands are built as
			// its children.
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,30);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The left operand is folded first. Its result must be captured as a_AST before the
			// second call overwrites returnAST.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The right operand starts at the left operand's next sibling, which was taken from
			// _retTree.
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Returns to the outer pair, whose root is the OR copy with both folded operands. That
			// root is replaced by the optimizer's result below.
			currentAST = currentAST2;
			// Resumes at the OR node's own sibling, so any extra children beyond two are skipped.
			_t = relationalOp_AST_in.getNextSibling();
			
			// Whatever node the optimizer returns becomes the result of this rule. The copy built
			// above is dropped unless the optimizer hands it back. Both operands were walked
			// first, so the optimizer always sees operands that are already folded.
			BaseAST __rootNode = treeBuilder.foldOr(op_AST, a_AST, b_AST);
			currentAST.root = __rootNode;
			// Points child at the last top-level child of the result, or at the result itself when
			// it is a leaf. advanceChildToEnd then moves to the end of that sibling chain, so any
			// later addASTChild on this pair appends after the result instead of replacing it. A
			// null result leaves both root and child null.
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			// The optimizer's node, which is the OR copy, one of the operands, a new literal or
			// null, depending on foldOr.
			relationalOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 31:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The AND copy is built the same way as the OR copy, and may be replaced after
			// folding.
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST4 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// Folds the left operand of AND before the right, in source order.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// Folds the right operand, starting from the left operand's sibling.
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST4;
			_t = relationalOp_AST_in.getNextSibling();
			
			// foldAnd receives the copy with both folded operands attached, plus the operands
			// themselves. Its return value replaces the copy.
			BaseAST __rootNode = treeBuilder.foldAnd(op_AST, a_AST, b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			relationalOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached when relationalOp is called on a node that is neither OR nor AND.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = relationalOp_AST;
		_retTree = _t;
	}

	/**
	 * Applies to LOR (93) and LAND (94) the folding relationalOp applies to OR and AND.
	 */
	public final void logicalOp(AST _t) throws RecognitionException {
		
		ExpressionNode logicalOp_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode logicalOp_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 93:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,93);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = logicalOp_AST_in.getNextSibling();
			
			// LOR goes to foldOr, so a constant LOR folds exactly as a constant OR would.
			BaseAST __rootNode = treeBuilder.foldOr(op_AST, a_AST, b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			// Moves the pair's child to the end of the result's top-level children, as in every
			// folding branch.
			currentAST.advanceChildToEnd();
			
			logicalOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 94:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST4 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,94);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST4;
			_t = logicalOp_AST_in.getNextSibling();
			
			// LAND goes to foldAnd, matching AND.
			BaseAST __rootNode = treeBuilder.foldAnd(op_AST, a_AST, b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			logicalOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = logicalOp_AST;
		_retTree = _t;
	}

	/**
	 * EQUALS and NOT_EQUALS go to optimizeEquals, OBJECT_EQUALS and OBJECT_NOT_EQUALS to
	 * optimizeObjectEquals, and COLLECTION_EQUALS and COLLECTION_NOT_EQUALS to
	 * optimizeCollectionEquals. Each pair passes false for the equals form and true for the
	 * not-equals form. GE, GT, LE and LT are only copied.
	 */
	public final void comparisonOp(AST _t) throws RecognitionException {
		
		ExpressionNode comparisonOp_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode comparisonOp_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 20:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST6 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,20);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST6;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// EQUALS passes false, and foldEquality decides whether two folded operands reduce to
			// a constant.
			BaseAST __rootNode = treeBuilder.foldEquality(op_AST, 
									a_AST, b_AST, false);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 21:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST8 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,21);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST8;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// NOT_EQUALS makes the same call with true for the negated form.
			BaseAST __rootNode = treeBuilder.foldEquality(op_AST, 
									a_AST, b_AST, true);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// Ordering comparisons are not folded. Their operands are still walked and folded, so two
		// constants stay as a comparison node.
		case 22:
		{
			
			ExpressionNode comparisonOp_AST_7 = null;
			ExpressionNode tmp85_AST_in = null;
			// GE is copied with both operands folded. No optimizer is consulted.
			comparisonOp_AST_7 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp85_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, comparisonOp_AST_7);
			ASTPair currentAST10 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,22);
			_t = _t.getFirstChild();
			// Both operands of GE are folded in order, left then right.
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST10;
			// Continues after the GE node, skipping any children beyond the two operands.
			_t = comparisonOp_AST_in.getNextSibling();
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 23:
		{
			
			ExpressionNode comparisonOp_AST_8 = null;
			ExpressionNode tmp86_AST_in = null;
			// GT is copied like GE, with folded operands and no folding of its own.
			comparisonOp_AST_8 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp86_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, comparisonOp_AST_8);
			ASTPair currentAST11 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,23);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST11;
			_t = comparisonOp_AST_in.getNextSibling();
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 24:
		{
			
			ExpressionNode comparisonOp_AST_9 = null;
			ExpressionNode tmp87_AST_in = null;
			// LE is kept as a node, like GE and GT.
			comparisonOp_AST_9 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp87_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, comparisonOp_AST_9);
			ASTPair currentAST12 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,24);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST12;
			_t = comparisonOp_AST_in.getNextSibling();
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 25:
		{
			
			ExpressionNode comparisonOp_AST_10 = null;
			ExpressionNode tmp88_AST_in = null;
			// LT is kept as a node, like the other ordering comparisons.
			comparisonOp_AST_10 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp88_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, comparisonOp_AST_10);
			ASTPair currentAST13 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,25);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST13;
			_t = comparisonOp_AST_in.getNextSibling();
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 70:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST14 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,70);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST14;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// OBJECT_EQUALS goes to foldEqualityChecked with false.
			BaseAST __rootNode = 
								treeBuilder.foldEqualityChecked(op_AST, a_AST, 
													b_AST, false);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 71:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST16 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,71);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST16;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// OBJECT_NOT_EQUALS makes the same call with true.
			BaseAST __rootNode = 
								treeBuilder.foldEqualityChecked(op_AST, a_AST, 
													b_AST, true);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 72:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST18 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,72);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST18;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// COLLECTION_EQUALS goes to foldEqualityTyped with false.
			BaseAST __rootNode = 
								treeBuilder.foldEqualityTyped(op_AST, a_AST, 
													b_AST, false);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 73:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST20 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,73);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST20;
			_t = comparisonOp_AST_in.getNextSibling();
			
			// COLLECTION_NOT_EQUALS makes the same call with true.
			BaseAST __rootNode = 
								treeBuilder.foldEqualityTyped(op_AST, a_AST, 
													b_AST, true);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			comparisonOp_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached for any node that is not one of the ten comparison types.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = comparisonOp_AST;
		_retTree = _t;
	}

	/**
	 * Handles PLUS, MINUS, STAR, DIV and CONCAT. Each goes to its optimizer with both operands
	 * already folded.
	 */
	public final void specialCall(AST _t) throws RecognitionException {
		
		ExpressionNode specialCall_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode specialCall_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 26:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST6 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,26);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST6;
			_t = specialCall_AST_in.getNextSibling();
			
			// PLUS passes the copy and its operands in source order, so a_AST is the left addend.
			BaseAST __rootNode = treeBuilder.foldAdd(op_AST, a_AST, b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			specialCall_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 27:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST8 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST8;
			_t = specialCall_AST_in.getNextSibling();
			
			// For MINUS, a_AST is the left operand and b_AST the right, so "5 - 3" arrives as
			// a_AST 5 and b_AST 3.
			BaseAST __rootNode = treeBuilder.foldSubtract(op_AST, a_AST, 
													  b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			specialCall_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 28:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST10 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,28);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST10;
			_t = specialCall_AST_in.getNextSibling();
			
			// STAR passes its operands in source order, left then right.
			BaseAST __rootNode = treeBuilder.foldMultiply(op_AST, a_AST, 
														b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			specialCall_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 29:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST12 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,29);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST12;
			_t = specialCall_AST_in.getNextSibling();
			
			// DIV passes the dividend as a_AST and the divisor as b_AST. For "6 / 2", a_AST is 6
			// and b_AST is 2.
			BaseAST __rootNode = treeBuilder.foldDivide(op_AST, a_AST, 
														b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			specialCall_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 76:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST14 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,76);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			ExpressionNode b_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST14;
			_t = specialCall_AST_in.getNextSibling();
			
			// CONCAT gets both folded operands in source order, left then right.
			BaseAST __rootNode = treeBuilder.foldConcat(op_AST, a_AST, 
														b_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			specialCall_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached for any node that is not one of the five binary arithmetic or concatenation
			// types.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = specialCall_AST;
		_retTree = _t;
	}

	/**
	 * UNARY_MINUS goes through optimizeUnaryMinus. UNARY_PLUS is copied with its folded operand
	 * and is not simplified.
	 */
	public final void unaryModifier(AST _t) throws RecognitionException {
		
		ExpressionNode unaryModifier_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode unaryModifier_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 74:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,74);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The single operand is folded before negation is attempted.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = unaryModifier_AST_in.getNextSibling();
			
			// foldNegate gets the UNARY_MINUS copy with its folded operand, plus that operand. Its
			// return value becomes the result.
			BaseAST __rootNode = 
								treeBuilder.foldNegate(op_AST, a_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			unaryModifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 75:
		{
			
			ExpressionNode unaryModifier_AST_3 = null;
			ExpressionNode tmp99_AST_in = null;
			// UNARY_PLUS is copied and never handed to the optimizer.
			unaryModifier_AST_3 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp99_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, unaryModifier_AST_3);
			ASTPair currentAST4 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,75);
			_t = _t.getFirstChild();
			// The operand is still folded, so "+(1 + 2)" can become UNARY_PLUS over a constant.
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST4;
			_t = unaryModifier_AST_in.getNextSibling();
			unaryModifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = unaryModifier_AST;
		_retTree = _t;
	}

	/**
	 * Handles NOT (32) and BNOT (33). NOT goes through optimizeNot. BNOT is copied with its folded
	 * operand.
	 */
	public final void dotOperation(AST _t) throws RecognitionException {
		
		ExpressionNode dotOperation_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode dotOperation_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 32:
		{
			
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,32);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// NOT's operand is folded before foldNot sees it.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = dotOperation_AST_in.getNextSibling();
			
			// foldNot decides whether the negation can collapse. Its return value replaces the NOT
			// copy.
			BaseAST __rootNode = treeBuilder.foldNot(op_AST, a_AST);
			currentAST.root = __rootNode;
			currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
				__rootNode.getFirstChild() : __rootNode;
			currentAST.advanceChildToEnd();
			
			dotOperation_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 33:
		{
			
			// BNOT builds the same copy-and-fold frame as NOT, but its copy is kept.
			ExpressionNode op_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op_AST_in);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST4 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,33);
			_t = _t.getFirstChild();
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The BNOT operand is folded, but a constant operand stays under the BNOT copy.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST4;
			_t = dotOperation_AST_in.getNextSibling();
			// The BNOT copy with its folded operand.
			dotOperation_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = dotOperation_AST;
		_retTree = _t;
	}

	/**
	 * Turns source literal tokens (null, true, false, int, long, float, double, char and string)
	 * into Literal nodes of type CONSTANT. It passes through nodes that are already constant. The
	 * copies made by astFactory.create in each branch are not part of the result.
	 */
	public final void literalOrConstant(AST _t) throws RecognitionException {
		
		ExpressionNode literalOrConstant_AST_in = (ExpressionNode)_t;
		returnAST = null;
		// Declared as BaseAST because most branches store a Literal here rather than an
		// ExpressionNode.
		BaseAST literalOrConstant_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 17:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,17);
			_t = _t.getNextSibling();
			
			// The null keyword gives a Literal whose value is a Java null.
			Literal literal = Literal.fromObject( null );
			literal.setType(88);
			// Keeps the source node's type descriptor, so the folded literal carries the same
			// static type as the token it replaces. The same holds for every literal branch below.
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			// The literal is the whole result. The input node and its copy are left out.
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 18:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,18);
			_t = _t.getNextSibling();
			
			// The true keyword gives a Literal holding Boolean.TRUE.
			Literal literal = Literal.fromObject( Boolean.TRUE );
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 19:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,19);
			_t = _t.getNextSibling();
			
			// The false keyword gives a Literal holding Boolean.FALSE.
			Literal literal = Literal.fromObject( Boolean.FALSE );
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 34:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,34);
			_t = _t.getNextSibling();
			
			// Integer(String) accepts only an optional sign and decimal digits. Text outside the
			// int range, such as "2147483648", throws NumberFormatException.
			Literal literal = Literal.fromObject( 
									new java.lang.Integer( a_AST_in.getText() )
								);
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 35:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,35);
			_t = _t.getNextSibling();
			
			// The raw token text is parsed below, so the walker relies on the text as given.
			String lit = a_AST_in.getText();
			// Drops a trailing l or L before parsing. For example, "42L" becomes "42", which gives
			// the Long 42. Text without a suffix is parsed as it stands.
			char ch = lit.charAt( lit.length() - 1 );
			// Only the final character is examined, so a text with two suffix letters keeps one of
			// them and then fails in Long(String).
			if (ch == 'l' || ch == 'L') {
				lit = lit.substring( 0, lit.length() - 1);
			}
			
			// Long(String) accepts only an optional sign and decimal digits. Text outside the long
			// range, such as "9223372036854775808L" once the suffix is removed, throws
			// NumberFormatException.
			Literal literal = Literal.fromObject( 
									new Long( lit )
								);
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 36:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,36);
			_t = _t.getNextSibling();
			
			// The float text is taken from the input node, with the suffix handled below.
			String lit = a_AST_in.getText();
			// Drops a trailing f or F. For example, "1.5f" becomes "1.5".
			char ch = lit.charAt( lit.length() - 1 );
			// Only the last character is checked. For example, "2F" becomes "2" and parses to
			// 2.0f.
			if (ch == 'f' || ch == 'F') {
				lit = lit.substring( 0, lit.length() - 1);
			}
			
			// Float(String) accepts decimal and exponent forms such as "1e3". A magnitude beyond
			// the float range parses to Infinity rather than throwing.
			Literal literal = Literal.fromObject( 
									new java.lang.Float( lit )
								);
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 37:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,37);
			_t = _t.getNextSibling();
			
			String lit = a_AST_in.getText();
			char ch = lit.charAt( lit.length() - 1 );
			if (ch == 'd' || ch == 'd') {
				lit = lit.substring( 0, lit.length() - 1);
			}
			
			// Double(String) accepts decimal and exponent forms. Out-of-range magnitudes parse to
			// Infinity rather than throwing.
			Literal literal = Literal.fromObject( 
									new java.lang.Double( lit )
								);
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 38:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,38);
			_t = _t.getNextSibling();
			
			// The char value comes from parseCharLiteral, so its preconditions on the literal text
			// apply here.
			Literal literal = Literal.fromObject( 
									new Character( parseCharLiteral( a_AST_in.getText() ) )
								);
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 39:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,39);
			_t = _t.getNextSibling();
			
			// The token text is stored unchanged as the string value.
			Literal literal = Literal.fromObject( a_AST_in.getText() );
			literal.setType(88);
			literal.setTypeDescriptor( a_AST_in.getTypeDescriptor() );
			
			literalOrConstant_AST = literal;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 88:
		{
			
			// A node that is already CONSTANT needs no rebuilding.
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,88);
			_t = _t.getNextSibling();
			
			// An existing CONSTANT is returned as the input node itself, not as the copy made
			// above. The output tree therefore shares this node with the input tree.
			literalOrConstant_AST = a_AST_in;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 89:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,89);
			_t = _t.getNextSibling();
			// Retypes the input node in place rather than building a Literal. A later walk of the
			// same input tree would see this node as CONSTANT and take the 88 branch.
			a_AST_in.setType(88);
			
			literalOrConstant_AST = a_AST_in;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 90:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,90);
			_t = _t.getNextSibling();
			
			// Retypes the input node in place to CONSTANT, so the input tree changes too. The
			// value is not rebuilt; only the type changes.
			a_AST_in.setType(88);
			
			literalOrConstant_AST = a_AST_in;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case 91:
		{
			
			ExpressionNode a_AST_in = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a_AST_in);
			match(_t,91);
			_t = _t.getNextSibling();
			
			// SHORT_LITERAL is retyped in place like BOOLEAN_LITERAL and BYTE_LITERAL, and keeps
			// its existing value and text.
			a_AST_in.setType(88);
			
			literalOrConstant_AST = a_AST_in;
			currentAST.root = literalOrConstant_AST;
			currentAST.child = (literalOrConstant_AST!=null &&literalOrConstant_AST.getFirstChild()!=null) ?
				literalOrConstant_AST.getFirstChild() : literalOrConstant_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		default:
		{
			// Reached for any node that is not a literal token or a constant.
			throw new NoViableAltException(_t);
		}
		}
		// Always a single leaf with type 88 when a branch matched.
		returnAST = literalOrConstant_AST;
		_retTree = _t;
	}

	/**
	 * Handles "this" (token 6). The copy is replaced by the session's node for it. The copy must
	 * be an IdentifierNode for the cast to succeed.
	 */
	public final void variableRef(AST _t) throws RecognitionException {
		
		ExpressionNode variableRef_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode variableRef_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode tmp102_AST_in = (ExpressionNode)_t;
		// The copy is cast to IdentifierNode below, so the factory must produce that class for
		// "this" nodes.
		ExpressionNode variableRef_AST_1 = (ExpressionNode)astFactory.create(tmp102_AST_in);
		astFactory.addASTChild(currentAST, variableRef_AST_1);
		match(_t,6);
		_t = _t.getNextSibling();
		
		// The session supplies the node that stands for "this", and that node becomes the result
		// instead of the copy. A null from the session leaves returnAST null.
		BaseAST __rootNode = session.getOrCreateNode(
						(IdentifierNode)variableRef_AST_1, 
						false);
		currentAST.root = __rootNode;
		currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
			__rootNode.getFirstChild() : __rootNode;
		currentAST.advanceChildToEnd();
		
		// Whatever the session returned, which may be a node shared with other uses of "this".
		variableRef_AST = (ExpressionNode)currentAST.root;
		returnAST = variableRef_AST;
		_retTree = _t;
	}

	/**
	 * Handles PARAMETER_ACCESS. When evaluating is set, the node is replaced by a CONSTANT holding
	 * the parameter's bound value. Otherwise the copy is returned unchanged.
	 */
	public final void identifierOrConstant(AST _t) throws RecognitionException {
		
		ExpressionNode identifierOrConstant_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode identifierOrConstant_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode tmp103_AST_in = (ExpressionNode)_t;
		// The copy is kept as the result when parameters are not known.
		ExpressionNode identifierOrConstant_AST_1 = (ExpressionNode)astFactory.create(tmp103_AST_in);
		astFactory.addASTChild(currentAST, identifierOrConstant_AST_1);
		match(_t,86);
		_t = _t.getNextSibling();
		
		// Defaults to the plain copy. Only the evaluating branch below replaces it.
		BaseAST __rootNode = (ExpressionNode)currentAST.root;
		// substitute the parameter's bound value when parameters are known
		if (evaluating) {
			// The node text is the parameter name used for the lookup.
			Object value = evaluator.getValue(identifierOrConstant_AST_1.getText());
			// Wraps the looked-up value as is, including null, so an unbound name folds to
			// whatever getValue returns for it.
			Literal literal = Literal.fromObject( value );
			literal.setType(88);
			// The text mirrors the value so that printing the tree shows it. For example, a
			// parameter bound to 5 becomes a CONSTANT with text "5", and a null value gets the
			// text "null". No type descriptor is set on this literal.
			literal.setText( value == null ? "null" : value.toString() );
			__rootNode = literal;
		}
		
		// Installs either the copy or the literal as this rule's single result node.
		currentAST.root = __rootNode;
		currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
			__rootNode.getFirstChild() : __rootNode;
		currentAST.advanceChildToEnd();
		
		identifierOrConstant_AST = (ExpressionNode)currentAST.root;
		returnAST = identifierOrConstant_AST;
		_retTree = _t;
	}

	/**
	 * Handles VARIABLE_ACCESS, with either no child or one expression. When
	 * session.resolveVariable returns a node, that node replaces the access. When it returns null,
	 * the copy with its folded child is kept.
	 */
	public final void conditionalNode(AST _t) throws RecognitionException {
		
		ExpressionNode conditionalNode_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode conditionalNode_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode v_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The VARIABLE_ACCESS copy, later cast to VariableExpression for the session lookup.
		ExpressionNode conditionalNode_AST_1 = (ExpressionNode)astFactory.create(v_AST_in);
		astFactory.addASTChild(currentAST, conditionalNode_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,85);
		// Descends to the optional child, or to null, which becomes ASTNULL just below.
		_t = _t.getFirstChild();
		
		if (_t==null) _t=ASTNULL;
		
		// ASTNULL means a bare variable. Any expression type, from "this" through SHORT_LITERAL,
		// is folded as the single child.
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case 6:
		case 17:
		case 18:
		case 19:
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
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 88:
		case 89:
		case 90:
		case 91:
		{
			ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The child is folded and attached under the variable copy.
			expression(_t);
			_t = _retTree;
			ExpressionNode a_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Restores the outer pair, whose root is the variable copy with its folded child, if any.
		currentAST = currentAST1;
		// Any second child is skipped, because the walk resumes at the variable's own sibling.
		_t = conditionalNode_AST_in.getNextSibling();
	
		BaseAST __currentAST2 = (ExpressionNode)currentAST.root;
		// The lookup uses the copy, not the input node.
		BaseAST __rootNode = session.getNode(
									(VariableExpression)conditionalNode_AST_1
								);
		
		// A found node replaces the copy and its folded child. A null lookup keeps the copy.
		if (__rootNode != null) {
			__currentAST2 = __rootNode;
		}
		
		// The chosen node becomes the only result of this rule.
		currentAST.root = __currentAST2;
		currentAST.child = (__currentAST2!=null &&__currentAST2.getFirstChild()!=null) ?
			__currentAST2.getFirstChild() : __currentAST2;
		currentAST.advanceChildToEnd();
		
		conditionalNode_AST = (ExpressionNode)currentAST.root;
		returnAST = conditionalNode_AST;
		_retTree = _t;
	}

	/**
	 * Handles STATIC_FIELD_ACCESS, whose children are a TYPENAME and an optional identifier. It
	 * always folds: the field is read while walking, and the resulting literal is the only node
	 * returned. The copies of the access node and of TYPENAME are never added to the output.
	 */
	public final void methodCall(AST _t) throws RecognitionException {
		
		ExpressionNode methodCall_AST_in = (ExpressionNode)_t;
		returnAST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// This copy is never added to the pair. It only supplies the field name.
		ExpressionNode methodCall_AST_1 = (ExpressionNode)astFactory.create(a_AST_in);
		// The pair is still empty, so this saves an empty pair, and root and child both become
		// null.
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,79);
		_t = _t.getFirstChild();
		ExpressionNode tmp118_AST_in = (ExpressionNode)_t;
		// The TYPENAME copy is kept only for its type descriptor, from which the owning class is
		// taken.
		ExpressionNode methodCall_AST_2 = (ExpressionNode)astFactory.create(tmp118_AST_in);
		// The first child must be TYPENAME. Any other type throws MismatchedTreeNodeException.
		match(_t,87);
		_t = _t.getNextSibling();
		
		if (_t==null) _t=ASTNULL;
		
		// An identifier may follow the type name, or nothing.
		switch ( _t.getType()) {
		case 40:
		{
			
			ExpressionNode tmp119_AST_in = (ExpressionNode)_t;
			ExpressionNode tmp119_AST = (ExpressionNode)astFactory.create(tmp119_AST_in);
			// The identifier is matched and copied, but its text is not used: the field name comes
			// from the access node.
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			// Any other node after the TYPENAME is rejected.
			throw new NoViableAltException(_t);
		}
		}
		currentAST = currentAST1;
		// Resumes at the access node's sibling. Nothing has been added to the output yet.
		_t = methodCall_AST_in.getNextSibling();
	
		// static field: read its value without a target object
		String name = 
	((FunctionCallNode)methodCall_AST_1).getIdentifier();
		// The field name comes from the copied access node. The owning class comes from the
		// TYPENAME descriptor, which must be a ClassType or the cast throws ClassCastException.
		Object result = ((ClassType)methodCall_AST_2.getTypeDescriptor()).findField( name ).
									findValue( evalContext, null );
		// A null field value still gives a CONSTANT, whose text is "null".
		Literal literal = Literal.fromObject( result );
		literal.setType(88);
		// The text mirrors the value, so a static field holding 7 prints as "7".
		literal.setText( result == null ? "null" : result.toString() );
		BaseAST __rootNode = literal;
		
		currentAST.root = __rootNode;
		currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
			__rootNode.getFirstChild() : __rootNode;
		currentAST.advanceChildToEnd();
		
		// The literal is returned directly as the result, with no cast to ExpressionNode.
		returnAST = __rootNode;
		_retTree = _t;
	}

	/**
	 * Handles FIELD_ACCESS. The target expression is folded first. Only a CONSTANT target is read
	 * further; any other target keeps the copied access node with its folded target and optional
	 * identifier.
	 */
	public final void fieldAccess(AST _t) throws RecognitionException {
		
		ExpressionNode fieldAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode fieldAccess_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode f_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The FIELD_ACCESS copy is cast to FunctionCallNode below to read the field name.
		ExpressionNode fieldAccess_AST_1 = (ExpressionNode)astFactory.create(f_AST_in);
		astFactory.addASTChild(currentAST, fieldAccess_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,78);
		_t = _t.getFirstChild();
		ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// Folding the target first lets a chain fold from the inside out. Once the inner access in
		// a.b.c becomes a CONSTANT, the outer access sees type 88 and folds too.
		expression(_t);
		_t = _retTree;
		ExpressionNode a_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		if (_t==null) _t=ASTNULL;
		
		// The target may be followed by an identifier child, or nothing.
		switch ( _t.getType()) {
		case 40:
		{
			
			ExpressionNode tmp121_AST_in = (ExpressionNode)_t;
			ExpressionNode tmp121_AST = (ExpressionNode)astFactory.create(tmp121_AST_in);
			// The identifier copy is attached after the folded target, so an unfolded result keeps
			// both children.
			astFactory.addASTChild(currentAST, tmp121_AST);
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			// Any other node after the target is rejected.
			throw new NoViableAltException(_t);
		}
		}
		currentAST = currentAST1;
		_t = fieldAccess_AST_in.getNextSibling();
	
		// Defaults to the access copy with its folded target, used whenever the target is not
		// constant.
		BaseAST __currentAST2 = (ExpressionNode)currentAST.root;
		
		// fold the field of a constant target into a constant
		if( a_AST.getType() == 88 ) {
			// The field name comes from the access copy, not from the identifier child.
			String name = 
	((FunctionCallNode)fieldAccess_AST_1).getIdentifier();
			// The literal's value is passed as the target object, so the field is read from that
			// instance at compile time. The target's descriptor must be a ClassType.
			Object result = 
				((ClassType)a_AST.getTypeDescriptor()).findField( name ).findValue( 
										evalContext, 
										((Literal)a_AST).getValue2()
									);
			// The value read from the target becomes a new CONSTANT leaf.
			Literal literal = Literal.fromObject( result );
			literal.setType(88);
			// The text mirrors the value, so printing the folded tree shows it. A null value
			// prints as "null".
			literal.setText( result == null ? "null" : result.toString() );
			// The access copy and its children are dropped from the result.
			__currentAST2 = literal;
		}
		
		// Installs either the folded literal or the access copy as the single result.
		currentAST.root = __currentAST2;
		currentAST.child = (__currentAST2!=null &&__currentAST2.getFirstChild()!=null) ?
			__currentAST2.getFirstChild() : __currentAST2;
		currentAST.advanceChildToEnd();
		
		fieldAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = fieldAccess_AST;
		_retTree = _t;
	}

	/**
	 * Handles NAVIGATION. A CONSTANT target is folded in the same way as a field access. Any other
	 * target replaces the whole navigation with the session's node for it, dropping the copied
	 * children.
	 */
	public final void navigation(AST _t) throws RecognitionException {
		
		ExpressionNode navigation_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode navigation_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode n_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The NAVIGATION copy supplies the field name, or is handed to the session when the target
		// is not constant.
		ExpressionNode navigation_AST_1 = (ExpressionNode)astFactory.create(n_AST_in);
		astFactory.addASTChild(currentAST, navigation_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,80);
		_t = _t.getFirstChild();
		ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The navigation target is folded first, so a target that is itself a constant navigation
		// has already become a literal.
		expression(_t);
		_t = _retTree;
		ExpressionNode a_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		if (_t==null) _t=ASTNULL;
		
		switch ( _t.getType()) {
		case 40:
		{
			
			ExpressionNode tmp123_AST_in = (ExpressionNode)_t;
			ExpressionNode tmp123_AST = (ExpressionNode)astFactory.create(tmp123_AST_in);
			// The identifier copy is attached to the navigation copy, but it is dropped in either
			// outcome below.
			astFactory.addASTChild(currentAST, tmp123_AST);
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		currentAST = currentAST1;
		_t = navigation_AST_in.getNextSibling();
	
		// Either a folded literal or the session's node. The navigation copy itself is never the
		// result.
		BaseAST __rootNode = null;
		
		if( a_AST.getType() == 88 ) {
			// The field name comes from the navigation copy.
			String name = 
	((FunctionCallNode)navigation_AST_1).getIdentifier();
			// The value is read from the constant target through its getValue, with the target's
			// ClassType descriptor naming the field.
			Object result = 
				((ClassType)a_AST.getTypeDescriptor()).findField( name ).findValue( 
										evalContext, 
										((Literal)a_AST).getValue()
									);
			// Same literal construction as fieldAccess: type 88 and text mirroring the value.
			Literal literal = Literal.fromObject( result );
			literal.setType(88);
			literal.setText( result == null ? "null" : result.toString() );
			__rootNode = literal;
		}
		else {
			// The false flag matches variableRef. containsOp is the only caller that passes true.
			__rootNode = 
				session.getOrCreateNode(
						(IdentifierNode)navigation_AST_1, 
						false);
		}
		
		// The session's node may have its own children. child then points at the last of them, so
		// nothing is overwritten if the pair is extended.
		currentAST.root = __rootNode;
		currentAST.child = (__rootNode!=null &&__rootNode.getFirstChild()!=null) ?
			__rootNode.getFirstChild() : __rootNode;
		currentAST.advanceChildToEnd();
		
		navigation_AST = (ExpressionNode)currentAST.root;
		returnAST = navigation_AST;
		_retTree = _t;
	}

	/**
	 * Handles CONTAINS(a, b). Variable b is bound to the session node for collection a, created
	 * with flag true. The CONTAINS node itself is returned unchanged. After folding, a must be an
	 * IdentifierNode and b a VariableExpression, or the casts throw ClassCastException.
	 */
	public final void containsOp(AST _t) throws RecognitionException {
		
		ExpressionNode containsOp_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode containsOp_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode c_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The CONTAINS copy is the result and keeps both folded operands as children.
		ExpressionNode containsOp_AST_1 = (ExpressionNode)astFactory.create(c_AST_in);
		astFactory.addASTChild(currentAST, containsOp_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,81);
		_t = _t.getFirstChild();
		ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The collection operand is folded first. A NAVIGATION with a non-constant target comes
		// back here as the session's node, which the cast below then requires to be an
		// IdentifierNode.
		expression(_t);
		_t = _retTree;
		ExpressionNode a_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		ExpressionNode b_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The variable operand is folded next. It must reach the cast below as a
		// VariableExpression.
		expression(_t);
		_t = _retTree;
		ExpressionNode b_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST1;
		_t = containsOp_AST_in.getNextSibling();
	
		// The check is made on the input node. A CONTAINS with no following sibling under its
		// parent is reported as LIDOERR_InvalidContainsQuery.
		if( c_AST_in.getNextSibling() == null ) {
			ExpressionOptimizer.throwError("LIDOERR_InvalidContainsQuery", 
							new PointDescriptor( containsOp_AST_1 ));
		}
		
		// The cast uses the folded operand, not the input node, so folding must leave an
		// IdentifierNode here.
		IdentifierNode collection = (IdentifierNode)a_AST;
		VariableExpression variable = (VariableExpression)b_AST;
		// The binding is made only after b has been walked. While b is folded, the binding from
		// this CONTAINS does not exist yet.
		session.bindNode(
				variable, 
				session.getOrCreateNode(
					collection,
					true)
			);
		
		// The CONTAINS copy is returned unchanged, whatever the session bound.
		containsOp_AST = (ExpressionNode)currentAST.root;
		returnAST = containsOp_AST;
		_retTree = _t;
	}

	/**
	 * Copies STARTSWITH with its two folded operands. The call itself is not folded.
	 */
	public final void logicalPair(AST _t) throws RecognitionException {
		
		ExpressionNode logicalPair_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode logicalPair_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		// The STARTSWITH copy is the root for its two folded operands.
		ExpressionNode logicalPair_AST_1 = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		ExpressionNode tmp125_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, logicalPair_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,82);
		_t = _t.getFirstChild();
		// The receiver operand is folded first, then the argument, so both may become constants.
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST1;
		// Resumes at the STARTSWITH node's sibling, skipping any further children.
		_t = logicalPair_AST_in.getNextSibling();
		logicalPair_AST = (ExpressionNode)currentAST.root;
		returnAST = logicalPair_AST;
		_retTree = _t;
	}

	/**
	 * Copies ENDSWITH with its two folded operands. The call itself is not folded.
	 */
	public final void binaryPair(AST _t) throws RecognitionException {
		
		ExpressionNode binaryPair_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode binaryPair_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		// The ENDSWITH copy is the root for its two folded operands.
		ExpressionNode binaryPair_AST_1 = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		ExpressionNode tmp126_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, binaryPair_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,83);
		_t = _t.getFirstChild();
		// Both operands are folded in source order, left then right.
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST1;
		_t = binaryPair_AST_in.getNextSibling();
		binaryPair_AST = (ExpressionNode)currentAST.root;
		returnAST = binaryPair_AST;
		_retTree = _t;
	}

	/**
	 * Handles ISEMPTY. The operand is folded first. When it is a CONSTANT whose value is a
	 * Collection, the node becomes a boolean CONSTANT holding that collection's isEmpty(). Any
	 * other non-null value is reported as LIDOERR_OptimizerCollectionExpected.
	 */
	public final void isEmptyOp(AST _t) throws RecognitionException {
		
		ExpressionNode isEmptyOp_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode isEmptyOp_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode e_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The ISEMPTY copy, kept when the operand is not constant. Its descriptor is reused for
		// the folded literal.
		ExpressionNode isEmptyOp_AST_1 = (ExpressionNode)astFactory.create(e_AST_in);
		astFactory.addASTChild(currentAST, isEmptyOp_AST_1);
		ASTPair currentAST1 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,84);
		_t = _t.getFirstChild();
		ExpressionNode a_AST_in = _t==ASTNULL ? null : (ExpressionNode)_t;
		// The single operand is folded first, so an operand that folds to a constant collection
		// makes the whole test foldable.
		expression(_t);
		_t = _retTree;
		ExpressionNode a_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST1;
		_t = isEmptyOp_AST_in.getNextSibling();
	
		BaseAST __currentAST2 = (ExpressionNode)currentAST.root;
		
		// fold isEmpty() on a constant collection
		if( a_AST.getType() == 88 ){
			// The constant's value is read through getValue, so the operand must be a Literal for
			// the cast to succeed.
			Object value = ((Literal)a_AST).getValue();
			Boolean empty = null;
			// A null constant is treated as not empty, so ISEMPTY over a null constant folds to
			// false.
			if( value == null ) {
				empty = new Boolean( false );
			}
			else if( value instanceof Collection ) {
				// For example, an empty list folds to true and a one-element list to false.
				empty = new Boolean( ((Collection)value).isEmpty() );
			}
			else {
				// A constant that is neither null nor a Collection, such as a String, is reported
				// with its value.
				QueryTreeBuilder.throwError("LIDOERR_OptimizerCollectionExpected", 
								value );
			}
			
			// The boolean result becomes a new CONSTANT leaf, with text "true" or "false".
			Literal literal = Literal.fromObject( empty );
			literal.setType(88);
			literal.setText( empty == null ? "null" : empty.toString() );
			// Takes its descriptor from the ISEMPTY node, so the folded result keeps that node's
			// type rather than the operand's.
			literal.setTypeDescriptor( isEmptyOp_AST_1.getTypeDescriptor() );
			// The ISEMPTY copy and its folded operand are dropped in favour of the literal.
			__currentAST2 = literal;
		}
		
		// Installs either the boolean literal or the ISEMPTY copy as the single result.
		currentAST.root = __currentAST2;
		currentAST.child = (__currentAST2!=null &&__currentAST2.getFirstChild()!=null) ?
			__currentAST2.getFirstChild() : __currentAST2;
		currentAST.advanceChildToEnd();
		
		isEmptyOp_AST = (ExpressionNode)currentAST.root;
		returnAST = isEmptyOp_AST;
		_retTree = _t;
	}

	/**
	 * Copies one primitive type keyword, boolean through double, unchanged.
	 */
	public final void primitiveType(AST _t) throws RecognitionException {
		
		ExpressionNode primitiveType_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ExpressionNode primitiveType_AST = null;
		
		ASTPair currentAST = new ASTPair();
		
		if (_t==null) _t=ASTNULL;
		
		// Each keyword type from 9 to 16 has its own case, but every case copies the node
		// unchanged.
		switch ( _t.getType()) {
		case 9:
		{
			
			ExpressionNode primitiveType_AST_1 = null;
			ExpressionNode tmp128_AST_in = null;
			// The keyword copy is a leaf, because only its sibling is followed below.
			primitiveType_AST_1 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp128_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_1);
			match(_t,9);
			// Any children of a keyword node are skipped, since only the sibling link is taken.
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 10:
		{
			
			ExpressionNode primitiveType_AST_2 = null;
			ExpressionNode tmp129_AST_in = null;
			primitiveType_AST_2 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp129_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_2);
			match(_t,10);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 11:
		{
			
			ExpressionNode primitiveType_AST_3 = null;
			ExpressionNode tmp130_AST_in = null;
			primitiveType_AST_3 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp130_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_3);
			match(_t,11);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 12:
		{
			
			ExpressionNode primitiveType_AST_4 = null;
			ExpressionNode tmp131_AST_in = null;
			primitiveType_AST_4 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp131_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_4);
			match(_t,12);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 13:
		{
			
			ExpressionNode primitiveType_AST_5 = null;
			ExpressionNode tmp132_AST_in = null;
			primitiveType_AST_5 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp132_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_5);
			match(_t,13);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 14:
		{
			
			ExpressionNode primitiveType_AST_6 = null;
			ExpressionNode tmp133_AST_in = null;
			primitiveType_AST_6 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp133_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_6);
			match(_t,14);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 15:
		{
			
			ExpressionNode primitiveType_AST_7 = null;
			ExpressionNode tmp134_AST_in = null;
			primitiveType_AST_7 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp134_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_7);
			match(_t,15);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 16:
		{
			
			ExpressionNode primitiveType_AST_8 = null;
			ExpressionNode tmp135_AST_in = null;
			primitiveType_AST_8 = (ExpressionNode)astFactory.create(((ExpressionNode)_t));
			tmp135_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, primitiveType_AST_8);
			match(_t,16);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			// Reached for any node that is not one of the eight primitive keywords.
			throw new NoViableAltException(_t);
		}
		}
		returnAST = primitiveType_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type, so the order must match the numbering in TreeTokenTypes. For example,
	 * index 88 is "CONSTANT", 86 is "PARAMETER_ACCESS" and 3 is "NULL_TREE_LOOKAHEAD". Inserting
	 * or removing an entry shifts every name after it in error messages.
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
	
	}
