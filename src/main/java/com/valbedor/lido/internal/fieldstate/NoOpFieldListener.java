/*
 * A FieldWriteListener with no effect: every write callback and endTracking has an empty body.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.state.ManagedStateManager;

import javax.jdo.spi.PersistenceCapable;

public class NoOpFieldListener implements FieldWriteListener
{
	public void writeBoolean(PersistenceCapable instance, int fieldNumber, boolean value)
	{
	}

	public void writeChar(PersistenceCapable instance, int fieldNumber, char value)
	{
	}

	public void writeByte(PersistenceCapable instance, int fieldNumber, byte value)
	{
	}

	public void writeShort(PersistenceCapable instance, int fieldNumber, short value)
	{
	}

	public void writeInt(PersistenceCapable instance, int fieldNumber, int value)
	{
	}

	public void writeLong(PersistenceCapable instance, int fieldNumber, long value)
	{
	}

	public void writeFloat(PersistenceCapable instance, int fieldNumber, float value)
	{
	}

	public void writeDouble(PersistenceCapable instance, int fieldNumber, double value)
	{
	}

	public void writeString(PersistenceCapable instance, int fieldNumber, String value)
	{
	}

	public void writeObject(PersistenceCapable instance, int fieldNumber, Object value)
	{
	}

	/**
	 * Unlike DefaultFieldReader and ArrayFieldAccess, this answers false, and
	 * FieldInterceptor.prepare passes that same false on, so a caller asking through either method
	 * is told this listener does not take part.
	 */
	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		return false;
	}

	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
	}
}
