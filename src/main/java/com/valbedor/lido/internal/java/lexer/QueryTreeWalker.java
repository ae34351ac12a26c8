/*
 * Walks an expression tree of ExpressionNode instances and builds a new tree of copied nodes, with
 * one rule method per node shape, using the ANTLR 2 tree-parser machinery of its base class. Each
 * rule takes the node to start at, checks its token type with match, copies it through astFactory
 * and walks its children by calling other rules. Rules return nothing directly: the built subtree
 * goes into the inherited returnAST field and the next input sibling to read goes into _retTree.
 * expression is the central dispatcher; it sends each node type to the atom, comparison,
 * arithmetic, negation, unary or logical rule, and those rules call back into expression for their
 * operands. The only outside collaborator is the QueryCompilation set through setBuilder, which
 * navigation asks for the node that replaces a navigated sub-expression.
 */
package com.valbedor.lido.internal.java.lexer;

import antlr.ASTPair;
import antlr.BaseAST;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;

// Token types are the indices into _tokenNames.
public class QueryTreeWalker extends TreeParser       implements LexerTokenTypes
 {

    /**
     * Read only by navigation, which dereferences it whenever the navigated operand yields a
     * non-null subtree. It stays null after construction, so it must be set through setBuilder
     * before walking any tree that contains a NAVIGATION node (type 80).
     */
    protected                             QueryCompilation builder;

    /**
     * Replaces the builder for every later walk; navigation reads the field each time it runs
     * rather than keeping its own copy.
     */
    public void setBuilder(QueryCompilation builder) {
        this.builder = builder;
    }
/**
 * Registers _tokenNames with the base class, so error reports such as those from a failed match
 * can print names instead of bare type numbers.
 */
public QueryTreeWalker() {
	tokenNames = _tokenNames;
}

	/**
	 * Accepts exactly one CANDIDATE_CLASS node (type 67) and returns a fresh copy of it. The
	 * node's children are not walked: _t moves straight to its next sibling, and whatever follows
	 * is left for the caller.
	 */
	public final void candidateClass(AST _t) throws RecognitionException {
		
		// Every input node is cast to ExpressionNode, so a tree holding any other node class fails
		// with ClassCastException before matching.
		ExpressionNode candidateClass_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode candidateClass_AST = null;
		
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		// match throws a RecognitionException when the node type differs, so a wrong node produces
		// no result from this rule.
		match(_t,67);
		_t = _t.getNextSibling();
		// A single child added to an empty pair becomes the root. The root is published through
		// returnAST and the position after the node through _retTree.
		candidateClass_AST = (ExpressionNode)currentAST.root;
		returnAST = candidateClass_AST;
		_retTree = _t;
	}
	
	/**
	 * Collects consecutive PARAMETER_DECLARATION (type 68) siblings starting at _t, walks each
	 * with parameterDeclaration and returns them as one flat sibling chain headed by the first
	 * copy. For example, three declarations followed by a CANDIDATE_CLASS node yield a chain of
	 * three and leave _retTree on the CANDIDATE_CLASS node.
	 */
	public final void parameterDeclarations(AST _t) throws RecognitionException {
		
		ExpressionNode parameterDeclarations_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parameterDeclarations_AST = null;
		
		{
			loop:
			do {
				// A null position means the sibling list ran out. ASTNULL (type 3) is substituted
				// so getType can be called and the loop stops cleanly.
				if (_t == null) _t = ASTNULL;
				if ((_t.getType()==68)) {
					parameterDeclaration(_t);
					// _retTree and returnAST are overwritten by every nested rule, so they must be
					// read right after the call and before any other rule runs.
					_t = _retTree;
					// The first addition makes the copy the root. Each later addition is chained
					// as the next sibling of the previous one, because advanceChildToEnd keeps
					// child on the tail.
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break loop;
				}
				
			} while (true);
		}
		// With no declarations the pair was never filled, so returnAST is null and _retTree is the
		// unchanged start node.
		parameterDeclarations_AST = (ExpressionNode)currentAST.root;
		returnAST = parameterDeclarations_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a PARAMETER_DECLARATION node whose children are a type and a name. It returns a copy
	 * of the declaration node whose children are copies of the type and of the identifier. A
	 * declaration with no children is also accepted and comes back as a bare copy.
	 */
	public final void parameterDeclaration(AST _t) throws RecognitionException {
		
		ExpressionNode parameterDeclaration_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parameterDeclaration_AST = null;
		
		// Remembered so that, after the children are walked, the walk resumes at this node's next
		// sibling rather than somewhere inside its children.
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		// This is the subtree idiom used throughout. savedAST keeps the outer pair, whose root is
		// the copy. The pair is then reset so the copy becomes the parent, and the next
		// addASTChild attaches beneath it as first child.
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,68);
		_t = _t.getFirstChild();
		{
		// No first child means _t is null and becomes ASTNULL, which selects the empty case 3
		// below.
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		// A child typed boolean through double (9 to 16) or TYPENAME (87) starts a type. Anything
		// else, such as an identifier with no type before it, raises NoViableAltException.
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 87:
		{
			typeSpecifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode name_AST = null;
			ExpressionNode name_AST_in = null;
			name_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			name_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, name_AST);
			// The identifier (type 40) must directly follow the type. Its copy has already been
			// attached, but a mismatch throws and abandons the whole rule.
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// Restoring savedAST brings back the pair whose root is the declaration copy, now holding
		// its children. Jumping from savedTree to its sibling skips any further children of the
		// input declaration, which are not checked.
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		parameterDeclaration_AST = (ExpressionNode)currentAST.root;
		returnAST = parameterDeclaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Returns a copy of a single type node. The eight primitive keywords are passed to
	 * primitiveType, while TYPENAME (87) is copied here. In both cases _retTree is the type node's
	 * next sibling, which the callers expect to be the identifier or operand that follows.
	 */
	public final void typeSpecifier(AST _t) throws RecognitionException {
		
		ExpressionNode typeSpecifier_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode typeSpecifier_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		{
			// primitiveType matches the keyword again, and its single copied node becomes this
			// rule's root.
			primitiveType(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			typeSpecifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 87:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			// The TYPENAME copy is taken without walking any children of the input node.
			match(_t,87);
			_t = _t.getNextSibling();
			typeSpecifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = typeSpecifier_AST;
		_retTree = _t;
	}
	
	/**
	 * Same loop as parameterDeclarations, but over VARIABLE_DECLARATION (type 69) siblings. It
	 * stops at the first other type or at the end of the list, and returns null when no
	 * declaration is present.
	 */
	public final void variableDeclarations(AST _t) throws RecognitionException {
		
		ExpressionNode variableDeclarations_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode variableDeclarations_AST = null;
		
		{
			loop:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_t.getType()==69)) {
					variableDeclaration(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break loop;
				}
				
			} while (true);
		}
		variableDeclarations_AST = (ExpressionNode)currentAST.root;
		returnAST = variableDeclarations_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a VARIABLE_DECLARATION node with the same shape rules as parameterDeclaration. An
	 * empty declaration is allowed; otherwise the children must be a type node followed by an
	 * identifier (type 40). The result is a copied declaration node holding copies of both.
	 */
	public final void variableDeclaration(AST _t) throws RecognitionException {
		
		ExpressionNode variableDeclaration_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode variableDeclaration_AST = null;
		
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		// Reparents the pair so the type and name copies attach beneath the declaration copy
		// rather than beside it.
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,69);
		_t = _t.getFirstChild();
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 87:
		{
			typeSpecifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode name_AST = null;
			ExpressionNode name_AST_in = null;
			name_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			name_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, name_AST);
			match(_t,40);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// Back in the outer pair, the declaration copy with its children becomes the result, and
		// the walk continues after the input declaration.
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		variableDeclaration_AST = (ExpressionNode)currentAST.root;
		returnAST = variableDeclaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks a run of sibling sort items, each an ascending (7) or descending (8) node, and returns
	 * their copies chained as siblings in input order. The run ends at any other type or at the
	 * end of the list.
	 */
	public final void sortList(AST _t) throws RecognitionException {
		
		ExpressionNode sortList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode sortList_AST = null;
		
		{
			loop:
			do {
				if (_t == null) _t = ASTNULL;
				// Only these two types keep the loop going, so a sort list with zero items gives a
				// null returnAST.
				if ((_t.getType()==7||_t.getType()==8)) {
					sortItem(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break loop;
				}
				
			} while (true);
		}
		sortList_AST = (ExpressionNode)currentAST.root;
		returnAST = sortList_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one ascending or descending node together with its single child expression. The two
	 * branches are identical apart from the matched type, so the sort direction survives only as
	 * the type of the copied node.
	 */
	public final void sortItem(AST _t) throws RecognitionException {
		
		ExpressionNode sortItem_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode sortItem_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 7:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			// Reparents the pair so the walked expression becomes the first child of the direction
			// copy.
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,7);
			_t = _t.getFirstChild();
			// Exactly one expression is walked. Any extra children after it are skipped when _t
			// jumps to savedTree's sibling.
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			sortItem_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 8:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			// Descending items are built exactly like ascending ones; only the type passed to
			// match differs.
			match(_t,8);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			sortItem_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = sortItem_AST;
		_retTree = _t;
	}
	
	/**
	 * Chooses a rule from the type of the node at _t and returns that rule's result unchanged.
	 * Every operand rule below calls back here, so nesting depth in the input becomes recursion
	 * depth here. For example, a LT node with two FIELD_ACCESS children goes to comparison, which
	 * calls expression on each FIELD_ACCESS node, and each of those calls reaches fieldAccess
	 * through atom.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		ExpressionNode expression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expression_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		// These are atoms: this (6), null, true and false (17 to 19), the six literal types (34 to
		// 39), CAST through PARAMETER_ACCESS (77 to 86) and CONSTANT through SHORT_LITERAL (88 to
		// 91). TYPENAME (87) is left out, so a bare type name is not an expression.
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
			atom(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// EQUALS through LT (20 to 25) and the object and collection equality forms (70 to 73) all
		// go to comparison.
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
			comparison(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// PLUS, MINUS, STAR and DIV (26 to 29) and CONCAT (76) share one binary-operator rule.
		case 26:
		case 27:
		case 28:
		case 29:
		case 76:
		{
			arithmeticExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// NOT and BNOT (32, 33) take one operand.
		case 32:
		case 33:
		{
			negation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// UNARY_MINUS and UNARY_PLUS (74, 75) take one operand.
		case 74:
		case 75:
		{
			unaryExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// OR and AND (30, 31) are handled in the default branch and go to logicalExpression. Every
		// other type raises NoViableAltException, including ASTNULL for a missing operand and
		// ARG_LIST, LOR and LAND.
		default:
			if (_t == null) _t = ASTNULL;
			if (_t.getType()==30 || _t.getType()==31) {
				logicalExpression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (ExpressionNode)currentAST.root;
			}
			else if (_t.getType()==30 || _t.getType()==31) {
				logicalAlternative(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				expression_AST = (ExpressionNode)currentAST.root;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			returnAST = expression_AST;
			_retTree = _t;
	}
	
	/**
	 * Entry rule for a complete condition: it walks one expression starting at _t and returns that
	 * expression's result. Siblings after that expression are not examined, and _retTree points at
	 * the first of them.
	 */
	public final void topExpression(AST _t) throws RecognitionException {
		
		ExpressionNode topExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode topExpression_AST = null;
		
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		topExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = topExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles the leaf and access forms. this is copied as is, literal types go to constant, CAST
	 * is walked here, and each access or string-test form has its own rule. The chosen rule's
	 * result becomes the atom's result.
	 */
	public final void atom(AST _t) throws RecognitionException {
		
		ExpressionNode atom_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode atom_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 6:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,6);
			_t = _t.getNextSibling();
			atom_AST = (ExpressionNode)currentAST.root;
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
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// CAST carries two children: the type is walked first and must be a primitive keyword or
		// TYPENAME, then exactly one operand expression. Both results become children of the CAST
		// copy in that order.
		case 77:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,77);
			_t = _t.getFirstChild();
			typeSpecifier(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The operand is read from the sibling that typeSpecifier left in _retTree, so the
			// type must come before the operand.
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		// The access and string-test forms from FIELD_ACCESS (78) to PARAMETER_ACCESS (86) each
		// delegate to their own rule; of these, only navigation consults the builder.
		case 78:
		{
			fieldAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 79:
		{
			staticFieldAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 80:
		{
			navigation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 81:
		{
			contains(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 82:
		{
			startsWith(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 83:
		{
			endsWith(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 84:
		{
			isEmpty(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 85:
		{
			variableAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 86:
		{
			parameterAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			atom_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = atom_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches OR (30) or AND (31) with two operand expressions and returns a copy of the operator
	 * holding the two operand results in order. The two cases differ only in the type passed to
	 * match, so the operator kind is carried by the copied node's type.
	 */
	public final void logicalExpression(AST _t) throws RecognitionException {
		
		ExpressionNode logicalExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode logicalExpression_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p1_AST = null;
		ExpressionNode p2_AST = null;
		ExpressionNode v1_AST = null;
		ExpressionNode v2_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 30:
		{
			// name_AST is the input operator node and is what astFactory copies. It is null only
			// for ASTNULL, which this case never sees because it is reached only for type 30.
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,30);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The left operand is walked first. _retTree then points at its sibling, which must be
			// the right operand, or expression throws on ASTNULL.
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			logicalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 31:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			logicalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = logicalExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Same matching as logicalExpression: an OR or AND node with two operand expressions, returned
	 * as a copy of the operator whose children are the two operand results in order.
	 */
	public final void logicalAlternative(AST _t) throws RecognitionException {
		
		ExpressionNode logicalAlternative_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode logicalAlternative_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p1_AST = null;
		ExpressionNode p2_AST = null;
		ExpressionNode v1_AST = null;
		ExpressionNode v2_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 30:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			// Reparenting makes the operator copy the parent of both operand results.
			currentAST.child = null;
			match(_t,30);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// The outer pair, rooted at the operator copy, becomes the result, and the walk
			// resumes after the input operator node.
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			logicalAlternative_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 31:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			logicalAlternative_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = logicalAlternative_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a binary comparison node and returns a copy of it with its two operand results as
	 * children, left then right. For example, a LT node over FIELD_ACCESS nodes f and g yields a
	 * copied LT whose first child is the result for f and whose second is the result for g. The
	 * ten cases differ only in the type they match.
	 */
	public final void comparison(AST _t) throws RecognitionException {
		
		ExpressionNode comparison_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode comparison_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p1_AST = null;
		ExpressionNode p2_AST = null;
		ExpressionNode v1_AST = null;
		ExpressionNode v2_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 20:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,20);
			// Descends into the operator's children; the first child is the left operand.
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Leaving the reparented pair restores the outer one, whose root is the comparison
			// copy, and the walk resumes after the comparison node.
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 21:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,21);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 22:
		{
			// GE, GT, LE and LT copy _t directly instead of going through name_AST; the copied
			// node is the same either way.
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,22);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 23:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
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
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 24:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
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
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 25:
		{
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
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
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 70:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,70);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 71:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,71);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 72:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,72);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 73:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,73);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			comparison_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts one literal node and advances _t to its next sibling. Accepted types are null, true,
	 * false, the six INT through STRING literal types, CONSTANT, and the boolean, byte and short
	 * literal types. Any other type raises NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		ExpressionNode constant_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode constant_AST = null;
		
		// literal nodes are created but not added to the result tree
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 17:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,17);
			_t = _t.getNextSibling();
			break;
		}
		case 18:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,18);
			_t = _t.getNextSibling();
			break;
		}
		case 19:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,19);
			_t = _t.getNextSibling();
			break;
		}
		case 34:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,34);
			_t = _t.getNextSibling();
			break;
		}
		case 35:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,35);
			_t = _t.getNextSibling();
			break;
		}
		case 36:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,36);
			_t = _t.getNextSibling();
			break;
		}
		case 37:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,37);
			_t = _t.getNextSibling();
			break;
		}
		case 38:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,38);
			_t = _t.getNextSibling();
			break;
		}
		case 39:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,39);
			_t = _t.getNextSibling();
			break;
		}
		case 88:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,88);
			_t = _t.getNextSibling();
			break;
		}
		case 89:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,89);
			_t = _t.getNextSibling();
			break;
		}
		case 90:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,90);
			_t = _t.getNextSibling();
			break;
		}
		case 91:
		{
			ExpressionNode node_AST_in = (ExpressionNode)_t;
			ExpressionNode node_AST = (ExpressionNode)astFactory.create(node_AST_in);
			match(_t,91);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = constant_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a single PARAMETER_ACCESS (86) node and moves to its next sibling; its children, if
	 * any, are not walked.
	 */
	public final void parameterAccess(AST _t) throws RecognitionException {
		
		ExpressionNode parameterAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parameterAccess_AST = null;
		
		ExpressionNode node_AST_in = (ExpressionNode)_t;
		ExpressionNode node_AST = null;
		node_AST = (ExpressionNode)astFactory.create(node_AST_in);
		astFactory.addASTChild(currentAST, node_AST);
		match(_t,86);
		_t = _t.getNextSibling();
		parameterAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = parameterAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches VARIABLE_ACCESS (85) with an optional single expression child and returns a copy of
	 * the access node holding that child's result. With no children the copy is returned bare.
	 */
	public final void variableAccess(AST _t) throws RecognitionException {
		
		ExpressionNode variableAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode variableAccess_AST = null;
		
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		// Reparents the pair so the optional operand result attaches under the access copy.
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,85);
		_t = _t.getFirstChild();
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		// These are exactly the types expression dispatches on, so any expression may appear here.
		// Any other first child raises NoViableAltException.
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
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The access copy, now holding the optional expression result, becomes the result, and the
		// walk continues after the input access node.
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		variableAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = variableAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Checks that a STATIC_FIELD_ACCESS node has a TYPENAME (87) first child, optionally followed
	 * by an identifier (40). The walk then resumes at the node's next sibling.
	 */
	public final void staticFieldAccess(AST _t) throws RecognitionException {
		
		ExpressionNode staticFieldAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode staticFieldAccess_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode fc_AST = null;
		ExpressionNode tc_AST = null;
		
		// the nodes are created but not added; the rule yields no tree
		AST savedTree = _t;
		name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		ExpressionNode node_AST = null;
		node_AST = (ExpressionNode)astFactory.create(name_AST);
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,79);
		_t = _t.getFirstChild();
		tc_AST = (ExpressionNode)_t;
		ExpressionNode typeName_AST = null;
		typeName_AST = (ExpressionNode)astFactory.create(tc_AST);
		// A missing or differently typed first child makes match throw.
		match(_t,87);
		_t = _t.getNextSibling();
		{
		if (_t == null) _t = ASTNULL;
		// After the type name, only an identifier or the end of the children is allowed; any other
		// node raises NoViableAltException.
		switch ( _t.getType() ) {
		case 40:
		{
			fc_AST = (ExpressionNode)_t;
			ExpressionNode field_AST = null;
			field_AST = (ExpressionNode)astFactory.create(fc_AST);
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
		}
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		returnAST = staticFieldAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a FIELD_ACCESS node whose children are an expression and an optional identifier. It
	 * returns a copy of the access node whose first child is the walked target expression and
	 * whose second child, when present, is a copy of the identifier naming the field.
	 */
	public final void fieldAccess(AST _t) throws RecognitionException {
		
		ExpressionNode fieldAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode fieldAccess_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode fc_AST = null;
		ExpressionNode p_AST = null;
		ExpressionNode v_AST = null;
		
		name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		node_AST = (ExpressionNode)astFactory.create(name_AST);
		astFactory.addASTChild(currentAST, node_AST);
		// Reparents the pair so the target result and the optional identifier attach as children
		// of the FIELD_ACCESS copy, in that order.
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,78);
		_t = _t.getFirstChild();
		v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		expression(_t);
		_t = _retTree;
		p_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		// expression has left _t on the sibling after the target, and only an identifier or
		// nothing may follow it.
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 40:
		{
			fc_AST = (ExpressionNode)_t;
			ExpressionNode field_AST = null;
			field_AST = (ExpressionNode)astFactory.create(fc_AST);
			astFactory.addASTChild(currentAST, field_AST);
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
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		fieldAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = fieldAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks a NAVIGATION node whose children are an expression and an optional identifier,
	 * building a NAVIGATION copy with the same children as fieldAccess would. It then replaces
	 * that copy with a node from the builder whenever the operand produced a subtree.
	 */
	public final void navigation(AST _t) throws RecognitionException {
		
		ExpressionNode navigation_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode navigation_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode fc_AST = null;
		ExpressionNode p_AST = null;
		ExpressionNode v_AST = null;
		
		name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		node_AST = (ExpressionNode)astFactory.create(name_AST);
		astFactory.addASTChild(currentAST, node_AST);
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,80);
		_t = _t.getFirstChild();
		v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		expression(_t);
		_t = _retTree;
		// p_AST, captured right after the walk, is the built operand result that decides the
		// replacement below.
		p_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 40:
		{
			fc_AST = (ExpressionNode)_t;
			ExpressionNode field_AST = null;
			field_AST = (ExpressionNode)astFactory.create(fc_AST);
			// An identifier after the operand is copied under the NAVIGATION node, but it is kept
			// only if no replacement happens.
			astFactory.addASTChild(currentAST, field_AST);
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
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		// At this point the pair's root is the NAVIGATION copy with its children. That copy stays
		// the result only when the operand produced no subtree.
		BaseAST navigationRoot = (ExpressionNode)currentAST.root;
		
		// the builder supplies the node that stands for the navigated expression
		if (p_AST != null) {
			// The operand result must be an IdentifierNode or the cast throws ClassCastException,
			// and builder must already be set. The NAVIGATION copy and any identifier copy are
			// dropped in favour of the returned node.
			navigationRoot = builder.getOrCreateNode((IdentifierNode) p_AST, false);
		}
		
		// The pair is rebuilt around the chosen root. child starts at the root's first child, or
		// at the root itself when it has none, and advanceChildToEnd walks to the last sibling so
		// the pair matches what addASTChild would leave. Example: a returned node with children c1
		// and c2 ends with child on c2.
		currentAST.root = navigationRoot;
		currentAST.child = navigationRoot != null && navigationRoot.getFirstChild() != null ?
			navigationRoot.getFirstChild() : navigationRoot;
		currentAST.advanceChildToEnd();
		// The cast requires the builder's node to be an ExpressionNode as well.
		navigation_AST = (ExpressionNode) currentAST.root;
		returnAST = navigation_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches CONTAINS (81) with two operand expressions and returns a copy of it holding both
	 * results in order. startsWith and endsWith below follow the identical shape for types 82 and
	 * 83.
	 */
	public final void contains(AST _t) throws RecognitionException {
		
		ExpressionNode contains_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode contains_AST = null;
		
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,81);
		_t = _t.getFirstChild();
		// The first operand is walked before the second, and each walk leaves _t on the next
		// child.
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		contains_AST = (ExpressionNode)currentAST.root;
		returnAST = contains_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as contains, for STARTSWITH (82): a copy of the node with its two operand results
	 * as children, first operand first.
	 */
	public final void startsWith(AST _t) throws RecognitionException {
		
		ExpressionNode startsWith_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode startsWith_AST = null;
		
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,82);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		startsWith_AST = (ExpressionNode)currentAST.root;
		returnAST = startsWith_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as contains, for ENDSWITH (83): a copy of the node with its two operand results
	 * as children, first operand first.
	 */
	public final void endsWith(AST _t) throws RecognitionException {
		
		ExpressionNode endsWith_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode endsWith_AST = null;
		
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		ExpressionNode node_AST_in = null;
		node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		node_AST_in = (ExpressionNode)_t;
		astFactory.addASTChild(currentAST, node_AST);
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,83);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		endsWith_AST = (ExpressionNode)currentAST.root;
		returnAST = endsWith_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches ISEMPTY (84) with one operand expression and returns a copy holding that operand's
	 * result; any children after the operand are skipped.
	 */
	public final void isEmpty(AST _t) throws RecognitionException {
		
		ExpressionNode isEmpty_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode isEmpty_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p_AST = null;
		ExpressionNode v_AST = null;
		
		name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		AST savedTree = _t;
		ExpressionNode node_AST = null;
		node_AST = (ExpressionNode)astFactory.create(name_AST);
		astFactory.addASTChild(currentAST, node_AST);
		// The ISEMPTY copy becomes the parent for the single operand result.
		ASTPair savedAST = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,84);
		_t = _t.getFirstChild();
		v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
		expression(_t);
		_t = _retTree;
		p_AST = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = savedAST;
		_t = savedTree;
		_t = _t.getNextSibling();
		isEmpty_AST = (ExpressionNode)currentAST.root;
		returnAST = isEmpty_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one primitive type keyword node, boolean through double (9 to 16), and advances to
	 * its next sibling. The eight cases differ only in the type matched.
	 */
	public final void primitiveType(AST _t) throws RecognitionException {
		
		ExpressionNode primitiveType_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode primitiveType_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 9:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,9);
			_t = _t.getNextSibling();
			break;
		}
		case 10:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,10);
			_t = _t.getNextSibling();
			break;
		}
		case 11:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,11);
			_t = _t.getNextSibling();
			break;
		}
		case 12:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,12);
			_t = _t.getNextSibling();
			break;
		}
		case 13:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,13);
			_t = _t.getNextSibling();
			break;
		}
		case 14:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,14);
			_t = _t.getNextSibling();
			break;
		}
		case 15:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,15);
			_t = _t.getNextSibling();
			break;
		}
		case 16:
		{
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			match(_t,16);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// One node was added to a fresh pair, so the root is that copy.
		primitiveType_AST = (ExpressionNode)currentAST.root;
		returnAST = primitiveType_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches PLUS, MINUS, STAR, DIV or CONCAT with two operand expressions and returns a copy of
	 * the operator with the operand results as its two children. Left comes before right, so a
	 * MINUS node over a and b keeps a first, as the order matters for operators that are not
	 * commutative.
	 */
	public final void arithmeticExpression(AST _t) throws RecognitionException {
		
		ExpressionNode arithmeticExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode arithmeticExpression_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p1_AST = null;
		ExpressionNode p2_AST = null;
		ExpressionNode v1_AST = null;
		ExpressionNode v2_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 26:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			// Reparenting makes the operator copy the parent of both operand results.
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,26);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			// The left operand is walked first; the right operand must be its next sibling.
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 27:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 28:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,28);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 29:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,29);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 76:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,76);
			_t = _t.getFirstChild();
			v1_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p1_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			v2_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p2_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmeticExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches UNARY_MINUS (74) or UNARY_PLUS (75) with a single operand and returns a copy of the
	 * operator holding the operand's result.
	 */
	public final void unaryExpression(AST _t) throws RecognitionException {
		
		ExpressionNode unaryExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode unaryExpression_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p_AST = null;
		ExpressionNode v_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 74:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,74);
			_t = _t.getFirstChild();
			v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			unaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 75:
		{
			// UNARY_PLUS is copied straight from _t, and the tree built has the same shape as in
			// the UNARY_MINUS case.
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			ExpressionNode node_AST_in = null;
			node_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			node_AST_in = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,75);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			unaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = unaryExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches NOT (32) or BNOT (33) with one operand expression and returns a copy of the operator
	 * whose only child is that operand's result. Extra children of the input node are not walked.
	 */
	public final void negation(AST _t) throws RecognitionException {
		
		ExpressionNode negation_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode negation_AST = null;
		ExpressionNode name_AST = null;
		ExpressionNode p_AST = null;
		ExpressionNode v_AST = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 32:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			// The operand result becomes the only child of the NOT copy.
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,32);
			_t = _t.getFirstChild();
			v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			negation_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 33:
		{
			name_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			AST savedTree = _t;
			ExpressionNode node_AST = null;
			node_AST = (ExpressionNode)astFactory.create(name_AST);
			astFactory.addASTChild(currentAST, node_AST);
			ASTPair savedAST = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,33);
			_t = _t.getFirstChild();
			v_AST = _t==ASTNULL ? null : (ExpressionNode)_t;
			expression(_t);
			_t = _retTree;
			p_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = savedAST;
			_t = savedTree;
			_t = _t.getNextSibling();
			negation_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = negation_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Printable names indexed by token type, so entry 67 is CANDIDATE_CLASS and entry 87 is
	 * TYPENAME. The numbers matched throughout the rules must stay in step with this order,
	 * because the constructor hands the array to the base class for messages. Entry 3 is the type
	 * of ASTNULL, which is why case 3 means there are no more children.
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
