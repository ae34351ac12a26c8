/*
 * Represents a greater-than-or-equals comparison with a Boolean result. accept, acceptWithArgs and
 * acceptCondition each pass this node to the visitor's matching overload, and acceptCondition
 * forwards the candidate object and balance unchanged.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a binary {@literal >=} (greater than or equals) operator in a query.
 * 
 */
@SuppressWarnings("serial")
public final class GreaterThanEqualsNode extends BinaryComparisonNode {

	public GreaterThanEqualsNode() 
	{}

    /**
     * Copies the parser token's type, text and source position; the result class and operands are
     * not set here.
     */
    public GreaterThanEqualsNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

	public GreaterThanEqualsNode(ExpressionNode leftNode, ExpressionNode rightNode) 
	{
		super(22, "GreaterThanEquals", 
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
