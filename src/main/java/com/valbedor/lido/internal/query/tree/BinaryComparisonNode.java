package com.valbedor.lido.internal.query.tree;

/**
 * Abstract base AST node for binary comparison operators in a query. 
 * 
 */
@SuppressWarnings("serial")
public abstract class BinaryComparisonNode extends BinaryExpression {

	public BinaryComparisonNode() {
	}

	/**
	 * Subclasses pass their own node type and text, with Boolean as the result class.
	 */
	public BinaryComparisonNode(int type, String value, Class resultClass, 
			ExpressionNode leftNode, ExpressionNode rightNode) {
		super(type, value, resultClass, leftNode, rightNode);
	}


}
