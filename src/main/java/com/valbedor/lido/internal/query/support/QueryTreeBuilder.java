/*
 * Builds and type-checks query expression trees for a candidate class. buildQueryNode assembles
 * the root from already-parsed subtrees. buildMemberAccess and resolveName turn names and dotted
 * accesses into field, collection-call and String-call nodes. The check methods validate operand
 * types, store the chosen operand type on BinaryExpression nodes and return a result type.
 * analyzeTreeWithName walks a finished tree and feeds variable uses to a VariableChecker. The
 * types, symbols and enclosingType set in the constructor are the only shared state, and every
 * error leaves through throwError as a JDOFatalUserException.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.CandidateClassExpression;
import com.valbedor.lido.internal.query.tree.ContainsNode;
import com.valbedor.lido.internal.query.tree.EndsWithExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.IsEmptyNode;
import com.valbedor.lido.internal.query.tree.MethodCallExpression;
import com.valbedor.lido.internal.query.tree.ParameterDeclarationNode;
import com.valbedor.lido.internal.query.tree.ParameterExpression;
import com.valbedor.lido.internal.query.tree.StartsWithExpression;
import com.valbedor.lido.internal.query.tree.ThisExpression;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.VariableDeclarationNode;
import com.valbedor.lido.internal.query.tree.VariableExpression;
import com.valbedor.lido.internal.query.tree.BinaryExpression;
import com.valbedor.lido.internal.query.tree.VariableReferenceNode;
import com.valbedor.lido.internal.query.types.BitwiseType;
import com.valbedor.lido.internal.query.types.BooleanType;
import com.valbedor.lido.internal.query.types.BoxedType;
import com.valbedor.lido.internal.query.types.BuiltinTypes;
import com.valbedor.lido.internal.query.types.ClassType;
import com.valbedor.lido.internal.query.types.CollectionType;
import com.valbedor.lido.internal.query.types.EvaluableFunction;
import com.valbedor.lido.internal.query.types.IntegralType;
import com.valbedor.lido.internal.query.types.PrimitiveType;
import com.valbedor.lido.internal.query.types.Type;

import javax.jdo.I18NHelper;
import javax.jdo.JDOFatalUserException;

/**
 * Implements QueryBuilder only to inherit its constants; instance state is fixed at construction
 * and is only read afterwards.
 */
public class QueryTreeBuilder implements QueryBuilder
{
    /**
     * The built-in types known to the query language
     */
    private BuiltinTypes types;

    /**
     * The table of declared variables and parameters
     */
    private SymbolTable symbols;

    /**
     * The class that contains this query
     */
    protected ClassType enclosingType;

    /**
     * The I18N message handler for this package
     */
    private static I18NHelper messages
	= I18NHelper.getInstance ("com.valbedor.lido.resources.QueryBundle");

    /**
     * Error prefix
     */
    private static final String ERROR_PREFIX = "LiDOQUERY_ERR: ";
    
    /**
     * Creates a builder for queries in the given class
     */
    public  QueryTreeBuilder (ClassType enclosingType,
			      BuiltinTypes types,
			      SymbolTable symbols)
    {
	// No argument is checked here, but resolveName and the type checks dereference symbols,
	// enclosingType and types, so they must be non-null before those calls.
	this.types = types;
	this.symbols = symbols;
	this.enclosingType = enclosingType;
    }

    /**
     * The first child of the root is always the candidate-class node, followed by whichever of the
     * filter, ordering, range, group-by and projection subtrees are non-null, in that fixed order.
     * With only a filter and a projection, the root has three children: candidate, filter,
     * projection. Positions therefore do not identify the optional parts.
     */
    public ExpressionNode buildQueryNode(Class candidateClass,
					 TypedAstNode filterTree,
					 TypedAstNode orderingTree,
					 TypedAstNode rangeTree,
					 TypedAstNode groupByTree,
					 TypedAstNode projectionTree)
    {
	CandidateClassExpression candidate = new CandidateClassExpression();
	ExpressionNode rootNode = new ExpressionNode();

	// The candidate text comes from Class.getName, so a nested class appears as Outer$Inner rather
	// than Outer.Inner.
	candidate.setType(67);
	candidate.setText(candidateClass.getName());
	candidate.setCandidateClass(candidateClass);

	rootNode.setType(66);
	rootNode.setText("query");

	// The candidate is added before any optional subtree so it always sits at the first-child
	// position.
	rootNode.addChild(candidate);

	if (filterTree != null)
	    rootNode.addChild(filterTree);

	if (orderingTree != null)
	    rootNode.addChild(orderingTree);

	if (rangeTree != null)
	    rootNode.addChild(rangeTree);

	if (groupByTree != null)
	    rootNode.addChild(groupByTree);

	if (projectionTree != null)
	    rootNode.addChild(projectionTree);
	
	return rootNode;
    }

