/*
 * Stores an arbitrary object in a binary column by Java serialization through
 * ReferenceOutputStream and ReferenceInputStream, both given the persistence manager. setObject
 * serializes at once and keeps both the object and its bytes. readValue fills only the bytes, and
 * getObject deserializes them on each call, replacing objectValue. Reading and binding are
 * delegated to typeInfo as ValueHandler, and the column's Java type is fixed to byte[].
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.persist.ReferenceInputStream;
import com.valbedor.lido.internal.persist.ReferenceOutputStream;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class SerializableMapping extends BinaryField {

	//Java value, stored as serialized bytes
	private byte[] serializedBytes;
	/**
	 * Last object set or deserialized. After readValue it still holds the earlier object until
	 * getObject runs.
	 */
	private Object objectValue;

	static Class byteArrayClass;
	
	public SerializableMapping() {
		super();
		javaType = ((byteArrayClass != null) 
					? byteArrayClass : (byteArrayClass = loadClass("[B")));
	}

	/**
	 * Returns objectValue without deserializing, so the result reflects the last setObject or
	 * getObject call.
	 */
	public Object getBuffer() {
		return objectValue;
	}
	
	public Class getJavaType() {
		return javaType;
	}

	public void writeStatement() {
		position = typeInfo.getTypeCode(javaType);		
	}	
	
	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		if (nullValue)
			return null;			
		// Each call deserializes the stored bytes again and replaces objectValue with the result.
		// Changes made to a previously returned object are not in the bytes unless setObject is
		// called again.
		objectValue = deserializeObject(serializedBytes, pm);
		return objectValue;
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		if (newValue == null)
			nullValue = true;
		else {
			objectValue = newValue;
			// Serializing here makes a non-serializable value fail inside setObject as
			// JDOFatalInternalException. Because nullValue is set only afterwards, a failure
			// leaves the flag as it was.
			serializedBytes = serializeObject(newValue,pm);
			nullValue = false;			
		}
	}
	
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		//read jdbc value
		serializedBytes = ((ValueHandler) typeInfo).readValue(this,rsReader,columnName);
	}

	public int bindParameter(
			PreparedRequest preparedStatement, int index, KeyFieldManager keyFieldManager) {

		return ((ValueHandler) typeInfo).writeValue(this,preparedStatement,index,keyFieldManager);
	}	
	
	private final byte[] serializeObject(Object obj, BasePersistenceManager pm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream objOut;
		try {
			objOut = new ReferenceOutputStream( baos, pm );
			objOut.writeObject( obj );
			// ObjectOutputStream buffers block data, and flush pushes it into baos so toByteArray
			// sees the complete stream.
			objOut.flush();
		} catch (IOException e) {
			// Any write failure becomes a fatal JDO exception, so partial bytes are never returned.
			throw new JDOFatalInternalException("Unable to store object", e);
		}	
		return baos.toByteArray();
	}
	
	private final Object deserializeObject(byte [] bytes, BasePersistenceManager pm)
	{
		Object objResult = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			// The input stream is built with pm, matching the ReferenceOutputStream used by
			// serializeObject.
			ReferenceInputStream ois = new ReferenceInputStream(bais, pm );
			objResult = ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// Both a broken stream and a class that cannot be loaded become
			// JDOFatalInternalException, with the cause kept.
			throw new JDOFatalInternalException("Unable to load object", e);
		}
		return objResult;
	}
	
	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

		// The returned mapper is new and configured from the metadata, and this instance is left
		// as it is.
		SimpleFieldMapper field = new SerializableMapping();
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		
		return field;
	}

	public void setJavaType(Class javaType) {
		//do nothing
	}
	
	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new SerializableMapping();
		// The copy starts as a fresh SerializableMapping, and copyFrom then takes over this
		// mapper's state.
		field.copyFrom(this);
		return field;
	}
	
	public byte[] getBytes() {
		return serializedBytes;
	}	
	
    static Class loadClass(String name) {
        try {
            // Class.forName("[B") returns byte[].class. A lookup failure surfaces as
            // NoClassDefFoundError.
            return (Class.forName(name));
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }	
	
}
