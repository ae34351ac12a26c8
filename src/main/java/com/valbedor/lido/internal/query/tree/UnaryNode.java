package com.valbedor.lido.internal.query.tree;

/**
 * Abstract base AST node for all nodes corresponding to unary operators (such as ! + -) in a query.
 * 
 */
@SuppressWarnings("serial")
public abstract class UnaryNode extends ExpressionNode {

	public UnaryNode() {
	}

	/**
	 * The operand must be non-null, since its result class is read first, and must have no parent
	 * or setChildren throws.
	 */
	UnaryNode(int type, String value, ExpressionNode operand) {
		super(type, value, operand.getResultClass());
		setChildren(new ExpressionNode[]{operand});
	}

	/**
	 * Null when the node has no child.
	 */
	public ExpressionNode getOperand() {
        ensureChildArray();
	    if (children != null && children.length >= 1) {
	        return children[0];
	    }
	    return null;
	}


}
