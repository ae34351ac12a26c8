/*
 * Represents a conditional-or with a Boolean result. The node holds only its two operands and
 * leaves combining them to the NodeVisitor overload that each accept method selects.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a conditional or operator in a query.
 * 
 */
@SuppressWarnings("serial")
public final class OrNode extends BinaryExpression {

	public OrNode()
	{}

    /**
     * Copies the parser token's type, text and position only, leaving the result class null.
     */
    public OrNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

	public OrNode(ExpressionNode leftNode, ExpressionNode rightNode) 
	{
	    super(30, "ConditionalOr", 
	        Boolean.class, 
	        leftNode, rightNode);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
		return visitor.visitWithArgs(this, args);
	}

	@Override
	public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) {
		return visitor.visitCondition(this, object1, balance);
	}

}