    public void checkSortable (TypedAstNode sortedExpr)
    {
	// sortedExpr must already carry a type descriptor; a null descriptor would fail on isSortable
	// with a NullPointerException.
	Type orderingType = sortedExpr.getTypeDescriptor();

	if (!orderingType.isSortable())
	{
	    reportNodeError (sortedExpr, "LIDOEXC_NotSortableInOrdering");

	    sortedExpr.setTypeDescriptor (BuiltinTypes.ERROR_TYPE);
	}
    }

    public void reportNodeError (TypedAstNode node, String errorKey)
    {
	// A typed node gets its type name and a PointDescriptor for its location as message arguments;
	// an untyped node gets the bare message. Both branches go through throwError, so this method
	// always ends with a JDOFatalUserException.
	Type type = node.getTypeDescriptor();
	if (type != null)
	    throwError(errorKey, type.getName(),
		       new PointDescriptor(node));
	else
	    throwError(errorKey);
    }

    public static void throwError (String errorKey)
    {
	// Each throwError overload resolves errorKey through the shared message bundle, prepends
	// ERROR_PREFIX and throws. None returns normally, so a call aborts the current build or check.
	String msg = messages.msg (errorKey);
	
	throw new JDOFatalUserException(ERROR_PREFIX + msg);
    }

    public static void throwError (String errorKey, Object arg)
    {
	String msg = messages.msg (errorKey, arg);
	
	throw new JDOFatalUserException(ERROR_PREFIX + msg);
    }

    public static void throwError (String errorKey, Object arg1, Object arg2)
    {
	String msg = messages.msg (errorKey, arg1, arg2);
	
	throw new JDOFatalUserException(ERROR_PREFIX + msg);
    }

    public static void throwError (String errorKey, Object arg1,
				   Object arg2, Object arg3)
    {
	String msg = messages.msg (errorKey, arg1, arg2, arg3);
	
	throw new JDOFatalUserException(ERROR_PREFIX + msg);
    }

    public static void throwError (String errorKey, Object[] args)
    {
	// The array form carries messages with more than three arguments, such as the four-argument
	// collection element mismatch.
	String msg = messages.msg (errorKey, args);

	throw new JDOFatalUserException(ERROR_PREFIX + msg);
    }

    public static void throwError (String errorKey,
				   Exception exception)
    {
	// The message is formatted without arguments, and the given exception is kept as the cause of
	// the thrown exception.
	String msg = messages.msg (errorKey);
	
	throw new JDOFatalUserException(ERROR_PREFIX + msg, exception);
    }

