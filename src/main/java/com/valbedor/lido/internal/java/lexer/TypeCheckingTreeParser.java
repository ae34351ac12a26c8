/*
 * Walks a query tree that has already been parsed, copies each node into a new output tree,
 * resolves names, and sets a Type descriptor on every expression node. bindContext must run first.
 * It pulls the symbol table, import resolver, type registry, parameter and variable descriptors
 * and candidate class from a QueryCompilation, and it builds the QueryTreeBuilder that most checks
 * delegate to. Each rule method leaves its built subtree in returnAST and the next unconsumed
 * input sibling in _retTree, and its caller reads both straight away. Import and declaration rules
 * fill the import resolver and symbol table that the expression rules later query, and every error
 * goes through QueryTreeBuilder.throwError.
 */
package com.valbedor.lido.internal.java.lexer;

import antlr.ASTPair;
import antlr.BaseAST;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.valbedor.lido.internal.query.support.ClassResolver;
import com.valbedor.lido.internal.query.support.PointDescriptor;
import com.valbedor.lido.internal.query.support.QueryParameters;
import com.valbedor.lido.internal.query.support.QueryTreeBuilder;
import com.valbedor.lido.internal.query.support.QueryVariable;
import com.valbedor.lido.internal.query.support.SymbolTable;
import com.valbedor.lido.internal.query.support.VariableChecker;
import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.tree.CandidateClassExpression;
import com.valbedor.lido.internal.query.tree.CastExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.ParameterDeclarationNode;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.UnaryMinusExpression;
import com.valbedor.lido.internal.query.tree.UnaryPlusNode;
import com.valbedor.lido.internal.query.tree.VariableDeclarationNode;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.types.BuiltinTypes;
import com.valbedor.lido.internal.query.types.ClassType;
import com.valbedor.lido.internal.query.types.EvaluableFunction;
import com.valbedor.lido.internal.query.types.Type;

/**
 * The rule bodies test numeric token types directly rather than the QueryTokenTypes names, and
 * _tokenNames gives the name for each number: for example 67 is CANDIDATE_CLASS, 87 TYPENAME and
 * 92 ARG_LIST. The per-query state lives in the protected fields, and every rule reads it. Calling
 * bindContext again replaces all of it at once.
 */
public class TypeCheckingTreeParser extends TreeParser       implements QueryTokenTypes
{

  /**
	 * Associated query compilation context.
	 */
  protected QueryCompilation context;

  /**
	 * Symbol table.
	 */
  protected SymbolTable symbols;

  /**
   * Class imports set.
   */
  protected ClassResolver imports;

  /**
   * Type descriptors used by this parser.
   */
  protected BuiltinTypes types;

  /**
	 * Parameters descriptor.
	 */
  protected QueryParameters declarations;

  /**
   * Fields (intermediate variables) descriptor.
   */
  protected QueryVariable fields;

  /**
   * Variables checker
   */
  protected VariableChecker variables;

  /**
   * Current candidate class.
   */
  protected ClassType candidateClass;

  /**
   * Tree builder 
   */
  private QueryTreeBuilder builder;

  /**
   * Attach a QueryCompilation context to this tree parser.
   */
  public void bindContext(final QueryCompilation context)
  {
    // Every rule reads these fields, so this must run before any rule method. The getters are
    // wired exactly as written: the symbol table comes from getOrdering, the import resolver from
    // getFieldSet, the variable checker from getOptimizer and the type registry from
    // getMetadataManager.
    this.context = context;
    this.symbols = this.context.getOrdering();
    this.imports = this.context.getFieldSet();
    this.fields = this.context.getVariables();
    this.types = this.context.getMetadataManager();
    this.declarations = this.context.getParameters();
    this.variables = this.context.getOptimizer();
    this.candidateClass = this.context.getCandidateMetadata();
    // The builder is constructed with the candidate class as it stands at bind time.
    // candidateClause later assigns the candidateClass field again from the CANDIDATE_CLASS node,
    // and primaryExpression types 'this' from that field.
    this.builder = new QueryTreeBuilder(this.candidateClass, this.types, this.symbols);
  }

  //
  // Convenience methods
  //

  private void annotate(TypedAstNode node, String key)
  {
    builder.reportNodeError(node, key);
  }

  /**
   * Each reportError overload hands its key and up to three arguments to
   * QueryTreeBuilder.throwError. Callers in this class usually pass a PointDescriptor of the
   * offending node as the last argument so the report carries a location.
   */
  public void reportError(String key)
  {
    QueryTreeBuilder.throwError(key);
  }

  public void reportError(String key, Object arg1)
  {
    QueryTreeBuilder.throwError(key, arg1);
  }

  public void reportError(String key, Object arg1, Object arg2)
  {
    QueryTreeBuilder.throwError(key, arg1, arg2);
  }

  public void reportError(String key, Object arg1, Object arg2, Object arg3)
  {
    QueryTreeBuilder.throwError(key, arg1, arg2, arg3);
  }

/**
 * Gives the ANTLR base class the shared table of token names, so it can print names rather than
 * numbers in its messages.
 */
public TypeCheckingTreeParser() {
	tokenNames = _tokenNames;
}

	// CANDIDATE_CLASS: resolves the candidate class of the query
	public final void candidateClause(AST _t) throws RecognitionException {
		
		ExpressionNode candidateClause_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		
		Class resultClass;
		
		
		// This is the leaf pattern used throughout. The input node is copied by astFactory.create
		// and appended to the output tree held in currentAST. match then checks the token type
		// (67, CANDIDATE_CLASS) and throws a RecognitionException on a mismatch, and _t moves to
		// the next sibling.
		ExpressionNode candidate = (ExpressionNode)_t;
		ExpressionNode candidate_AST = (ExpressionNode)astFactory.create(candidate);
		astFactory.addASTChild(currentAST, candidate_AST);
		match(_t,67);
		_t = _t.getNextSibling();
		
		// The copied node is a CandidateClassExpression that carries a Java class, which the
		// registry maps to a type. The cast to ClassType happens before the null test, and a null
		// result raises LIDOERR_UnknownCandidateClass with the class name.
		resultClass = ((CandidateClassExpression)candidate_AST).getResultClass();
		// Replaces the candidate class taken from the context, so every later 'this' expression is
		// typed with the ClassType resolved here.
		candidateClass = (ClassType)types.typeForClass(resultClass);
		if (candidateClass == null)
			reportError("LIDOERR_UnknownCandidateClass", resultClass.getName());
		candidate_AST.setTypeDescriptor(candidateClass);
		
		// Every rule ends with the same two outputs: returnAST is the built subtree and _retTree
		// is the input sibling where the caller resumes.
		returnAST = (ExpressionNode)currentAST.root;
		_retTree = _t;
	}
	
