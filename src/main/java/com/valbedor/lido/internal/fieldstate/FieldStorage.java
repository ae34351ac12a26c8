/*
 * Holds the last value given for each of ten value kinds, so anything passed in through the write
 * methods or put can be read back through the read methods. The write methods and put share the
 * same fields, so a put followed by the matching read returns the put value. isTracked always
 * answers true and endTracking does nothing, so prepare always reports the instance as followed.
 * No synchronization guards the fields, so sharing one instance across threads gives no visibility
 * guarantee.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.state.ManagedStateManager;

import javax.jdo.spi.PersistenceCapable;

/**
 * Keeps one slot per type, not per field, and ignores fieldNumber. For example, writeInt(x, 1, 5)
 * then writeInt(x, 2, 7) makes readInt(x, 1) return 7. Reads before any write give Java defaults,
 * and readObject ignores defaultValue.
 */
public class FieldStorage implements FieldReader, FieldWriteListener
{
	/**
	 * Each slot is overwritten by both its write method and its put overload; the instance and
	 * fieldNumber arguments never reach any slot.
	 */
	private boolean boolField;
	private byte byteField;
	private char charField;
	private short shortField;
	private int intField;
	private long longField;
	private float floatField;
	private double doubleField;
	/**
	 * Strings have their own slot, so a value given to writeString is not seen by readObject, and
	 * a String given to writeObject is not seen by readString.
	 */
	private String stringField;
	private Object objectField;

	public boolean readBoolean(Object object, int fieldNumber)
	{
		return boolField;
	}

	public char readChar(Object object, int fieldNumber)
	{
		return charField;
	}

	public byte readByte(Object object, int fieldNumber)
	{
		return byteField;
	}

	public short readShort(Object object, int fieldNumber)
	{
		return shortField;
	}

	public int readInt(Object object, int fieldNumber)
	{
		return intField;
	}

	public long readLong(Object object, int fieldNumber)
	{
		return longField;
	}

	public float readFloat(Object object, int fieldNumber)
	{
		return floatField;
	}

	public double readDouble(Object object, int fieldNumber)
	{
		return doubleField;
	}

	public String readString(Object object, int fieldNumber)
	{
		return stringField;
	}

	public Object readObject(Object object, int fieldNumber, Object defaultValue)
	{
		return objectField;
	}

	public void writeBoolean(PersistenceCapable instance, int fieldNumber, boolean value)
	{
		boolField = value;
	}

	public void writeByte(PersistenceCapable instance, int fieldNumber, byte value)
	{
		byteField = value;
	}

	public void writeChar(PersistenceCapable instance, int fieldNumber, char value)
	{
		charField = value;
	}

	public void writeShort(PersistenceCapable instance, int fieldNumber, short value)
	{
		shortField = value;
	}

	public void writeInt(PersistenceCapable instance, int fieldNumber, int value)
	{
		intField = value;
	}

	public void writeLong(PersistenceCapable instance, int fieldNumber, long value)
	{
		longField = value;
	}

	public void writeFloat(PersistenceCapable instance, int fieldNumber, float value)
	{
		floatField = value;
	}

	public void writeDouble(PersistenceCapable instance, int fieldNumber, double value)
	{
		doubleField = value;
	}

	public void writeString(PersistenceCapable instance, int fieldNumber, String value)
	{
		stringField = value;
	}

	/**
	 * Unlike the Object form of put, this drops the previous value without returning it.
	 */
	public void writeObject(PersistenceCapable instance, int fieldNumber, Object value)
	{
		objectField = value;
	}

	/**
	 * Nothing is held per instance, so there is nothing to release.
	 */
	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
	}

	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		return true;
	}

	/**
	 * put stores a value in its slot, as the matching write method does; StateManagerImpl parks
	 * the value of a field setter here. The Object form returns the value the slot held before.
	 */
	public void put(Object instance, int fieldNumber, boolean value)
	{
		boolField = value;
	}

	public void put(Object instance, int fieldNumber, char value)
	{
		charField = value;
	}

	public void put(Object instance, int fieldNumber, byte value)
	{
		byteField = value;
	}

	public void put(Object instance, int fieldNumber, short value)
	{
		shortField = value;
	}

	/**
	 * A boxed Integer argument resolves to the Object overload, because Java tries overloads
	 * without boxing first. It then lands in objectField, and readInt does not see it.
	 */
	public void put(Object instance, int fieldNumber, int value)
	{
		intField = value;
	}

	public void put(Object instance, int fieldNumber, long value)
	{
		longField = value;
	}

	public void put(Object instance, int fieldNumber, float value)
	{
		floatField = value;
	}

	public void put(Object instance, int fieldNumber, double value)
	{
		doubleField = value;
	}

	/**
	 * A String argument picks this overload over the Object one, so nothing is returned and
	 * objectField is left as it was.
	 */
	public void put(Object instance, int fieldNumber, String value)
	{
		stringField = value;
	}

	/**
	 * For example, on fresh storage put(x, 1, "a") returns null, and put(x, 2, "b") then returns
	 * "a" even though the field numbers differ.
	 */
	public Object put(Object instance, int fieldNumber, Object value)
	{
		Object previous = objectField;
		objectField = value;
		return previous;
	}
}
