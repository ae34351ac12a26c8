/*
 * Query tree constant holding a Character. The Character constructor passes token type 90, the
 * name and the value to Literal; the char constructor boxes first.
 */
package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

public final class CharLiteral extends Literal
{
	public CharLiteral()
	{
		super();
	}

	public CharLiteral(Token t)
	{
		super(t);
	}

	public CharLiteral(Character value)
	{
		super(90, "CharLiteral", value);
	}

	public CharLiteral(char c)
	{
		this(new Character(c));
	}

	/**
	 * A null value2 passes the cast and then throws NullPointerException on charValue.
	 */
	public char getChar()
	{
		// don't bother. cast will throw if wrong.
		return ((Character) value2).charValue();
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
