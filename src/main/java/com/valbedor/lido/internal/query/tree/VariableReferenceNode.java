/*
 * Refers to a query variable as a function call. The callee is a fresh IdentifierNode typed with
 * the variable's class, and the function name is the variable name.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a reference by name to a query variable.
 * 
 */
@SuppressWarnings("serial")
public final class VariableReferenceNode extends FunctionCallNode {

    public VariableReferenceNode() {
    }

    public VariableReferenceNode(Token status) { 
        super();
        initialize(status);
    }

    public VariableReferenceNode(Class resultClass, String varName)
	{
		super(79, varName, null);
		// A new callee node is built on each call, so it has no parent and setChildren accepts it;
		// resultClass must be non-null.
		this.initFunction(new IdentifierNode(40, 
		    resultClass.getName(), resultClass), varName);
	}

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

}