    /**
     * Build a node describing a member access or a method call
     */
    public ExpressionNode buildMemberAccess
	(ExpressionNode callNode,
	 TypedAstNode targetNode,
	 TypedAstNode memberNode,
	 TypedAstNode parameterList)
    {
	// Dispatch order: a non-class target is an error. Without a parameter list, the access is a
	// field access, static when the target node has type 87 and instance otherwise. With
	// arguments, collection types are tried before String, and any other class is an invalid call.
	// Builders may return a new node, so callers must use the return value rather than callNode.
	Type callTargetType = targetNode.getTypeDescriptor();
	String memberName = memberNode.getText();

	// this will probably be overwritten anyway:
	callNode.setText(targetNode.getText() + "." + memberName);

	if (callTargetType instanceof ClassType)
	{
	    ClassType callTarget = (ClassType) callTargetType;

	    if (parameterList == null)
	    {
		// field reference
		EvaluableFunction fieldFn
		    = callTarget.getField (memberName);

		if (fieldFn == null)
		{
		    reportNodeError
			(memberNode, "LIDOEXC_UnknownField");

		    callNode.setTypeDescriptor(BuiltinTypes.ERROR_TYPE);
		    memberNode.setTypeDescriptor(BuiltinTypes.ERROR_TYPE);

		    return callNode;
		}
		else if (targetNode.getType() == 87)
		{
		    // the target names a class
		    ExpressionNode result = buildStaticField(targetNode,
							      memberNode,
							      callTarget,
							      fieldFn);

		    // The new node takes the source position of the whole access expression rather than of
		    // its target, so errors point at the call site.
		    result.setSourceLine(callNode.getSourceLine());
		    result.setSourceColumn(callNode.getSourceColumn());

		    return result;
		}
		else
		{
		    ExpressionNode result = buildInstanceField(targetNode,
							       memberNode,
							       callTarget,
							       fieldFn);

		    result.setSourceLine(callNode.getSourceLine());
		    result.setSourceColumn(callNode.getSourceColumn());

		    return result;
		}
	    }
	    else if (types.isCollection(callTargetType))
	    {
		// Reached only when arguments were supplied. Because isCollection is tested before the
		// String comparison, a type satisfying both would be handled as a collection.
		ExpressionNode result = buildCollectionCall(callNode,
							    targetNode,
							    memberNode,
							    parameterList);

		result.setSourceLine(callNode.getSourceLine());
		result.setSourceColumn(callNode.getSourceColumn());

		return result;
	    }
	    else if (callTargetType.equals(types.STRING))
	    {
		ExpressionNode result = buildStringCall(callNode,
							targetNode,
							memberNode,
							parameterList);

		result.setSourceLine(callNode.getSourceLine());
		result.setSourceColumn(callNode.getSourceColumn());

		return result;
	    }
	    else
	    {
		reportNodeError (callNode, "LIDOEXC_InvalidMethodCall");

		callNode.setTypeDescriptor(BuiltinTypes.ERROR_TYPE);

		return callNode;
	    }
	}
	else
	{
	    // Fields and methods resolve only on class types; the message names the offending type.
	    throwError ("LIDOEXC_ClassTypeExpressionExpected",
			callTargetType);

	    callNode.setTypeDescriptor(BuiltinTypes.ERROR_TYPE);

	    return callNode;
	}
    }

    public ExpressionNode buildInstanceField (TypedAstNode targetNode,
					      TypedAstNode memberNode,
					      ClassType callTarget,
					      EvaluableFunction fieldFn)
    {
	// The member node itself is not kept in the tree; only its text survives, as the function name
	// and part of the node text.
	FunctionCallNode callNode = new FunctionCallNode();
	
	String memberName = memberNode.getText();

	Type resultType = fieldFn.getResultType();

	// Code 80 is chosen only when the target class is static and isStaticContext accepts the
	// field's result type, otherwise 78; lookupField treats both codes alike.
	int nodeType = (callTarget.isStatic()
			&& types.isStaticContext(resultType))
	    ? 80
	    : 78;

	callNode.configure (nodeType,
			    targetNode.getText() + '.' + memberName,
			    resultType);

	callNode.setFunctionName (memberName);

	callNode.setFirstChild (targetNode);
	// Clearing the sibling detaches any nodes that followed the target in the parser's tree,
	// leaving the target as the single child.
	targetNode.setNextSibling (null);

	return callNode;
    }

    public ExpressionNode buildStaticField (TypedAstNode targetNode,
					    TypedAstNode memberNode,
					    ClassType callTarget,
					    EvaluableFunction fieldFn)
    {
	String memberName = memberNode.getText();

	// A non-static field reached through a class reference is reported before the node is built.
	if (!fieldFn.isStatic())
	    reportNodeError (memberNode, "LIDOEXC_InvalidStaticReference");

	VariableReferenceNode callNode = new VariableReferenceNode();

	// The node is a VariableReferenceNode with code 79 whose only child is the class-reference
	// target, typed by the field's result type.
	callNode.configure (79,
			    targetNode.getText() + '.' + memberName,
			    fieldFn.getResultType());

	callNode.setFunctionName (memberName);

	callNode.setFirstChild (targetNode);
	targetNode.setNextSibling (null);

	return callNode;
    }

