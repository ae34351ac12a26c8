package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * Takes the before-image of an instance: the values the instance provides are kept in an array
 * indexed by field number, and endTracking hands them to the state manager as an
 * ArrayFieldAccess. A full image replaces the state manager's before-image; a partial one only
 * adds the fields it holds (setFetchDepth).
 * <p>
 * Only a write listener: a FieldReader too would make StateManagerImpl.fetchFieldArray ambiguous.
 */
public class LoadContext implements FieldWriteListener
{
	private BasePersistenceManager manager;
	private int fieldCount;
	private boolean partial;
	private Object[] values;
	private BitSet loaded;

	public LoadContext(BasePersistenceManager manager, int fieldCount, boolean partial)
	{
		this.manager = manager;
		this.fieldCount = fieldCount;
		this.partial = partial;
	}

	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		values = new Object[fieldCount];
		loaded = new BitSet(fieldCount);
		return true;
	}

	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		ArrayFieldAccess image = new ArrayFieldAccess(values, loaded, stateManager.getFlags(), stateManager);
		if (partial)
		{
			for (int i = loaded.nextSetBit(0); i >= 0; i = loaded.nextSetBit(i + 1))
			{
				stateManager.setFetchDepth(image, i);
			}
		}
		else
		{
			stateManager.setFetchPlan(image);
		}
	}

	private void keep(int fieldNumber, Object value)
	{
		values[fieldNumber] = value;
		loaded.set(fieldNumber);
	}

	/**
	 * Persistent objects and immutable values are kept as they are. A tracked wrapper is kept as
	 * its toVector() copy, the plain collection of its base class (the list wrappers support no
	 * clone). Other collections and maps are kept as a shallow copy of the same class, so their
	 * elements stay the same instances. Other serializable values are kept as their serialized
	 * bytes, so later changes to the object do not reach the image.
	 */
	private Object copyOf(Object value)
	{
		if (value == null || value instanceof PersistenceCapable || value instanceof String
			|| value instanceof Number || value instanceof Boolean || value instanceof Character
			|| value instanceof Locale)
		{
			return value;
		}
		if (value instanceof Wrapper)
		{
			return ((Wrapper) value).toVector();
		}
		if (value instanceof Collection || value instanceof Map)
		{
			try
			{
				return value.getClass().getMethod("clone", new Class[0]).invoke(value, new Object[0]);
			}
			catch (Exception e)
			{
				return value;
			}
		}
		if (value instanceof Serializable)
		{
			return new SerializedValue(value);
		}
		return value;
	}

	public void writeObject(PersistenceCapable instance, int fieldNumber, Object value)
	{
		keep(fieldNumber, copyOf(value));
	}

	public void writeString(PersistenceCapable instance, int fieldNumber, String value)
	{
		keep(fieldNumber, value);
	}

	public void writeBoolean(PersistenceCapable instance, int fieldNumber, boolean value)
	{
		keep(fieldNumber, Boolean.valueOf(value));
	}

	public void writeByte(PersistenceCapable instance, int fieldNumber, byte value)
	{
		keep(fieldNumber, Byte.valueOf(value));
	}

	public void writeChar(PersistenceCapable instance, int fieldNumber, char value)
	{
		keep(fieldNumber, Character.valueOf(value));
	}

	public void writeShort(PersistenceCapable instance, int fieldNumber, short value)
	{
		keep(fieldNumber, Short.valueOf(value));
	}

	public void writeInt(PersistenceCapable instance, int fieldNumber, int value)
	{
		keep(fieldNumber, Integer.valueOf(value));
	}

	public void writeLong(PersistenceCapable instance, int fieldNumber, long value)
	{
		keep(fieldNumber, Long.valueOf(value));
	}

	public void writeFloat(PersistenceCapable instance, int fieldNumber, float value)
	{
		keep(fieldNumber, Float.valueOf(value));
	}

	public void writeDouble(PersistenceCapable instance, int fieldNumber, double value)
	{
		keep(fieldNumber, Double.valueOf(value));
	}
}
