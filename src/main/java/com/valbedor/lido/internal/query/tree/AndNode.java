/*
 * Represents a conditional-and in a query tree with a Boolean result. Each accept method hands
 * this node to the matching NodeVisitor overload, so the visitor decides how the two operands
 * combine.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a conditional and operator in a query.
 * 
 */
@SuppressWarnings("serial")
public final class AndNode extends BinaryExpression {

	public AndNode() 
	{}

	
    /**
     * Builds the node from a parser token, copying its type, text, line and column; the result
     * class stays null.
     */
    public AndNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

	public AndNode(ExpressionNode leftNode, ExpressionNode rightNode) 
	{
		super(31, "ConditionalAnd",  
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
