/*
 * Wraps one value fixed at construction, with only a getter to read it.
 */
package com.valbedor.lido.internal.fieldstate;

public class ValueHolder
{
	private Object value;

	public ValueHolder(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
