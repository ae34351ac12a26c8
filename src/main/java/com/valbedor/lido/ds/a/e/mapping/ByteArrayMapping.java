/*
 * Holds a byte[] field value for one column and moves it between the persistent object and JDBC.
 * setObject copies the caller's array and sets the nullValue flag, while getObject and getBytes
 * hand back the held array. Reading and binding are delegated to typeInfo cast to ValueHandler,
 * which is passed this mapper. The constructor fixes the Java type to byte[], and setJavaType
 * cannot change it.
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
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.spi.PersistenceCapable;

/**
 * Maps a byte[] field to a binary column. The array is copied when it is set, and a null value is
 * marked by the nullValue flag.
 */
public class ByteArrayMapping extends BinaryField {

	//Java value
	private byte[] bytes;

	/**
	 * Cache of byte[].class shared by every instance. The first constructor call fills it through
	 * loadClass and later calls reuse it.
	 */
	static Class byteArrayClass;
	
	public ByteArrayMapping() {
		super();
		javaType = (byteArrayClass != null) ? byteArrayClass
				: (byteArrayClass = loadClass("[B"));
	}

	public Class getJavaType() {
		return javaType;
	}

	public void writeStatement() {
		// Caches in position the code that typeInfo gives for byte[], the fixed javaType.
		position = typeInfo.getTypeCode(javaType);	
	}
	
	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		if (nullValue)
			return null;			
		// The held array itself is returned, not a copy, so a caller that changes it also changes
		// the mapper's value.
		return bytes;
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		if (newValue == null)
			nullValue = true;
		else {
			nullValue = false;			
			byte[] bb = (byte[]) newValue;
			// The value lives in a fresh array of the same length, so later writes to the caller's
			// array do not reach it. An empty array gives an empty copy.
			bytes = new byte[bb.length];
			System.arraycopy(bb,0,bytes,0,bb.length);
		}

	}
	
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		//read jdbc value
		bytes = ((ValueHandler) typeInfo).readValue(this,rsReader,columnName);
	}	

	public int bindParameter(
			PreparedRequest preparedStatement, int index, KeyFieldManager keyFieldManager) {

		// The handler decides what it writes, and its return value is passed on as the next
		// parameter index.
		return ((ValueHandler) typeInfo).writeValue(this,preparedStatement,index,keyFieldManager);
	}
	
	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

		// The called instance only serves as a factory: a new mapper is built and set up from the
		// metadata, and this one is left unchanged. duplicateStrategy is not passed on.
		SimpleFieldMapper field = new ByteArrayMapping();
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		
		return field;
	}

	public void setJavaType(Class javaType) {
		//do nothing
	}
	
	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new ByteArrayMapping();
		field.copyFrom(this);
		return field;
	}
	
	public byte[] getBytes() {
		return bytes;
	}	
	
    static Class loadClass(String name) {
        try {
            // Class.forName("[B") yields byte[].class. A ClassNotFoundException is rethrown as
            // NoClassDefFoundError with the same message.
            return (Class.forName(name));
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }	
}
