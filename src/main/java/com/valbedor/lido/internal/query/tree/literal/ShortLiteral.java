/*
 * Query tree constant holding a Short. The Short constructor passes token type 90, the name and
 * the value to Literal; the short constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class ShortLiteral extends Literal
{
	public ShortLiteral()
	{
		super();
	}

	public ShortLiteral(Token t)
	{
		super(t);
	}

	public ShortLiteral(Short value)
	{
		super(90, "ShortLiteral", value);
	}
	
	public ShortLiteral(short s)
	{
		this(new Short(s));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on shortValue.
	 */
	public short getShort()
	{
		// don't bother. cast will throw if wrong.
		return ((Short) value2).shortValue();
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
