package com.valbedor.lido.internal.query.tree;

/**
 * Abstract base AST node for all nodes corresponding to unary predicates in a query.
 * 
 */
@SuppressWarnings("serial")
public abstract class UnaryPredicateNode extends ExpressionNode {

	public UnaryPredicateNode() {
	}

	public abstract boolean isNegated();

	/**
	 * The operand must be non-null and have no parent; the result class is copied from it.
	 */
	public UnaryPredicateNode(int type, String value, ExpressionNode operand) {
		super(type, value, operand.getResultClass());
		setChildren(new ExpressionNode[]{operand});
	}

	public ExpressionNode getOperand()
	{
        ensureChildArray();
	    if (children != null && children.length >= 1) {
	        return children[0];
	    }
	    return null;
	}
}