    /**
     * Resolves simple names that are not method calls. Can return
     * null if the name cannot be found.
     */
    public ExpressionNode resolveName(TypedAstNode astNode)
    {
	ExpressionNode result = null;
	String name = astNode.getText();
	// Declared variables and parameters in the symbol table win over fields of the enclosing
	// class, so a parameter named like a field shadows it. A symbol of any other declaration kind,
	// or a name found nowhere, yields null.
	TypedAstNode elem = symbols.lookup(name);
	if (elem != null) {
	    if (elem instanceof VariableDeclarationNode) {
		result = new VariableExpression();
		result.configure(85, name, elem.getTypeDescriptor());
		result.setSourceLine(astNode.getSourceLine());
		result.setSourceColumn(astNode.getSourceColumn());
	    } else if (elem instanceof ParameterDeclarationNode) {
		result = new ParameterExpression();
		result.configure(86, name, elem.getTypeDescriptor());
		result.setSourceLine(astNode.getSourceLine());
		result.setSourceColumn(astNode.getSourceColumn());
	    }
	} else {
	    // try to resolve it as a field of this class
	    EvaluableFunction field = enclosingType.getField(name);
	    if (field != null) {
		// An unqualified field is rewritten as an implicit this.field access, so later stages see
		// an ordinary instance-field node.
		TypedAstNode thisNode = new ThisExpression();
		thisNode.configure(6, "this", enclosingType);
		result = buildInstanceField(thisNode, astNode, enclosingType, field);
		result.setSourceLine(astNode.getSourceLine());
		result.setSourceColumn(astNode.getSourceColumn());
	    }
	}
	return result;
    }
    
    public ExpressionNode buildCollectionCall
	(TypedAstNode callNode,
	 TypedAstNode targetNode,
	 TypedAstNode memberNode,
	 TypedAstNode parameterList)
    {
	String name = memberNode.getText();

	MethodCallExpression result = null;

	// parameterList must be non-null, since its first child is read unconditionally;
	// buildMemberAccess only calls this after ruling out a null list.
	TypedAstNode argument = (TypedAstNode) parameterList.getFirstChild();

	// Only contains and isEmpty are recognised, and both are typed types.VOID.
	if (name.equals("contains"))
	{
	    result = new ContainsNode();
	    result.configure (81, name, types.VOID);

	    // contains takes exactly one argument, checked against the element type of the collection
	    // field, and that argument is then chained after the target as the second child.
	    checkCollectionArgument (targetNode, memberNode, argument);

	    result.setFirstChild (targetNode);
	    targetNode.setNextSibling (argument);
	} 
	else if (name.equals("isEmpty"))
	{
	    result = new IsEmptyNode();
	    result.configure (84, name, types.VOID);

	    // isEmpty takes no argument, so the target becomes the only child.
	    checkNoArguments (argument);

	    result.setFirstChild (targetNode);
	    targetNode.setNextSibling (null);
	}
	else
	{
	    reportNodeError (callNode, "LIDOEXC_InvalidMethodCall");
	    // An unrecognised name is reported against the whole call, and an IsEmptyNode typed
	    // ERROR_TYPE stands in for the result.
	    result = new IsEmptyNode();
	    result.configure (84, name,
			      BuiltinTypes.ERROR_TYPE);
	}

	return result;
    }

    public void checkCollectionArgument (TypedAstNode targetExpr,
					 TypedAstNode methodNode,
					 TypedAstNode argList)
    {
	// argList is the first argument node, and its siblings are further arguments. Zero arguments
	// are reported at the method node, and extra arguments at the second argument.
	TypedAstNode singleArg = argList;

	if (singleArg == null)
	    reportNodeError (methodNode, "LIDOEXC_WrongNumberOfArgs");
	else if (singleArg.getNextSibling() != null)
	    reportNodeError
		((TypedAstNode) singleArg.getNextSibling(), "LIDOEXC_WrongNumberOfArgs");
	else
	{
	    EvaluableFunction field
		= lookupField (targetExpr);

	    Type collType;
	    
	    // When targetExpr is not a field access lookupField understands, the comparison falls back
	    // to the type named java.lang.Object instead of a field's value type.
	    if (field == null)
		collType = types.typeForName ("java.lang.Object");
	    else
		collType = field.getValueType();

	    Type elemType = singleArg.getTypeDescriptor();

	    // Both sides are reduced to element types when they are collections. The test passes if
	    // either direction is assignable. For example, a collection of Employee checked against a
	    // Person argument passes when Employee is assignable to Person, even if Person is not
	    // assignable to Employee.
	    Type containedType = (collType instanceof CollectionType)
		? ((CollectionType) collType).getElementType()
		: collType;

	    Type argType = (elemType instanceof CollectionType)
		? ((CollectionType) elemType).getElementType()
		: elemType;

	    // the types must be assignable in one direction or the other
	    if (!containedType.isAssignableTo(argType)
		&& !argType.isAssignableTo(containedType))
		throwError ("LIDOEXC_CollectionElementTypeMismatch",
			    new Object[] {
				targetExpr.getText(), containedType.getName(),
				argType.getName(), new PointDescriptor(targetExpr)
			    });
	}
    }

