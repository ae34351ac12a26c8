/*
 * Represents unary plus. Its result class is copied from the operand, which becomes the only child
 * and so must not already have a parent.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a unary plus ('+') operator in a query.
 * 
 */
@SuppressWarnings("serial")
public final class UnaryPlusNode extends UnaryNode
{

	public UnaryPlusNode()
	{}

    /**
     * The token constructor leaves the operand and the result class unset.
     */
    public UnaryPlusNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

    public UnaryPlusNode(ExpressionNode operand) 
	{
		super(75, "UnaryPlus", operand);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
		return visitor.visitWithArgs(this, args);
	}

}
