package com.valbedor.lido.internal.query.tree;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.types.Type;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Abstract base AST node for the operators with two operands: the left operand is the first
 * child and the right operand the second.
 */
@SuppressWarnings("serial")
public abstract class BinaryExpression extends ExpressionNode {

	/**
	 * The wrapper class the two operands promote to, or null when either operand is not numeric
	 * or its class is unknown. Plus, Minus and Times take it as their result class.
	 */
	protected Class numericClass = null;

	/** The same promotion, taken by Divide as its result class. */
	protected Class numericResultClass = null;

	public BinaryExpression() {
	}

	public BinaryExpression(int type, String text, Class resultClass,
			ExpressionNode left, ExpressionNode right) {
		super(type, text, resultClass);
		numericClass = promote(left, right);
		numericResultClass = numericClass;
		setChildren(new ExpressionNode[] { left, right });
	}

	public ExpressionNode getLeft() {
		ExpressionNode[] operands = getChildren();
		return (operands != null && operands.length > 0) ? operands[0] : null;
	}

	public ExpressionNode getRight() {
		ExpressionNode[] operands = getChildren();
		return (operands != null && operands.length > 1) ? operands[1] : null;
	}

	/**
	 * The type the operands are compared or computed in: the left operand's type.
	 */
	public Type getOperandType() {
		TypedAstNode left = (TypedAstNode) getFirstChild();
		return (left != null) ? left.getTypeDescriptor() : null;
	}

	private static Class promote(ExpressionNode left, ExpressionNode right) {
		if (left == null || right == null) {
			return null;
		}
		Class l = wrapper(left.getResultClass());
		Class r = wrapper(right.getResultClass());
		if (l == null || r == null || !Number.class.isAssignableFrom(l) || !Number.class.isAssignableFrom(r)) {
			return null;
		}
		if (l == BigDecimal.class || r == BigDecimal.class) {
			return BigDecimal.class;
		}
		boolean floating = l == Double.class || r == Double.class || l == Float.class || r == Float.class;
		if (l == BigInteger.class || r == BigInteger.class) {
			return floating ? BigDecimal.class : BigInteger.class;
		}
		if (l == Double.class || r == Double.class) {
			return Double.class;
		}
		if (floating) {
			return Float.class;
		}
		if (l == Long.class || r == Long.class) {
			return Long.class;
		}
		return Integer.class;
	}

	private static Class wrapper(Class c) {
		return (c == null) ? null : QueryCompilation.toWrapperClass(c);
	}
}
