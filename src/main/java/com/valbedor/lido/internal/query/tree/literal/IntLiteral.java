/*
 * Query tree constant holding an Integer. The Integer constructor passes token type 90, the name
 * and the value to Literal; the int constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class IntLiteral extends Literal
{
	public IntLiteral()
	{
		super();
	}

	public IntLiteral(Token t)
	{
		super(t);
	}

	public IntLiteral(Integer value)
	{
		super(90, "IntLiteral", value);
	}
	
	public IntLiteral(int n)
	{
		this(new Integer(n));
	}

	/**
	 * Casts value2 without checking: any other type throws ClassCastException, and null throws
	 * NullPointerException.
	 */
	public int getInt()
	{
		return ((Integer) value2).intValue();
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
