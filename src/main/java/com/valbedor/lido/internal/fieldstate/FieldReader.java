/*
 * Typed read access to one field of an object, addressed by its field number, on top of the
 * isTracked and endTracking pair from FieldInterceptor. ArrayFieldAccess reads from an array and
 * DefaultFieldReader returns type defaults; both ignore the default argument of readObject.
 */
package com.valbedor.lido.internal.fieldstate;

public interface FieldReader extends FieldInterceptor
{
	boolean readBoolean(Object object, int fieldNumber);

	char readChar(Object object, int fieldNumber);

	byte readByte(Object object, int fieldNumber);

	short readShort(Object object, int fieldNumber);

	int readInt(Object object, int fieldNumber);

	long readLong(Object object, int fieldNumber);

	float readFloat(Object object, int fieldNumber);

	double readDouble(Object object, int fieldNumber);

	String readString(Object object, int fieldNumber);

	Object readObject(Object object, int fieldNumber, Object defaultValue);
}
