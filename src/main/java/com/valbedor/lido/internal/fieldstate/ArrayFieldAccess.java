/*
 * Serves field reads from an array of boxed values indexed by field number, with a BitSet saying
 * which fields count as loaded. Typed reads unbox the slot directly, readObject expands
 * SerializedValue slots, and setValue and getValue work on slots without touching the loaded
 * flags. OptimisticVerifier casts its before image to this class and reads stored values through
 * it.
 */
package com.valbedor.lido.internal.fieldstate;

import java.util.BitSet;

import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class ArrayFieldAccess implements FieldReader
{
	private Object[]            values;
	private BitSet              loadedFlags;
	private int                 mode;
	private ManagedStateManager owner;

	public ArrayFieldAccess(Object values[], BitSet loadedFlags, int mode, ManagedStateManager owner)
	{
		this.values = values;
		this.loadedFlags = loadedFlags;
		this.mode = mode;
		this.owner = owner;
	}

	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		return true;
	}

	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
	}

	public boolean readBoolean(Object object, int fieldNumber)
	{
		// Each typed read expects the slot to hold the matching box type; a null or differently
		// typed slot ends in NullPointerException or ClassCastException.
		return (Boolean)values[fieldNumber];
	}

	public char readChar(Object object, int fieldNumber)
	{
		return (Character)values[fieldNumber];
	}

	public byte readByte(Object object, int fieldNumber)
	{
		return (Byte)values[fieldNumber];
	}

	public short readShort(Object object, int fieldNumber)
	{
		return (Short)values[fieldNumber];
	}

	public int readInt(Object object, int fieldNumber)
	{
		return (Integer)values[fieldNumber];
	}

	public long readLong(Object object, int fieldNumber)
	{
		return (Long)values[fieldNumber];
	}

	public float readFloat(Object object, int fieldNumber)
	{
		return (Float)values[fieldNumber];
	}

	public double readDouble(Object object, int fieldNumber)
	{
		return (Double)values[fieldNumber];
	}

	public String readString(Object object, int fieldNumber)
	{
		return (String)values[fieldNumber];
	}

	public Object readObject(Object object, int fieldNumber, Object defaultValue)
	{
		// The object and defaultValue arguments are not used; a SerializedValue slot is
		// deserialized anew on every call, and the stored bytes stay in the array.
		Object result = values[fieldNumber];
		if (result != null && result instanceof SerializedValue)
		{
			result = ((SerializedValue)result).deserialize();
		}
		return result;
	}

	public void setValue(int fieldNumber, Object value)
	{
		values[fieldNumber] = value;
	}

	public Object getValue(int fieldNumber)
	{
		return values[fieldNumber];
	}

	public boolean isFieldLoaded(int fieldNumber)
	{
		// When mode equals 3, every field counts as loaded, whatever loadedFlags holds; otherwise
		// the field's bit decides.
		return loadedFlags.get(fieldNumber) || mode == 3;
	}
}
