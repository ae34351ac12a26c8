/*
 * Callbacks told of a write to one field of a PersistenceCapable instance, one per value type,
 * each given the instance, the field number and the new value. Through FieldInterceptor, a
 * listener also answers isTracked; NoOpFieldListener ignores every write, while OptimisticVerifier
 * checks each one against stored data.
 */
package com.valbedor.lido.internal.fieldstate;

import javax.jdo.spi.PersistenceCapable;

public interface FieldWriteListener extends FieldInterceptor
{
	void writeObject(PersistenceCapable instance, int fieldNumber, Object value);
	void writeString(PersistenceCapable instance, int fieldNumber, String value);
	void writeBoolean(PersistenceCapable instance, int fieldNumber, boolean value);
	void writeByte(PersistenceCapable instance, int fieldNumber, byte value);
	void writeChar(PersistenceCapable instance, int fieldNumber, char value);
	void writeShort(PersistenceCapable instance, int fieldNumber, short value);
	void writeInt(PersistenceCapable instance, int fieldNumber, int value);
	void writeLong(PersistenceCapable instance, int fieldNumber, long value);
	void writeFloat(PersistenceCapable instance, int fieldNumber, float value);
	void writeDouble(PersistenceCapable instance, int fieldNumber, double value);
}
