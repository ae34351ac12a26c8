/*
 * Query tree constant holding a Double. The Double constructor passes token type 90, the name and
 * the value to Literal; the double constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class DoubleLiteral extends Literal
{
	public DoubleLiteral()
	{
		super();
	}

	public DoubleLiteral(Token t)
	{
		super(t);
	}

	public DoubleLiteral(Double value)
	{
		super(90, "DoubleLiteral", value);
	}

	public DoubleLiteral(double d)
	{
		this(new Double(d));
	}

	public double getDouble()
	{
		// don't want to check. cast will throw.
		return ((Double) value2).doubleValue();
	}

	/**
	 * Repeated here so visitLiteral is resolved against this subclass's type rather than
	 * Literal's.
	 */
	public void setTypeDescriptor(NodeVisitor visitor)
	{
		visitor.visitLiteral(this);
	}

	public Object acceptWithArgs(NodeVisitor visitor, Object[] args)
	{
		return visitor.evalLiteral(this, args);
	}
}