    /**
     * Derives the field referenced by a field access expression;
     * returns null if there is none
     */
    public EvaluableFunction lookupField (TypedAstNode expr)
    {
	EvaluableFunction field = null;
	// For codes 78 and 80, the field name comes from the target's next sibling when present and
	// otherwise from the FunctionCallNode identifier. Code 77 recurses into its second child. Any
	// other node type yields null.
	TypedAstNode target = (TypedAstNode) expr.getFirstChild();

	switch (expr.getType())
	{
	case 78:
	case 80:
	    if (target != null)
	    {
		// The cast assumes the target carries a ClassType descriptor; any other descriptor raises
		// ClassCastException.
		ClassType targetType
		    = (ClassType) target.getTypeDescriptor();

		String fieldName;
		if (target.getNextSibling() != null)
		    fieldName = target.getNextSibling().getText();
		else
		    fieldName = ((FunctionCallNode) expr).getIdentifier();

		field = targetType.getField (fieldName);
	    }
	    else
		reportNodeError (expr, "LIDOERR_MissingChildren");
	    break;
	case 77:
	    if (target != null && target.getNextSibling() != null)
		field = lookupField ((TypedAstNode) target.getNextSibling());
	    else
		reportNodeError (expr, "LIDOERR_MissingChildren");
	    break;
	default:
	}

	return field;
    }


    /**
     * Makes sure no argument was given
     */
    public void checkNoArguments (TypedAstNode methodNode)
    {
	// The parameter is the first argument node rather than a method node, so any non-null value
	// means at least one argument was passed.
	if (methodNode != null)
	    reportNodeError (methodNode, "LIDOEXC_WrongNumberOfArgs");
    }

    public ExpressionNode buildStringCall (TypedAstNode callNode,
					    TypedAstNode targetNode,
					    TypedAstNode memberNode,
					    TypedAstNode parameterList)
    {
	// This mirrors buildCollectionCall for String targets. startsWith and endsWith each need
	// exactly one String argument and become the target followed by that argument; other names are
	// invalid calls.
	String name = memberNode.getText();

	MethodCallExpression result = null;

	TypedAstNode argument = (TypedAstNode) parameterList.getFirstChild();

	if (name.equals("startsWith"))
	{
	    result = new StartsWithExpression();
	    result.configure (82, name, types.VOID);

	    checkStringArgument (memberNode, argument);

	    result.setFirstChild (targetNode);
	    targetNode.setNextSibling (argument);
	}
	else if (name.equals("endsWith"))
	{
	    result = new EndsWithExpression();
	    result.configure (83, name, types.VOID);

	    checkStringArgument (memberNode, argument);

	    result.setFirstChild (targetNode);
	    targetNode.setNextSibling (argument);
	}
	else
	{
	    reportNodeError (callNode, "LIDOEXC_InvalidMethodCall");
	    result = new StartsWithExpression();
	    result.configure (82, name,
			      BuiltinTypes.ERROR_TYPE);
	}

	return result;
    }

    public void checkStringArgument (TypedAstNode methodNode,
				     TypedAstNode expr)
    {
	TypedAstNode argument = expr;

	if (argument == null)
	    reportNodeError (methodNode, "LIDOEXC_WrongNumberOfArgs");
	else if (argument.getNextSibling() != null)
	    reportNodeError
		((TypedAstNode) argument.getNextSibling(), "LIDOEXC_WrongNumberOfArgs");
	else
	{
	    Type exprType = argument.getTypeDescriptor();

	    // Equality rather than assignability is tested, so only expressions typed exactly as
	    // types.STRING pass.
	    if (!exprType.equals(types.STRING))
		throwError ("LIDOEC_ArgumentTypeMismatch",
			    exprType, types.STRING, new PointDescriptor(argument));
	}
    }