	/**
	 * Consumes a run of sibling import (4) and on-demand import (5) nodes. It stops at the first
	 * other node, or at ASTNULL when the siblings run out, because a null _t is swapped for
	 * ASTNULL before its type is tested.
	 */
	public final void imports(AST _t) throws RecognitionException {
		
		ExpressionNode imports_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST imports_AST = null;
		
		while (true) {
			if (_t==null) _t=ASTNULL;
			if (_t.getType()!=4 && _t.getType()!=5) break;
			importDeclaration(_t);
			_t = _retTree;
		}
		// imports_AST is never assigned, so the caller receives a null tree. The import nodes
		// matter here only for what importDeclaration records in the import resolver and registry
		// checks.
		returnAST = imports_AST;
		_retTree = _t;
	}
	
	public final void importDeclaration(AST _t) throws RecognitionException {
		
		ExpressionNode importDeclaration_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode importDeclaration_AST = null;
		
		String qn;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 4:
		{
			// This is the pattern for a node with children. The copy is added as a child of the
			// current tree, and the pair is saved in currentAST2. currentAST is then rooted at the
			// copy so that the children parsed below attach under it. Afterwards the saved pair is
			// restored and _t jumps past the whole subtree through __t.getNextSibling.
			AST __t = _t;
			ExpressionNode impnode = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode impnode_AST = (ExpressionNode)astFactory.create(impnode);
			astFactory.addASTChild(currentAST, impnode_AST);
			// Without this saved copy, the caller's root and child pointers would be lost once
			// currentAST is re-rooted at the import node.
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,4);
			_t = _t.getFirstChild();
			qn = qualifiedName(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// A single-type import must name a type the registry already knows by its full name. A
			// non-null result from registerSimpleName is reported as LIDOEXC_MultipleImport,
			// located at the import node.
			if (types.typeNamed(qn) == null)
				reportError("LIDOEXC_UnknownType", qn, new PointDescriptor(impnode_AST));
			
			if (imports.registerSimpleName(qn) != null)
				reportError("LIDOEXC_MultipleImport", qn, new PointDescriptor(impnode_AST));
			
			importDeclaration_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 5:
		{
			AST __t = _t;
			ExpressionNode iod = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode iod_AST = (ExpressionNode)astFactory.create(iod);
			astFactory.addASTChild(currentAST, iod_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,5);
			_t = _t.getFirstChild();
			qn = qualifiedName(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// On-demand imports are not checked against the registry. The package name is only
			// recorded with the import resolver, which typeIdentifier and identifierReference
			// later query through lookupClass.
			this.imports.addImportPackage(qn);
			
			importDeclaration_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = importDeclaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Rebuilds a dotted name from either a single identifier (40) or a DOT (41) subtree, where the
	 * first child is the qualifier and the second is the last identifier. Recursion runs down the
	 * left side. DOT(DOT(java, util), List) first yields java, then java plus the inner DOT's text
	 * plus util, then that plus the outer DOT's text plus List. With '.' as the DOT text, the
	 * result is java.util.List.
	 */
	public final String  qualifiedName(AST _t) throws RecognitionException {
		String name;
		
		ExpressionNode qualifiedName_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode qualifiedName_AST = null;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 40:
		{
			ExpressionNode id = (ExpressionNode)_t;
			ExpressionNode id_AST = (ExpressionNode)astFactory.create(id);
			astFactory.addASTChild(currentAST, id_AST);
			match(_t,40);
			_t = _t.getNextSibling();
			
			name = id_AST.getText();
			
			qualifiedName_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 41:
		{
			AST __t = _t;
			ExpressionNode qn = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode qn_AST = (ExpressionNode)astFactory.create(qn);
			astFactory.addASTChild(currentAST, qn_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,41);
			_t = _t.getFirstChild();
			// The recursive call overwrites returnAST and _retTree, so both are read here before
			// the trailing identifier is matched from the updated _t.
			name=qualifiedName(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			ExpressionNode id2 = (ExpressionNode)_t;
			ExpressionNode id2_AST = (ExpressionNode)astFactory.create(id2);
			astFactory.addASTChild(currentAST, id2_AST);
			match(_t,40);
			_t = _t.getNextSibling();
			
			// The DOT node's own text sits between the two parts. For the inner DOT of
			// java.util.List, name is java on entry and becomes java, DOT text, util after this
			// line.
			name = new StringBuffer().append(name).append(qn_AST.getText()).append(id2_AST.getText()).toString();
			
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			qualifiedName_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = qualifiedName_AST;
		_retTree = _t;
		return name;
	}
	
	/**
	 * Gathers consecutive PARAMETER_DECLARATION (68) nodes as siblings in the output tree. If
	 * there are none, the root stays null, so the caller receives a null returnAST.
	 */
	public final void declarationList(AST _t) throws RecognitionException {
		
		ExpressionNode declarationList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode declarationList_AST = null;
		
		while (true) {
			if (_t==null) _t=ASTNULL;
			if (_t.getType()!=68) break;
			declaration(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
		}
		declarationList_AST = (ExpressionNode)currentAST.root;
		returnAST = declarationList_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts PARAMETER_DECLARATION in two shapes. With no children, the lookahead is
	 * NULL_TREE_LOOKAHEAD (3), and the node already holds its name and result class. Otherwise a
	 * type identifier and a name identifier follow. The copy is later cast to
	 * ParameterDeclarationNode, so the factory must create that class for this token.
	 */
	public final void declaration(AST _t) throws RecognitionException {
		
		ExpressionNode declaration_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode declaration_AST = null;
		
		ExpressionNode id_AST = null;
		TypedAstNode t = null;
		String  name;
		Type dataType;
		
		
		AST __t = _t;
		ExpressionNode v = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode v_AST = (ExpressionNode)astFactory.create(v);
		astFactory.addASTChild(currentAST, v_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,68);
		_t = _t.getFirstChild();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			case 40:
			case 41:
			{
				typeIdentifier(_t);
				_t = _retTree;
				// The type node is captured from returnAST right after typeIdentifier, before any
				// further rule call overwrites it.
				t = (ExpressionNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				ExpressionNode id = (ExpressionNode)_t;
				id_AST = (ExpressionNode)astFactory.create(id);
				astFactory.addASTChild(currentAST, id_AST);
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		ParameterDeclarationNode parameter = (ParameterDeclarationNode)v_AST;
		// An explicit identifier child takes priority over the name stored on the node. For the
		// childless shape, id_AST stays null and the stored name is used.
		name = (id_AST != null)
		? id_AST.getText()
		: parameter.getDeclaredName();
		
		// Compute declared type
		if (t != null)
			dataType = t.getTypeDescriptor();
		else
			dataType = types.typeForClass(parameter.getResultClass());
		
		
		// Register declared parameter with symbol table
		if (symbols.register(name, parameter) != null)
			reportError("LIDOEXC_MultipleDeclaration", name, new PointDescriptor(id_AST));
		
		// Register parameter with declared parameters descriptor
		parameter.setTypeDescriptor(dataType);
		// Writing the name back leaves both shapes with the final name on the node itself.
		parameter.setDeclaredName(name);
		
		// The parameter reaches the declarations descriptor only after the symbol-table check and
		// after its type and name are set, so the descriptor receives the final values.
		declarations.addParameter(parameter);
		
		// Dropping the children turns the declaration into a leaf in the output tree. The type and
		// name now live on the node.
		parameter.setFirstChild(null);
		
		
		declaration_AST = (ExpressionNode)currentAST.root;
		returnAST = declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Produces a TYPENAME (87) leaf, with its descriptor set, for either a primitive keyword or a
	 * simple or dotted class name.
	 */
	public final void typeIdentifier(AST _t) throws RecognitionException {
		
		ExpressionNode typeIdentifier_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode typeIdentifier_AST = null;
		
		if (_t==null) _t=ASTNULL;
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
			primitiveType(_t);
			_t = _retTree;
			ExpressionNode type_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			
			// The primitive keyword node is retyped to TYPENAME and typed by looking up its own
			// text. For example, a node with text int gets types.typeNamed("int").
			type_AST.setType(87);
			type_AST.setTypeDescriptor(types.typeNamed(type_AST.getText()));
			
			typeIdentifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 40:
		case 41:
		{
			String name;
			Type declaredType;
			
			
			name = qualifiedName(_t);
			_t = _retTree;
			ExpressionNode type_AST = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Lookup order matters: the registry is tried with the full name first, and only a
			// miss falls back to the import resolver. A fully qualified name the registry knows
			// therefore needs no import, while a simple name depends on lookupClass.
			declaredType = types.typeNamed(name);
			
			if (declaredType == null)
			{
				declaredType = imports.lookupClass(name);
			}		
			
			if (declaredType == null)
				reportError("LIDOEXC_UnknownType", name, new PointDescriptor(type_AST));
			
			// The result is rewritten as one flat node: TYPENAME token, the joined dotted name as
			// text, no DOT children, and the resolved descriptor. The descriptor may be null when
			// the unknown-type report returns.
			type_AST.setType(87);
			type_AST.setText(name);
			type_AST.setFirstChild(null);		// Type nodes are leaves in the parser's tree
			type_AST.setTypeDescriptor(declaredType);
			
			typeIdentifier_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = typeIdentifier_AST;
		_retTree = _t;
	}
	
	/**
	 * Same loop as declarationList, but it collects VARIABLE_DECLARATION (69) nodes through
	 * fieldDeclaration.
	 */
	public final void fieldDeclarations(AST _t) throws RecognitionException {
		
		ExpressionNode fieldDeclarations_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode fieldDeclarations_AST = null;
		
		while (true) {
			if (_t==null) _t=ASTNULL;
			if (_t.getType()!=69) break;
			fieldDeclaration(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
		}
		fieldDeclarations_AST = (ExpressionNode)currentAST.root;
		returnAST = fieldDeclarations_AST;
		_retTree = _t;
	}
	
	/**
	 * Mirrors declaration for variables: the same two shapes, the same resolution of name and
	 * type, and the same duplicate test against the shared symbol table. A variable and a
	 * parameter registered under one name take the same LIDOEXC_MultipleDeclaration path when
	 * register returns non-null.
	 */
	public final void fieldDeclaration(AST _t) throws RecognitionException {
		
		ExpressionNode fieldDeclaration_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode fieldDeclaration_AST = null;
		
		ExpressionNode id_AST = null;
		TypedAstNode t = null;
		String  name;
		Type dataType;
		
		
		AST __t = _t;
		ExpressionNode v = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode v_AST = (ExpressionNode)astFactory.create(v);
		astFactory.addASTChild(currentAST, v_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,69);
		_t = _t.getFirstChild();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			case 40:
			case 41:
			{
				typeIdentifier(_t);
				_t = _retTree;
				t = (ExpressionNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				ExpressionNode id = (ExpressionNode)_t;
				id_AST = (ExpressionNode)astFactory.create(id);
				astFactory.addASTChild(currentAST, id_AST);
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		VariableDeclarationNode variable = (VariableDeclarationNode)v_AST;
		name = (id_AST != null) 
		? id_AST.getText()
		: variable.getDeclaredName();
		
		// Compute declared type
		if (t != null)
			dataType = t.getTypeDescriptor();
		else
			dataType = types.typeForClass(variable.getResultClass());
		
		
		// Register declared variable with symbol table
		if (symbols.register(name, variable) != null)
			reportError("LIDOEXC_MultipleDeclaration", name, new PointDescriptor(id_AST));
		
		// Register variable with declared variables descriptor
		variable.setTypeDescriptor(dataType);
		variable.setDeclaredName(name);

		// Unlike declaration, the children are cleared before the node goes to the fields
		// descriptor. The name is also declared with the variable checker, the same object
		// booleanExpression later passes to analyzeTree before calling verifyAll.
		variable.setFirstChild(null);
		fields.addVariable(variable);
		variables.declareVariable(name);
		
		
		fieldDeclaration_AST = (ExpressionNode)currentAST.root;
		returnAST = fieldDeclaration_AST;
		_retTree = _t;
	}
	
	// Sequence of "ascending" / "descending" ordering specifications
	public final void orderingList(AST _t) throws RecognitionException {
		
		// Loops over ascending (7) and descending (8) nodes, appending each result from ordering
		// as a sibling. Any other node ends the list.
		ExpressionNode orderingList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode orderingList_AST = null;
		
		while (true) {
			if (_t==null) _t=ASTNULL;
			if (_t.getType()!=7 && _t.getType()!=8) break;
			ordering(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
		}
		orderingList_AST = (ExpressionNode)currentAST.root;
		returnAST = orderingList_AST;
		_retTree = _t;
	}
	
	/**
	 * Both directions take one child expression and are handled alike. The direction survives only
	 * as the copied node's token type.
	 */
	public final void ordering(AST _t) throws RecognitionException {
		
		ExpressionNode ordering_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode ordering_AST = null;
		
		ExpressionNode arg;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 7:
		{
			AST __t = _t;
			ExpressionNode ordering_Start = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			astFactory.addASTChild(currentAST, ordering_Start);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,7);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			arg = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// checkSortable runs after expression has set the child's descriptor, so the builder
			// sees a typed argument.
			builder.checkSortable(arg);
			
			ordering_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 8:
		{
			AST __t = _t;
			ExpressionNode ordering_Start = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			astFactory.addASTChild(currentAST, ordering_Start);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,8);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			arg = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			builder.checkSortable(arg);
			
			ordering_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = ordering_AST;
		_retTree = _t;
	}
	
	/**
	 * This is the entry point for every subexpression. expr runs with allowIdentifier false, so an
	 * unresolved name that reaches this level is final. For example, a dotted a.b.c whose prefixes
	 * never resolve arrives here as the string a.b.c. The root is then given the undefined type,
	 * and LIDOEXC_UndefinedExpression is raised with that name.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		ExpressionNode expression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expression_AST = null;
		
		ExpressionNode a;
		String  undefinedName=null;
		
		
		undefinedName=expr(_t, false);
		_t = _retTree;
		a = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		if (undefinedName != null)
		{
			a.setTypeDescriptor(BuiltinTypes.undefinedType);
			reportError("LIDOEXC_UndefinedExpression", undefinedName, new PointDescriptor(a));
		}
		
		expression_AST = (ExpressionNode)currentAST.root;
		returnAST = expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Top of a filter. After typing, the result must be boolean, the boolean wrapper type, or the
	 * undefined type. The undefined type is what the error paths in this class assign, so a node
	 * already marked that way passes this test without a second report.
	 */
	public final void booleanExpression(AST _t) throws RecognitionException {
		
		ExpressionNode booleanExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode booleanExpression_AST = null;
		
		ExpressionNode a;
		Type type;
		
		
		expression(_t);
		_t = _retTree;
		a = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		type = a.getTypeDescriptor();	
		if (!type.equals(types.booleanType) && !type.equals(types.booleanType.getWrapperType()) && !type.equals(BuiltinTypes.undefinedType))
			reportError("LIDOEXC_BooleanFilterExpected", type.getName(), new PointDescriptor(a));
		
		// analyzeTree runs only after the whole filter is typed, and verifyAll is called
		// afterwards on the same checker that fieldDeclaration filled with declared names.
		builder.analyzeTree(a, variables);
		variables.verifyAll();
		
		booleanExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = booleanExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node's token type to the rule for that family. Only primaryExpression
	 * receives allowIdentifier, and only that branch can return a non-null undefined name, which
	 * is passed up unchanged. The relational, arithmetic, logical, not, unary and conditional
	 * branches always return null.
	 */
	public final String  expr(AST _t,
			boolean allowIdentifier
	) throws RecognitionException {
		String undefinedName;
		
		ExpressionNode expr_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expr_AST = null;
		
		undefinedName = null;
		
		
		if (_t==null) _t=ASTNULL;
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
		case 40:
		case 41:
		case 77:
		case 78:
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
			undefinedName=primaryExpression(_t, allowIdentifier);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		{
			relationalExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 26:
		case 27:
		case 28:
		case 29:
		{
			arithmeticExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 30:
		case 31:
		{
			logicalExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 32:
		case 33:
		{
			notExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 74:
		case 75:
		{
			unaryExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 93:
		case 94:
		{
			conditionalExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			expr_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = expr_AST;
		_retTree = _t;
		return undefinedName;
	}
	
	// LOR / LAND
	public final void conditionalExpression(AST _t) throws RecognitionException {
		
		// Both children of LOR (93) or LAND (94) are typed by expression before the builder
		// compares them, so their descriptors already exist when checkEqualityOperands runs.
		ExpressionNode conditionalExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode conditionalExpression_AST = null;
		
		ExpressionNode v1,v2;
		Type result;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 93:
		{
			AST __t = _t;
			ExpressionNode c = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode c_AST = (ExpressionNode)astFactory.create(c);
			astFactory.addASTChild(currentAST, c_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,93);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// LOR and LAND go through checkEqualityOperands, while OR and AND use
			// checkLogicalOperands. The node's type is whatever the builder returns.
			result =  builder.checkEqualityOperands(c_AST, v1, v2);
			c_AST.setTypeDescriptor(result);
			
			conditionalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 94:
		{
			AST __t = _t;
			ExpressionNode c = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode c_AST = (ExpressionNode)astFactory.create(c);
			astFactory.addASTChild(currentAST, c_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,94);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			result =  builder.checkEqualityOperands(c_AST, v1, v2);
			c_AST.setTypeDescriptor(result);
			
			conditionalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = conditionalExpression_AST;
		_retTree = _t;
	}
	
	// OR / AND
	public final void logicalExpression(AST _t) throws RecognitionException {
		
		// OR (30) and AND (31) type both operands first. checkLogicalOperands then supplies the
		// node's descriptor.
		ExpressionNode logicalExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode logicalExpression_AST = null;
		
		ExpressionNode v1,v2;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 30:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,30);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// OR and AND share checkLogicalOperands; each node keeps its own token type.
			q_AST.setTypeDescriptor(builder.checkLogicalOperands(q_AST, v1, v2));
			
			logicalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 31:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkLogicalOperands(q_AST, v1, v2));
			
			logicalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = logicalExpression_AST;
		_retTree = _t;
	}
	
	// EQUALS, NOT_EQUALS, GE, GT, LE, LT
	public final void relationalExpression(AST _t) throws RecognitionException {
		
		// All six comparisons get their descriptor from checkComparison on the typed operands.
		// EQUALS (20) and NOT_EQUALS (21) are then given a more specific token type based on the
		// operand types.
		ExpressionNode relationalExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode relationalExpression_AST = null;
		
		ExpressionNode v1,v2;
		Type t1, t2;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 20:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,20);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1,v2));
			t1 = v1.getTypeDescriptor();
			t2 = v2.getTypeDescriptor();
			// The object test runs first. EQUALS becomes OBJECT_EQUALS (70) when either side is an
			// object type, and otherwise COLLECTION_EQUALS (72) when either side is a collection.
			// If neither holds, it stays EQUALS. For example, an object on the left and a
			// collection on the right gives OBJECT_EQUALS.
			if (types.isObjectType(t1) || types.isObjectType(t2))
				q_AST.setType(70);
			else if (types.isCollectionType(t1) || types.isCollectionType(t2))
				q_AST.setType(72);
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 21:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,21);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1,v2));
			t1 = v1.getTypeDescriptor();
			t2 = v2.getTypeDescriptor();
			// Same rule for NOT_EQUALS: OBJECT_NOT_EQUALS (71) for an object operand, otherwise
			// COLLECTION_NOT_EQUALS (73) for a collection operand.
			if (types.isObjectType(t1) || types.isObjectType(t2))
				q_AST.setType(71);
			else if (types.isCollectionType(t1) || types.isCollectionType(t2))
				q_AST.setType(73);
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 22:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,22);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			// GE, GT, LE and LT keep their token type. Only the descriptor from checkComparison is
			// set.
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1, v2));
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 23:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,23);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1, v2));
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 24:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,24);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1, v2));
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 25:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,25);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			v1 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			v2 = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkComparison(q_AST, v1, v2));
			
			relationalExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = relationalExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * PLUS, MINUS, STAR and DIV (26 to 29) all type both operands and then take their descriptor
	 * from checkArithmetic.
	 */
	public final void arithmeticExpression(AST _t) throws RecognitionException {
		
		ExpressionNode arithmeticExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode arithmeticExpression_AST = null;
		
		ExpressionNode lhs, rhs;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 26:
		{
			AST __t = _t;
			ExpressionNode op = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,26);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			lhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			rhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			op_AST.setTypeDescriptor(builder.checkArithmetic(op_AST, lhs, rhs));
			// Only PLUS is checked for string results. When checkArithmetic returns the string
			// type, the node is retyped to CONCAT (76), so a string-typed addition leaves this
			// rule as concatenation rather than arithmetic.
			if (op_AST.getTypeDescriptor().equals(types.stringType))
				op_AST.setType(76);
			
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 27:
		{
			AST __t = _t;
			ExpressionNode op = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			lhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			rhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			op_AST.setTypeDescriptor(builder.checkArithmetic(op_AST, lhs, rhs));
			
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 28:
		{
			AST __t = _t;
			ExpressionNode op = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,28);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			lhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			rhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			op_AST.setTypeDescriptor(builder.checkArithmetic(op_AST, lhs, rhs));
			
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 29:
		{
			AST __t = _t;
			ExpressionNode op = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode op_AST = (ExpressionNode)astFactory.create(op);
			astFactory.addASTChild(currentAST, op_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,29);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			lhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			rhs = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			op_AST.setTypeDescriptor(builder.checkArithmetic(op_AST, lhs, rhs));
			
			arithmeticExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = arithmeticExpression_AST;
		_retTree = _t;
	}
	
	// UNARY_MINUS / UNARY_PLUS: the operator node is replaced by a dedicated node
	public final void unaryExpression(AST _t) throws RecognitionException {
		
		ExpressionNode unaryExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		BaseAST unaryExpression_AST = null;
		
		ExpressionNode arg;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 74:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			// The operator copy is never added to the output tree. It only supplies the token
			// type, text and source position for the replacement node built below.
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,74);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			arg = (ExpressionNode)returnAST;
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
          UnaryMinusExpression neg = new UnaryMinusExpression();
          // configure gets the operator's type and text plus the descriptor from
          // checkUnaryNumeric. The typed operand becomes the only child, so -x keeps x's subtree
          // under the new node.
          neg.configure(q_AST.getType(), q_AST.getText(), builder.checkUnaryNumeric(q_AST, arg));
          neg.setFirstChild(arg);
          neg.setSourceLine(q_AST.getSourceLine());
          neg.setSourceColumn(q_AST.getSourceColumn());
          
          unaryExpression_AST = neg;
          
          // currentAST is rebuilt by hand around the new node. root is the node, child starts at
          // its first child (or the node itself when it has none), and advanceChildToEnd moves
          // child to the last sibling, matching the state addASTChild would have left.
          currentAST.root = unaryExpression_AST;
          currentAST.child = unaryExpression_AST!=null &&unaryExpression_AST.getFirstChild()!=null ?
              unaryExpression_AST.getFirstChild() : unaryExpression_AST;
          currentAST.advanceChildToEnd();
          
			break;
		}
		case 75:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,75);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			arg = (ExpressionNode)returnAST;
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
      UnaryPlusNode pos = new UnaryPlusNode();
      // Same construction as the minus branch, using a UnaryPlusNode.
      pos.configure(q_AST.getType(), q_AST.getText(), builder.checkUnaryNumeric(q_AST, arg));
      pos.setFirstChild(arg);
      pos.setSourceLine(q_AST.getSourceLine());
      pos.setSourceColumn(q_AST.getSourceColumn());
      
      unaryExpression_AST = pos;
      
      currentAST.root = unaryExpression_AST;
      currentAST.child = unaryExpression_AST!=null &&unaryExpression_AST.getFirstChild()!=null ?
          unaryExpression_AST.getFirstChild() : unaryExpression_AST;
      currentAST.advanceChildToEnd();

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
	 * NOT (32) and BNOT (33) both take their descriptor from checkUnaryLogical on the typed
	 * operand, and both keep their token type.
	 */
	public final void notExpression(AST _t) throws RecognitionException {
		
		ExpressionNode notExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode notExpression_AST = null;
		
		ExpressionNode a;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 32:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,32);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			a = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkUnaryLogical(q_AST, a));
			
			
			notExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 33:
		{
			AST __t = _t;
			ExpressionNode q = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode q_AST = (ExpressionNode)astFactory.create(q);
			astFactory.addASTChild(currentAST, q_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,33);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			a = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			q_AST.setTypeDescriptor(builder.checkUnaryLogical(q_AST, a));
			
			
			notExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = notExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles 'this', literals, identifiers, DOT chains, casts, field access, navigation,
	 * contains, startsWith, endsWith, isEmpty, and variable or parameter references. Only the
	 * identifier and DOT branches can return a non-null undefined name.
	 */
	public final String  primaryExpression(AST _t,
			boolean allowIdentifier
	) throws RecognitionException {
		String undefinedName;
		
		ExpressionNode primaryExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode primaryExpression_AST = null;
		
		undefinedName = null;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 6:
		{
			ExpressionNode t = (ExpressionNode)_t;
			ExpressionNode t_AST = (ExpressionNode)astFactory.create(t);
			astFactory.addASTChild(currentAST, t_AST);
			match(_t,6);
			_t = _t.getNextSibling();
			
			// 'this' (6) is typed with the candidateClass field as it stands now, which
			// candidateClause may already have replaced.
			t_AST.setTypeDescriptor(candidateClass);
			
			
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
		case 88:
		case 89:
		case 90:
		case 91:
		{
			literal(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 40:
		{
			undefinedName=identifierReference(_t, allowIdentifier);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 41:
		{
			undefinedName=methodCall(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 77:
		{
			ExpressionNode result;
			ExpressionNode operand;
			Type srcType, dstType;
			
			
			AST __t = _t;
			ExpressionNode cast = _t==ASTNULL ? null :(ExpressionNode)_t;
			ExpressionNode cast_AST = (ExpressionNode)astFactory.create(cast);
			astFactory.addASTChild(currentAST, cast_AST);
			ASTPair currentAST2 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,77);
			_t = _t.getFirstChild();
			typeIdentifier(_t);
			_t = _retTree;
			result = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			expression(_t);
			_t = _retTree;
			operand = (ExpressionNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = currentAST2;
			_t = __t.getNextSibling();
			
			dstType = result.getTypeDescriptor();
			srcType = operand.getTypeDescriptor();
			// A cast is accepted when either type reports compatibility with the other. When
			// neither does, the error names the target then the source type, and the target falls
			// back to the undefined type.
			if (!dstType.isCompatibleWith(srcType) && !srcType.isCompatibleWith(dstType))
			{
				reportError("LIDOEXC_InvalidCast", dstType.getName(), srcType.getName(), new PointDescriptor(cast_AST));
				dstType = BuiltinTypes.undefinedType;
			}
			// The CAST node is replaced by a CastExpression built from the target's Java class and
			// the typed operand, so the TYPENAME child does not reach the output. The line and
			// column are copied from the CAST node.
			CastExpression castNode = new CastExpression(dstType.getJavaClass(), operand);
			castNode.setSourceLine(cast_AST.getSourceLine());
			castNode.setSourceColumn(cast_AST.getSourceColumn());
			
			
			BaseAST cast_result = castNode;
			currentAST.root = cast_result;
			currentAST.child = cast_result!=null &&cast_result.getFirstChild()!=null ?
				cast_result.getFirstChild() : cast_result;
			currentAST.advanceChildToEnd();
			
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 78:
		{
			fieldAccess(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 80:
		{
			navigation(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 81:
		{
			containsExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 82:
		{
			startsWithExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 83:
		{
			endsWithExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 84:
		{
			isEmptyExpression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 85:
		{
			variableReference(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 86:
		{
			parameterReference(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			primaryExpression_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = primaryExpression_AST;
		_retTree = _t;
		return undefinedName;
	}
	
	/**
	 * Assigns one descriptor per literal token. null gets the null type; true, false and
	 * BOOLEAN_LITERAL get the boolean type. The int, long, float, double, char, string, byte and
	 * short literals each get their matching registry type.
	 */
	public final void literal(AST _t) throws RecognitionException {
		
		ExpressionNode literal_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode literal_AST = null;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 17:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,17);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(BuiltinTypes.nullType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 18:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,18);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.booleanType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 19:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,19);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.booleanType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 34:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,34);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.intType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 35:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,35);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.longType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 36:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,36);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.floatType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 37:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,37);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.doubleType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 38:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,38);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.charType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 39:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,39);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.stringType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 88:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,88);
			_t = _t.getNextSibling();
			
			// A CONSTANT (88) node is a Literal whose value decides its type. A null value gets
			// the null type; otherwise the registry type for the value's runtime class is used.
			// For example, a String value is typed through typeForClass(String.class).
			Object value = ((Literal)a_AST).getValue2();
			a_AST.setTypeDescriptor(value == null ? BuiltinTypes.nullType : types.typeForClass(value.getClass()));
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 89:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,89);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.booleanType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 90:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,90);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.byteType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 91:
		{
			ExpressionNode a = (ExpressionNode)_t;
			ExpressionNode a_AST = (ExpressionNode)astFactory.create(a);
			astFactory.addASTChild(currentAST, a_AST);
			match(_t,91);
			_t = _t.getNextSibling();
			
			a_AST.setTypeDescriptor(types.shortType);
			
			
			literal_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = literal_AST;
		_retTree = _t;
	}
	
	// DOT: qualified type name, member access or method call
	public final String  methodCall(AST _t) throws RecognitionException {
		String undefinedName;
		
		ExpressionNode methodCall_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode methodReceiver;
		ExpressionNode m = null;
		Type resolution;
		String  qi;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,41);
		_t = _t.getFirstChild();
		// The receiver is parsed with allowIdentifier true. An unknown simple name, or an
		// unresolved dotted prefix, therefore comes back as text instead of raising an error, and
		// this DOT can try the longer name as a type.
		undefinedName=expr(_t, true);
		_t = _retTree;
		methodReceiver = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		ExpressionNode i = (ExpressionNode)_t;
		ExpressionNode i_AST = (ExpressionNode)astFactory.create(i);
		astFactory.addASTChild(currentAST, i_AST);
		match(_t,40);
		_t = _t.getNextSibling();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			// ARG_LIST (92) marks a call. Without it, m stays null and the DOT names a member or a
			// type.
			case 92:
			{
				argumentList(_t);
				_t = _retTree;
				m=(ExpressionNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		// Starts as the copied DOT node. It is replaced by the result of buildMemberAccess only
		// when the receiver resolved.
		BaseAST methodCall_AST = (ExpressionNode)currentAST.root;
		// Worked case for a.b.C with a and b unknown. The inner DOT tries a.b, finds no type, and
		// returns a.b; this DOT then tries a.b.C. If the registry knows it and there are no
		// arguments, the node becomes a TYPENAME leaf and nothing is undefined. With arguments,
		// LIDOEXC_InvalidMethodCall is raised. If the name is unknown, a.b.C is passed up to an
		// outer DOT or to expression.
		if (undefinedName != null)
		{
			qi = new StringBuffer().append(undefinedName).append('.').append(i_AST.getText()).toString();
			resolution = types.typeNamed(qi);
			if (resolution == null)
				undefinedName = qi;
			else if (m == null)
			{
				undefinedName = null;
				n_AST.setType(87);
				n_AST.setText(qi);
				n_AST.setFirstChild(null);
			}
			else
			{
				undefinedName = null;
				reportError("LIDOEXC_InvalidMethodCall", new PointDescriptor(n_AST));
			}
			// When no type matched, the null resolution is stored as the descriptor. The final
			// text is always the receiver's text, a dot and the member name, which overrides the
			// qualified name written just above. Because each inner DOT already carries its joined
			// text, a.b.C reads a.b.C here.
			n_AST.setTypeDescriptor(resolution);
			n_AST.setText(new StringBuffer().append(methodReceiver.getText()).append('.').append(i_AST.getText()).toString());
		}
		else
			methodCall_AST = builder.buildMemberAccess(n_AST, methodReceiver, i_AST, m);
		
		// As in unaryExpression, currentAST is re-rooted at whichever node was chosen, with child
		// advanced to the last sibling.
		currentAST.root = methodCall_AST;
		currentAST.child = methodCall_AST!=null &&methodCall_AST.getFirstChild()!=null ?
			methodCall_AST.getFirstChild() : methodCall_AST;
		currentAST.advanceChildToEnd();
		
		returnAST = (ExpressionNode)currentAST.root;
		_retTree = _t;
		return undefinedName;
	}
	
	/**
	 * Resolves a bare identifier (40), which may be followed by an ARG_LIST. The long case list
	 * covers every token that may follow as a next sibling, including NULL_TREE_LOOKAHEAD (3) at
	 * the end of the siblings. Only ARG_LIST is consumed.
	 */
	public final String  identifierReference(AST _t,
			boolean allowIdentifier
	) throws RecognitionException {
		String undefinedName;
		
		ExpressionNode identifierReference_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		
		ExpressionNode arg = null;
		String  name;
		BaseAST qd;
		Type d;
		undefinedName = null;
		
		
		ExpressionNode id = (ExpressionNode)_t;
		ExpressionNode id_AST = (ExpressionNode)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
		match(_t,40);
		_t = _t.getNextSibling();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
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
			case 40:
			case 41:
			case 74:
			case 75:
			case 77:
			case 78:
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
			case 93:
			case 94:
			{
				break;
			}
			case 92:
			{
				argumentList(_t);
				_t = _retTree;
				arg=(ExpressionNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		BaseAST identifierReference_AST = (ExpressionNode)currentAST.root;
		name = id_AST.getText();
		
		// Report missing invocations
		if (arg != null)
		{
			// A call such as f(x) has no receiver, so it is typed undefined and reported as an
			// invalid method call located at the identifier.
			id_AST.setTypeDescriptor(BuiltinTypes.undefinedType);
			reportError("LIDOEXC_InvalidMethodCall", new PointDescriptor(id_AST));
		}
		
		// The builder's resolveName is tried first, and a non-null result replaces the identifier
		// node. Otherwise, in receiver position, the import resolver may turn the name into a
		// TYPENAME whose text is the found type's getName(). If neither works, the name is
		// returned for the enclosing DOT to extend.
		qd = builder.resolveName(id_AST);
		if (qd != null)
			identifierReference_AST = qd;
		else if (allowIdentifier)
		{
			d = imports.lookupClass(name);
			if (d != null)
			{
				id_AST.setType(87);
				id_AST.setText(d.getName());
				id_AST.setTypeDescriptor(d);
			}
			else
				undefinedName = id_AST.getText();
		}
		else
		{
			// Outside receiver position, an identifier that resolveName cannot resolve is reported
			// at once as LIDOEXC_UndefinedIdentifier.
			id_AST.setTypeDescriptor(BuiltinTypes.undefinedType);
			reportError("LIDOEXC_UndefinedIdentifier", id_AST.getText(), new PointDescriptor(id_AST));
		}
		
		
		currentAST.root = identifierReference_AST;
		currentAST.child = identifierReference_AST!=null &&identifierReference_AST.getFirstChild()!=null ?
			identifierReference_AST.getFirstChild() : identifierReference_AST;
		currentAST.advanceChildToEnd();
		
		returnAST = (ExpressionNode)currentAST.root;
		_retTree = _t;
		return undefinedName;
	}
	
	// PARAMETER_ACCESS
	public final void parameterReference(AST _t) throws RecognitionException {
		
		ExpressionNode parameterReference_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode parameterReference_AST = null;
		
		
		// PARAMETER_ACCESS (86) is a leaf. Its descriptor comes entirely from the builder's
		// assignClassType.
		ExpressionNode n = (ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		match(_t,86);
		_t = _t.getNextSibling();
		
		builder.assignClassType(n_AST);
		
		parameterReference_AST = (ExpressionNode)currentAST.root;
		returnAST = parameterReference_AST;
		_retTree = _t;
	}
	
	// VARIABLE_ACCESS with an optional expression
	public final void variableReference(AST _t) throws RecognitionException {
		
		ExpressionNode variableReference_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode variableReference_AST = null;
		
		
		// VARIABLE_ACCESS (85) may carry one child expression. That child is typed before
		// assignClassType runs on the parent node.
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,85);
		_t = _t.getFirstChild();
		{
			if (_t==null) _t=ASTNULL;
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
			case 40:
			case 41:
			case 74:
			case 75:
			case 77:
			case 78:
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
			case 93:
			case 94:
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		builder.assignClassType(n_AST);
		
		variableReference_AST = (ExpressionNode)currentAST.root;
		returnAST = variableReference_AST;
		_retTree = _t;
	}
	
	// FIELD_ACCESS; becomes NAVIGATION when the field has an object type
	public final void fieldAccess(AST _t) throws RecognitionException {
		
		ExpressionNode fieldAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode fieldAccess_AST = null;
		
		ExpressionNode a;
		Type resultType, baseType;
		String  fieldName;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,78);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		a = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 40:
			{
				ExpressionNode d = (ExpressionNode)_t;
				ExpressionNode d_AST = (ExpressionNode)astFactory.create(d);
				astFactory.addASTChild(currentAST, d_AST);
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		// The field name comes from the FunctionCallNode itself, not from the optional identifier
		// child matched above. The base must have a ClassType descriptor, whose getField supplies
		// the result type. Any other base raises LIDOEXC_ClassTypeExpressionExpected and leaves
		// the undefined type.
		fieldName = ((FunctionCallNode)n_AST).getIdentifier();
		baseType = a.getTypeDescriptor();
		resultType = BuiltinTypes.undefinedType;
		if (baseType instanceof ClassType)
		{
			EvaluableFunction field = ((ClassType)baseType).getField(fieldName);
			if (field == null)
				reportError("LIDOEXC_UnknownField", fieldName, new PointDescriptor(n_AST));
			resultType = field.getResultType();
		}
		else
			reportError("LIDOEXC_ClassTypeExpressionExpected", new PointDescriptor(a));
		n_AST.setTypeDescriptor(resultType);
		// A field whose result is an object type turns FIELD_ACCESS into NAVIGATION (80), the
		// token that the navigation rule matches. Otherwise the token stays FIELD_ACCESS.
		if (types.isObjectType(resultType))
			n_AST.setType(80);
		
		fieldAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = fieldAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Performs the same field lookup as fieldAccess for a node that is already NAVIGATION. The
	 * token type is never changed here.
	 */
	public final void navigation(AST _t) throws RecognitionException {
		
		ExpressionNode navigation_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode navigation_AST = null;
		
		ExpressionNode a;
		Type resultType, baseType;
		String  fieldName;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,80);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		a = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 40:
			{
				ExpressionNode d = (ExpressionNode)_t;
				ExpressionNode d_AST = (ExpressionNode)astFactory.create(d);
				astFactory.addASTChild(currentAST, d_AST);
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		fieldName = ((FunctionCallNode)n_AST).getIdentifier();
		baseType = a.getTypeDescriptor();
		resultType = BuiltinTypes.undefinedType;
		if (baseType instanceof ClassType)
		{
			EvaluableFunction field = ((ClassType)baseType).getField(fieldName);
			if (field == null)
				reportError("LIDOEXC_UnknownField", fieldName, new PointDescriptor(n_AST));
			resultType = field.getResultType();
		}
		else
			reportError("LIDOEXC_ClassTypeExpressionExpected", new PointDescriptor(a));
		n_AST.setTypeDescriptor(resultType);
		
		navigation_AST = (ExpressionNode)currentAST.root;
		returnAST = navigation_AST;
		_retTree = _t;
	}
	
	/**
	 * For CONTAINS (81), the first child is the collection and any further siblings are arguments
	 * gathered by expressionList. With no arguments, e is null because the empty list builds no
	 * tree. The node is always typed boolean.
	 */
	public final void containsExpression(AST _t) throws RecognitionException {
		
		ExpressionNode containsExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode containsExpression_AST = null;
		
		ExpressionNode v,e;
		Type t;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,81);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		v = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		expressionList(_t);
		_t = _retTree;
		e=(ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		t = v.getTypeDescriptor();
		if (!types.isCollectionType(t))
			reportError("LIDOEXC_CollectionTypeExpected", t.getName(), new PointDescriptor(v));
		
		// Runs after the collection-type test and receives the collection, the CONTAINS node and
		// the argument list together.
		builder.checkCollectionArgument(v, n_AST, e);
		n_AST.setTypeDescriptor(types.booleanType);
		
		containsExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = containsExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * ISEMPTY (84) has the same shape as CONTAINS: a receiver that must be a collection type,
	 * followed by an argument list.
	 */
	public final void isEmptyExpression(AST _t) throws RecognitionException {
		
		ExpressionNode isEmptyExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode isEmptyExpression_AST = null;
		
		ExpressionNode v,e;
		Type t;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,84);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		v = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		expressionList(_t);
		_t = _retTree;
		e=(ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		t = v.getTypeDescriptor();
		if (!types.isCollectionType(t))
			reportError("LIDOEXC_CollectionTypeExpected", t.getName(), new PointDescriptor(v));
		// checkNoArguments is given the argument list, which is null when no argument followed, as
		// in isEmpty().
		builder.checkNoArguments(e);
		n_AST.setTypeDescriptor(types.booleanType);
		
		isEmptyExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = isEmptyExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * For STARTSWITH (82), the receiver must equal the string type exactly under equals, the
	 * arguments go to checkStringArgument, and the node is typed boolean.
	 */
	public final void startsWithExpression(AST _t) throws RecognitionException {
		
		ExpressionNode startsWithExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode startsWithExpression_AST = null;
		
		ExpressionNode v,e;
		Type t;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,82);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		v = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		expressionList(_t);
		_t = _retTree;
		e=(ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		t = v.getTypeDescriptor();
		// The comparison calls equals on stringType, so it works even when the receiver's
		// descriptor is null.
		if (!types.stringType.equals(t))
			reportError("LIDOEXC_StringTypeExpected", t.getName(), new PointDescriptor(v));
		
		builder.checkStringArgument(n_AST, e);
		n_AST.setTypeDescriptor(types.booleanType);
		
		startsWithExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = startsWithExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * ENDSWITH (83) follows the same steps as startsWithExpression.
	 */
	public final void endsWithExpression(AST _t) throws RecognitionException {
		
		ExpressionNode endsWithExpression_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode endsWithExpression_AST = null;
		
		ExpressionNode v,e;
		Type t;
		
		
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,83);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		v = (ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		expressionList(_t);
		_t = _retTree;
		e=(ExpressionNode)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		t = v.getTypeDescriptor();
		if (!types.stringType.equals(t))
			reportError("LIDOEXC_StringTypeExpected", t.getName(), new PointDescriptor(v));
		
		builder.checkStringArgument(n_AST, e);
		n_AST.setTypeDescriptor(types.booleanType);
		
		endsWithExpression_AST = (ExpressionNode)currentAST.root;
		returnAST = endsWithExpression_AST;
		_retTree = _t;
	}
	
	/**
	 * Wraps the parsed arguments under a copy of the ARG_LIST node. A call with no arguments still
	 * yields the ARG_LIST node, with no children.
	 */
	public final void argumentList(AST _t) throws RecognitionException {
		
		ExpressionNode argumentList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode argumentList_AST = null;
		
		AST __t = _t;
		ExpressionNode argumentList_AST_tmp = (ExpressionNode)astFactory.create((ExpressionNode)_t);
		astFactory.addASTChild(currentAST, argumentList_AST_tmp);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,92);
		_t = _t.getFirstChild();
		expressionList(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		argumentList_AST = (ExpressionNode)currentAST.root;
		returnAST = argumentList_AST;
		_retTree = _t;
	}
	
	/**
	 * Parses sibling expressions for as long as the next node's type is in _tokenSet_0. Each one
	 * is appended as a sibling, so f(a, b) gives a then b, and an empty run leaves returnAST null.
	 */
	public final void expressionList(AST _t) throws RecognitionException {
		
		ExpressionNode expressionList_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode expressionList_AST = null;
		
		while (true) {
			if (_t==null) _t=ASTNULL;
			if (!_tokenSet_0.member(_t.getType())) break;
			expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
		}
		expressionList_AST = (ExpressionNode)currentAST.root;
		returnAST = expressionList_AST;
		_retTree = _t;
	}
	
	// STATIC_FIELD_ACCESS: type name followed by an optional identifier
	public final void staticFieldAccess(AST _t) throws RecognitionException {
		
		ExpressionNode staticFieldAccess_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode staticFieldAccess_AST = null;
		
		
		// STATIC_FIELD_ACCESS (79) has a TYPENAME child and an optional identifier. As in
		// parameterReference, its descriptor is left to assignClassType.
		AST __t = _t;
		ExpressionNode n = _t==ASTNULL ? null :(ExpressionNode)_t;
		ExpressionNode n_AST = (ExpressionNode)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		ASTPair currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,79);
		_t = _t.getFirstChild();
		ExpressionNode i = (ExpressionNode)_t;
		ExpressionNode i_AST = (ExpressionNode)astFactory.create(i);
		astFactory.addASTChild(currentAST, i_AST);
		match(_t,87);
		_t = _t.getNextSibling();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 40:
			{
				ExpressionNode d = (ExpressionNode)_t;
				ExpressionNode d_AST = (ExpressionNode)astFactory.create(d);
				astFactory.addASTChild(currentAST, d_AST);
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
		currentAST = currentAST2;
		_t = __t.getNextSibling();
		
		builder.assignClassType(n_AST);
		
		staticFieldAccess_AST = (ExpressionNode)currentAST.root;
		returnAST = staticFieldAccess_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches one of the eight primitive keywords, boolean (9) through double (16), and copies it
	 * unchanged. typeIdentifier sets the TYPENAME token and descriptor afterwards.
	 */
	public final void primitiveType(AST _t) throws RecognitionException {
		
		ExpressionNode primitiveType_AST_in = (ExpressionNode)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		ExpressionNode primitiveType_AST = null;
		
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 9:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,9);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 10:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,10);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 11:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,11);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 12:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,12);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 13:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,13);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 14:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,14);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 15:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,15);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		case 16:
		{
			ExpressionNode n_AST = (ExpressionNode)astFactory.create((ExpressionNode)_t);
			ExpressionNode n = (ExpressionNode)_t;
			astFactory.addASTChild(currentAST, n_AST);
			match(_t,16);
			_t = _t.getNextSibling();
			primitiveType_AST = (ExpressionNode)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = primitiveType_AST;
		_retTree = _t;
	}
	
	
	/**
	 * The array is indexed by token type, and the rules compare against these indices. Inserting
	 * or removing an entry shifts every later name away from its number.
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
	
	
	// Token types that can start an expression
	private static final long[] mk_tokenSet_0() {
		// Each long holds 64 membership bits, one per token type, and BitSet.member tests the bit
		// for a given type. Changing which node types expressionList accepts as arguments means
		// editing these words.
		long[] data = { 4398046380096L, 1870621696L, 0L, 0L};
		return data;
	}
	/**
	 * Built once when the class loads and shared by every instance of the parser.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
}
