/*
 * Query tree constant holding a Float. The Float constructor passes token type 90, the name and
 * the value to Literal; the float constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class FloatLiteral extends Literal
{
	public FloatLiteral()
	{
		super();
	}

	public FloatLiteral(Token t)
	{
		super(t);
	}

	public FloatLiteral(Float value)
	{
		super(90, "FloatLiteral", value);
	}

	public FloatLiteral(float f)
	{
		this (new Float(f));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on floatValue.
	 */
	public float getFloat()
	{
		// don't special case. cast will throw.
		return ((Float) value2).floatValue();
	}

	public void setTypeDescriptor(NodeVisitor visitor)
	{
		visitor.visitLiteral(this);
	}

	public Object acceptWithArgs(NodeVisitor visitor, Object[] args)
	{
		return visitor.evalLiteral(this, args);
	}
}
