/*
 * Query tree constant holding a Byte. The Byte constructor passes token type 90, the name and the
 * value to Literal; the byte constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class ByteLiteral extends Literal
{
	public ByteLiteral()
	{
		super();
	}

	public ByteLiteral(Token t)
	{
		super(t);
	}

	public ByteLiteral(Byte value)
	{
		super(90, "ByteLiteral", value);
	}
	
	public ByteLiteral(byte b)
	{
		this (new Byte(b));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on byteValue.
	 */
	public byte getByte()
	{
		// don't bother checking. cast throws if bad.
		return ((Byte) value2).byteValue();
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