    public Type checkEqualityOperands (TypedAstNode node,
				       TypedAstNode leftExpr,
				       TypedAstNode rightExpr)
    {
	Type leftType = leftExpr.getTypeDescriptor();
	Type rightType = rightExpr.getTypeDescriptor();

	// An operand already typed ERROR_TYPE is propagated without a new report, so one faulty
	// subtree does not produce a cascade of messages.
	if (!leftType.equals(BuiltinTypes.ERROR_TYPE)
	    && !rightType.equals(BuiltinTypes.ERROR_TYPE))
	{
	    switch (node.getType())
	    {
	    // Codes 93 and 94 accept two BooleanType operands. types.VOID's descriptor is stored on
	    // the node, which must be a BinaryExpression, and VOID is returned. Every other pairing or
	    // node type is reported as invalid arguments.
	    case 93:
	    case 94:
		if (leftType instanceof BooleanType
		    && rightType instanceof BooleanType)
		{
		    Type operationType = types.VOID;

		    ((BinaryExpression) node)
			.setValue(operationType.getDescriptor());

		    return operationType;
		}
		break;
	    }
	    
	    // incompatible operands - cannot build the node
	    reportNodeError (node, "LIDOEXC_InvalidArguments");

	    return BuiltinTypes.ERROR_TYPE;
	}

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type checkLogicalOperands (TypedAstNode node,
				      TypedAstNode leftExpr,
				      TypedAstNode rightExpr)
    {
	Type leftType = leftExpr.getTypeDescriptor();
	Type rightType = rightExpr.getTypeDescriptor();

	if (!leftType.equals(BuiltinTypes.ERROR_TYPE)
	    && !rightType.equals(BuiltinTypes.ERROR_TYPE))
	{
	    switch (node.getType())
	    {
	    // Codes 30 and 31 follow the same rule as equality: two booleans give VOID, and anything
	    // else is an error.
	    case 30:
	    case 31:
		if (leftType instanceof BooleanType
		    && rightType instanceof BooleanType)
		{
		    Type operationType = types.VOID;
		    
		    ((BinaryExpression) node)
			.setValue(operationType.getDescriptor());

		    return operationType;
		}
		break;
	    }
	    
	    // incompatible operands - cannot build the node
	    reportNodeError (node, "LIDOEXC_InvalidArguments");

	    return BuiltinTypes.ERROR_TYPE;
	}

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type checkComparison (TypedAstNode node,
				 TypedAstNode leftExpr,
				 TypedAstNode rightExpr)
    {
	Type leftType = leftExpr.getTypeDescriptor();
	Type rightType = rightExpr.getTypeDescriptor();

	if (!leftType.equals(BuiltinTypes.ERROR_TYPE)
	    && !rightType.equals(BuiltinTypes.ERROR_TYPE))
	{
	    switch (node.getType())
	    {
	    // For codes 22 to 25, both operands must be sortable. The left one is checked first, so
	    // when both fail the message names the left type. Other codes skip this check and need
	    // only a common type.
	    case 22:
	    case 23:
	    case 24:
	    case 25:
		if (!leftType.isSortable ())
		{
		    throwError ("LIDOEXC_NotSortableType", node.getText(),
				leftType.getName(), new PointDescriptor(node));
		    return BuiltinTypes.ERROR_TYPE;
		}
		else if (!rightType.isSortable ())
		{
		    throwError ("LIDOEXC_NotSortableType", node.getText(),
				rightType.getName(), new PointDescriptor(node));
		    return BuiltinTypes.ERROR_TYPE;
		}
		break;
	    }

	    // The common type from promoteTypes is recorded on the node as its operand type, while the
	    // comparison itself returns types.VOID.
	    Type promotedType = promoteTypes (leftType, rightType);

	    if (promotedType != BuiltinTypes.ERROR_TYPE)
	    {
		Type operationType = types.VOID;

		((BinaryExpression) node)
		    .setValue(promotedType.getDescriptor());
		
		return operationType;
	    }
	    
	    // incompatible operands - cannot build the node
	    reportNodeError (node, "LIDOEXC_InvalidArguments");

	    return BuiltinTypes.ERROR_TYPE;
	}

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type checkArithmetic (TypedAstNode node,
				 TypedAstNode leftExpr,
				 TypedAstNode rightExpr)
    {
	Type leftType = leftExpr.getTypeDescriptor();
	Type rightType = rightExpr.getTypeDescriptor();

	if (!leftType.equals(BuiltinTypes.ERROR_TYPE)
	    && !rightType.equals(BuiltinTypes.ERROR_TYPE))
	{
	    Type promotedType = null;

	    // Numeric pairs are promoted. Code 26 additionally accepts two String operands and yields
	    // STRING, so String plus int under code 26 fails because both sides must be String. Unlike
	    // comparisons, the returned type is the promoted type itself.
	    if (types.isNumeric(leftType) && types.isNumeric(rightType))
		promotedType = promoteTypes (leftType, rightType);
	    else if (node.getType() == 26
		     && leftType.equals(types.STRING)
		     && rightType.equals(types.STRING))
		promotedType = types.STRING;

	    if (promotedType != null
		&& promotedType != BuiltinTypes.ERROR_TYPE)
	    {
		((BinaryExpression) node)
		    .setValue(promotedType.getDescriptor());
		
		return promotedType;
	    }
	    
	    // incompatible operands - cannot build the node
	    reportNodeError (node, "LIDOEXC_InvalidArguments");

	    return BuiltinTypes.ERROR_TYPE;
	}

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type promoteTypes (Type leftType, Type rightType)
    {
	// For numeric pairs, the first of left and right that is assignable to INT is returned
	// unchanged. Failing that, a side assignable to OBJECT_TYPE yields INT when the other side,
	// boxed, is integral, and otherwise yields that side. Otherwise both are boxed and
	// binaryPromote decides.
	if (types.isNumeric(leftType) && types.isNumeric(rightType))
	{
	    if (leftType.isAssignableTo (types.INT))
	    {
		return leftType;
	    }
	    else if (rightType.isAssignableTo (types.INT))
	    {
		return rightType;
	    }
	    else if (leftType.isAssignableTo (types.OBJECT_TYPE))
	    {
		if (rightType instanceof PrimitiveType)
		    rightType = ((PrimitiveType) rightType).box();

		if (rightType instanceof IntegralType)
		    return types.INT;

		return leftType;
	    }
	    else if (rightType.isAssignableTo (types.OBJECT_TYPE))
	    {
		if (leftType instanceof PrimitiveType)
		    leftType = ((PrimitiveType) leftType).box();

		if (leftType instanceof IntegralType)
		    return types.INT;

		return rightType;
	    }
	    else
	    {
		// try for binary promotion
		boolean hasPrimitive = false;

		if (leftType instanceof PrimitiveType)
		{
		    leftType = ((PrimitiveType) leftType).box();
		    hasPrimitive = true;
		}
		
		if (rightType instanceof PrimitiveType)
		{
		    rightType = ((PrimitiveType) rightType).box();
		    hasPrimitive = true;
		}

		if (leftType instanceof BoxedType
		    && rightType instanceof BoxedType)
		{
		    Type resultType
			= types.binaryPromote (leftType, rightType);

		    // The result is unboxed only when a primitive took part, so mixed primitive and boxed
		    // inputs give a primitive result while two boxed inputs stay boxed.
		    if (hasPrimitive && resultType instanceof BoxedType)
			resultType = ((BoxedType) resultType)
			    .unbox();

		    return resultType;
		}
	    }
	}
	else
	{
	    // For non-numeric pairs, the side the other assigns to becomes the common type, and
	    // unrelated types give ERROR_TYPE.
	    if (leftType.isAssignableTo (rightType))
		return rightType;
	    else if (rightType.isAssignableTo (leftType))
		return leftType;
	}

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type checkUnaryNumeric (TypedAstNode node,
				   TypedAstNode argExpr)
    {
	Type argType = argExpr.getTypeDescriptor();

	if (argType.equals(BuiltinTypes.ERROR_TYPE))
	    return BuiltinTypes.ERROR_TYPE;

	// A single operand follows promoteTypes' pattern. A type assignable to INT or OBJECT_TYPE is
	// kept. Otherwise it is boxed, passed through unaryPromote, and unboxed again if the input was
	// primitive.
	if (argType.isAssignableTo (types.INT))
	    return argType;
	else if (argType.isAssignableTo (types.OBJECT_TYPE))
	    return argType;
	else
	{
	    boolean isPrimitive = false;
	    
	    if (argType instanceof PrimitiveType)
	    {
		argType = ((PrimitiveType) argType)
		    .box();

		isPrimitive = true;
	    }

	    if (argType instanceof BoxedType)
	    {
		argType = types.unaryPromote (argType);

		if (isPrimitive && argType instanceof BoxedType)
		    argType = ((BoxedType) argType)
			.unbox();

		return argType;
	    }
	}

	// not an eligible type for numeric operations
	reportNodeError (node, "LIDOEXC_InvalidArguments");

	return BuiltinTypes.ERROR_TYPE;
    }

    public Type checkUnaryLogical (TypedAstNode node,
				   TypedAstNode argExpr)
    {
	Type argType = argExpr.getTypeDescriptor();

	if (argType.equals(BuiltinTypes.ERROR_TYPE))
	    return BuiltinTypes.ERROR_TYPE;

	switch (node.getType())
	{
	// Code 32 needs a BooleanType operand and code 33 a BitwiseType operand; the operand type is
	// returned unchanged, and any other code falls through to the error.
	case 32:
	    if (argType instanceof BooleanType)
		return argType;
	    break;
	case 33:
	    if (argType instanceof BitwiseType)
		return argType;
	    break;
	}

	// not an eligible type for this operator
	reportNodeError (node, "LIDOEXC_InvalidArguments");

	return BuiltinTypes.ERROR_TYPE;
    }

    public void assignClassType (TypedAstNode node)
    {
	// Only a missing descriptor is filled in, derived from the result class through typeForClass;
	// an untyped node must be an ExpressionNode for the cast.
	if (node.getTypeDescriptor() == null)
	{
	    Class subtreeClass = ((ExpressionNode) node).getResultClass();
	    node.setTypeDescriptor (types.typeForClass(subtreeClass));
	}
    }

    public void analyzeTree (TypedAstNode node, VariableChecker checker)
    {
	// The walk starts with no tentative name; only contains nodes supply one to their subtrees.
	analyzeTreeWithName (node, null, checker);
    }

    public void analyzeTreeWithName (TypedAstNode node, String tentName,
				     VariableChecker checker)
    {
	// tentName is the name of the variable bound by an enclosing contains. Variable references
	// beneath it are passed to addDependency together with that name.
	if (node == null)
	    return;

	switch (node.getType())
	{
	case 30:
	case 93:
	{
	    // the second operand is analyzed with its own checker,
	    // which is then merged into the current one
	    TypedAstNode firstNode = (TypedAstNode) node.getFirstChild();
	    TypedAstNode secondNode = (TypedAstNode) firstNode.getNextSibling();

	    // The copy is made before the first operand is analysed, so the second operand starts from
	    // the state at entry to this node, not from one already changed by the first.
	    VariableChecker secondChecker
		= new VariableChecker (checker);

	    analyzeTreeWithName (firstNode, tentName, checker);
	    analyzeTreeWithName (secondNode, tentName, secondChecker);

	    checker.mergeFrom (secondChecker);

	    break;
	}
	case 81:
	{
	    TypedAstNode firstNode = (TypedAstNode) node.getFirstChild();
	    TypedAstNode secondNode = (TypedAstNode) firstNode.getNextSibling();

	    // For a contains node from buildCollectionCall whose argument is a variable node of code
	    // 85, that variable is registered with no name. The collection target is then analysed
	    // with the variable's name as tentName, and finally the target is set as the variable's
	    // constraint. In emps.contains(e), variables inside emps are registered under e.
	    if (secondNode.getType() == 85)
	    {
		// a restriction over a collection
		checker.addDependency (secondNode, (String) null);
		analyzeTreeWithName (firstNode, secondNode.getText(), checker);
		checker.setConstraint (secondNode, firstNode);
	    }
	    else
		analyzeTreeWithName (firstNode, tentName, checker);

	    break;
	}
	case 85:
	    // At the top level tentName is null, so a variable outside any contains target is recorded
	    // with no name.
	    checker.addDependency (node, tentName);
	    break;
	default:
	    // Every other node passes the same tentName to each of its children, in order.
	    TypedAstNode child = (TypedAstNode) node.getFirstChild();

	    while (child != null)
	    {
		analyzeTreeWithName (child, tentName, checker);
		child = (TypedAstNode) child.getNextSibling();
	    }
	    break;
	}
    }
}
