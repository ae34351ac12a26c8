/*
 * Query tree constant holding a Boolean. The Boolean constructor hands token type 89, the name and
 * the value to Literal; the primitive constructor boxes its argument first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class BooleanLiteral extends Literal
{
	public BooleanLiteral()
	{
		super();
	}

	public BooleanLiteral(Token t)
	{
		super(t);
	}

	public BooleanLiteral(Boolean value)
	{
		super(89, "BooleanLiteral", value);
	}

	public BooleanLiteral(boolean b)
	{
		this(new Boolean(b));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on booleanValue.
	 */
	public boolean getBoolean()
	{
		// don't bother checking. cast throws if wrong.
		return ((Boolean) value2).booleanValue();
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
