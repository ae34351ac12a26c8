/*
 * Holds one byte column value and a null flag, and moves it between the persistent field, a result
 * row and a prepared statement. readValue and setObject fill byteValue and nullValue. getObject
 * boxes the value or returns null, and bindParameter writes either the byte or SQL NULL.
 * writeStatement has to run before a null is bound, because it stores in position the type code
 * that setNull uses.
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
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.spi.PersistenceCapable;

/**
 * Maps a byte field. A true nullValue flag stands for SQL NULL.
 */
public class ByteMapping extends SimpleFieldMapper {

	//Java value
	private byte byteValue;

	public ByteMapping() {
		super();
	}

	public Class getJavaType() {
		return javaType;
	}
	
	public void writeStatement() {
		position = typeInfo.getTypeCode(javaType);		
	}	
		
	public byte getByteValue() {
		return byteValue;
	}
	
	public void setByteValue(byte newValue) {
		byteValue = newValue;		
	}	

	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		if (nullValue)
			return null;			
		// A new Byte is boxed on every call.
		return new Byte(byteValue);
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		if (newValue == null)
			nullValue = true;
		else {
			nullValue = false;			
			// Unboxing after the cast means any argument other than a Byte fails with
			// ClassCastException.
			byteValue = (Byte)  newValue; 
		}
	}	
	
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		// The flag is taken from wasNull on the reader, not from the value read. When it is
		// true, getObject returns null and writeToStatement writes NULL.
		byteValue = rsReader.getByteByName(columnName);
		if (rsReader.wasNull())
			nullValue = true;
		else {
			nullValue = false;
		}
	}
	
	public int bindParameter(
			PreparedRequest preparedStatement, int index, KeyFieldManager keyFieldManager) {

		// setNull takes the type code that writeStatement cached in position.
		if (nullValue)			
			//insert null
			preparedStatement.setNull(index,position);
		else
			preparedStatement.setByte(index,byteValue);
		
		// The value uses one parameter slot, so the next mapper binds at index+1. For example,
		// index 3 gives 4.
		return index+1;
	}
	
	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

		// A new mapper is configured and returned. The called instance acts only as a factory and
		// stays unchanged.
		SimpleFieldMapper field = new ByteMapping();
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		
		return field;
	}
	
	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new ByteMapping();
		field.copyFrom(this);
		return field;
	}
}
