/*
 * Query tree constant holding a Long. The Long constructor passes token type 90, the name and the
 * value to Literal; the long constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class LongLiteral extends Literal
{
	public LongLiteral()
	{
		super();
	}

	public LongLiteral(Token t)
	{
		super(t);
	}

	public LongLiteral(Long value)
	{
		super(90, "LongLiteral", value);
	}
	
	public LongLiteral(long n)
	{
		this (new Long(n));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on longValue.
	 */
	public long getLong()
	{
		// not checking. cast will throw!
		return ((Long) value2).longValue();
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
