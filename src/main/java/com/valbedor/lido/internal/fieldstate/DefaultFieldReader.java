/*
 * A FieldReader for fields with nothing to read: every typed read ignores its arguments and
 * returns the Java default of its type (false, zero or null). isTracked returns true and
 * endTracking does nothing.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.state.ManagedStateManager;

import javax.jdo.spi.PersistenceCapable;

public class DefaultFieldReader implements FieldReader
{
	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		return true;
	}

	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
	}

	public boolean readBoolean(Object object, int fieldNumber)
	{
		return false;
	}

	public char readChar(Object object, int fieldNumber)
	{
		return 0;
	}

	public byte readByte(Object object, int fieldNumber)
	{
		return 0;
	}

	public short readShort(Object object, int fieldNumber)
	{
		return 0;
	}

	public int readInt(Object object, int fieldNumber)
	{
		return 0;
	}

	public long readLong(Object object, int fieldNumber)
	{
		return 0;
	}

	public float readFloat(Object object, int fieldNumber)
	{
		return 0.0f;
	}

	public double readDouble(Object object, int fieldNumber)
	{
		return 0.0d;
	}

	public String readString(Object object, int fieldNumber)
	{
		return null;
	}

	/**
	 * defaultValue is ignored as well, so the result is null even when the caller supplies a
	 * default.
	 */
	public Object readObject(Object object, int fieldNumber, Object defaultValue)
	{
		return null;
	}
}
