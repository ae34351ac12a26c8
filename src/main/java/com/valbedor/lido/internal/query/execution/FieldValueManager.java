/*
 * Acts as a single-slot field store for query execution: each write method boxes its argument into
 * one shared value, and each read method casts that same value back, ignoring the owner and field
 * number. A read therefore returns whatever the last write or setValue stored, whichever field it
 * came from. Tracking is trivial: isTracked reports true for any pair, and endTracking and
 * onAttach do nothing.
 */
package com.valbedor.lido.internal.query.execution;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.fieldstate.FieldReader;
import com.valbedor.lido.internal.fieldstate.FieldWriteListener;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.util.BoxingUtil;

import javax.jdo.spi.PersistenceCapable;

public class FieldValueManager implements FieldWriteListener, FieldReader
{
	/**
	 * The one slot shared by every read and write; each write replaces it, so only the most recent
	 * value survives.
	 */
	private Object value;

	/**
	 * Answers true for any state manager and instance, so every field access is routed through
	 * this object.
	 */
	public boolean isTracked(ManagedStateManager sm, PersistenceCapable pc)
	{
		return true;
	}

	public void endTracking(ManagedStateManager sm, PersistenceCapable pc)
	{
		// keeps track of nothing
	}

	public void onAttach(BasePersistenceManager pm)
	{
		
	}

	public boolean readBoolean(Object owner, int fieldNumber)
	{
		// The cast throws ClassCastException if the slot holds another type, e.g. an Integer left
		// by writeInt.
		return BoxingUtil.unbox((Boolean)value);
	}

	public char readChar(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Character)value);
	}

	public byte readByte(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Byte)value);
	}

	public short readShort(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Short)value);
	}

	public int readInt(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Integer)value);
	}

	public long readLong(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Long)value);
	}

	public float readFloat(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Float)value);
	}

	public double readDouble(Object owner, int fieldNumber)
	{
		return BoxingUtil.unbox((Double)value);
	}

	public String readString(Object owner, int fieldNumber)
	{
		return (String)value;
	}

	public Object readObject(Object owner, int fieldNumber, Object currentValue)
	{
		return value;
	}

	public void writeBoolean(PersistenceCapable pc, int fieldIndex, boolean newValue)
	{
		// Stores the shared Boolean constants instead of creating a new Boolean each time.
		value = (newValue)? Boolean.TRUE : Boolean.FALSE;
	}

	public void writeChar(PersistenceCapable pc, int fieldIndex, char newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeByte(PersistenceCapable pc, int fieldIndex, byte newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeShort(PersistenceCapable pc, int fieldIndex, short newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeInt(PersistenceCapable pc, int fieldIndex, int newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeLong(PersistenceCapable pc, int fieldIndex, long newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeFloat(PersistenceCapable pc, int fieldIndex, float newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeDouble(PersistenceCapable pc, int fieldIndex, double newValue)
	{
		value = BoxingUtil.box(newValue);
	}

	public void writeString(PersistenceCapable pc, int fieldIndex, String newValue)
	{
		value = newValue;
	}

	public void writeObject(PersistenceCapable pc, int fieldIndex, Object newValue)
	{
		value = newValue;
	}
	
	/**
	 * Gives direct access to the slot, bypassing the typed casts of the read methods.
	 */
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object newValue)
	{
		value = newValue;
	}

}
