/*
 * Models a function applied to a callee expression, which is held as the node's single child.
 * evaluate first evaluates the callee path against the candidate object. It then looks up the
 * named function on the callee's ClassType and applies it to that value. The lookup is done once
 * and cached in a transient field.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.types.ClassType;
import com.valbedor.lido.internal.query.types.EvaluableFunction;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a function call in a query.
 * 
 */
@SuppressWarnings("serial")
public class FunctionCallNode extends IdentifierNode {

    protected String functionName;

    protected transient EvaluableFunction resolvedFunction;

    public FunctionCallNode() {
    }

    public FunctionCallNode(Token status) {
        super();
        initialize(status);
    }

    public FunctionCallNode(int type, String value, Class resultClass) {
        super(type, value, resultClass);
    }

    public FunctionCallNode(ExpressionNode callee, String functionName) {
        // The callee becomes the only child, so it must not already have a parent.
        super(78, functionName, null);
        initFunction(callee, functionName);
    }

    public String getIdentifier() {
        return functionName;
    }

    /**
     * @param functionName the functionName to set
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    protected void initFunction(ExpressionNode callee, String functionName) {
        setChildren(new ExpressionNode[] { callee });
        this.functionName = functionName;
    }

    public ExpressionNode getFirstArgument() {
        ensureChildArray();
        // Returns null when there are no children, for example on a node made by the no-argument
        // constructor.
        if (children != null && children.length >= 1) {
            return children[0];
        }
        return null;
    }

    private Object invokeFunction(BasePersistenceManager pm, Object callee) {
        EvaluableFunction function = resolveFunction();
        return function.evaluate(pm, callee);
    }

    public Object evaluate(BasePersistenceManager pm, Object o) {
        // The first AST child must be a PathNode, otherwise the cast fails.
        PathNode callee = (PathNode) getFirstChild();
        Object result = callee.evaluate(pm, o);
        return invokeFunction(pm, result);
    }

    public boolean isCacheable() {
        return cacheable;
    }

    private boolean cacheable;

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
        return visitor.visitWithArgs(this, args);
    }

    /** Resolves, once, the function named by this node on the type of its first argument. */
    protected EvaluableFunction resolveFunction() {
        // The cache is transient, so the function is looked up again after deserialization. If the
        // first argument has no type descriptor, null is returned and nothing is cached.
        if (resolvedFunction == null) {
            ClassType calleeType = (ClassType) getFirstArgument().getTypeDescriptor();
            if (calleeType != null) {
                resolvedFunction = calleeType.getFunction(functionName);
            }
        }
        return resolvedFunction;
    }

}
