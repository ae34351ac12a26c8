/*
 * The constructor serializes the value once into a byte array, and deserialize rebuilds an object
 * from those bytes on each call. Both directions wrap any failure, such as a value that is not
 * Serializable, in LidoException.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.api.exception.LidoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds a value as its Java-serialized bytes.
 */
public class SerializedValue
{
	private byte[] serialized;

	public SerializedValue(Object value)
	{
		serialize(value);
	}

	public void serialize(Object object)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream _out = new ObjectOutputStream(bos);
			_out.writeObject(object);
			bos.flush();
			// The bytes are a snapshot, so later changes to the original object are not seen by
			// deserialize.
			serialized = bos.toByteArray();
		}
		catch (Exception e)
		{
			throw new LidoException("Cannot wrap object " + object, e);
		}
	}

	public Object deserialize()
	{
		try
		{
			// Each call builds a new object graph from the same bytes, so two calls return
			// distinct objects.
			ByteArrayInputStream bis = new ByteArrayInputStream(serialized);
			ObjectInputStream _in = new ObjectInputStream(bis);
			return _in.readObject();
		}
		catch (Exception e)
		{
			throw new LidoException("Cannot unwrap seralized object", e);
		}
	}
}
