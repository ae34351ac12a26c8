/*
 * Holds an int column value and a null flag, converting between the boxed Integer seen by the
 * persistent field and the primitive bound to or read from JDBC. Values come in through setObject,
 * setIntValue, setLongValue or readValue. They go out through getObject, getBuffer or
 * bindParameter, which writes NULL with the type code that writeStatement stored in position.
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
import com.valbedor.util.BoxingUtil;

import javax.jdo.spi.PersistenceCapable;

/**
 * Maps an int field. A true nullValue flag stands for SQL NULL.
 */
public class IntegerMapping extends SimpleFieldMapper {

	//Java value
	private int intValue;

	public IntegerMapping() {
		super();
	}

	public Object getBuffer() {
		// Boxes the current intValue through BoxingUtil without looking at nullValue.
		return BoxingUtil.box(intValue);
	}

	public void writeStatement() {
		position = typeInfo.getTypeCode(javaType);		
	}	
	
	public int getIntValue() {
		return intValue;
	}
	
	public void setIntValue(int newValue) {
		intValue = newValue;		
	}
	
	public void setLongValue(long value) {
	    //conversion
		intValue = new Long(value).intValue();
	}	

	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		if (nullValue)
			return null;			
		return new Integer(intValue);
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		if (newValue == null)
			nullValue = true;
		else {
			nullValue = false;			
			// The cast and unboxing reject anything but an Integer with ClassCastException. A
			// Long, for example, fails here.
			intValue = (Integer)  newValue; 
		}
	}	
	
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		// The flag is taken from wasNull on the reader, not from the value read. When it is
		// true, getObject returns null and writeToStatement writes NULL.
		intValue = rsReader.getIntByName(columnName);
		if (rsReader.wasNull())
			nullValue = true;
		else {
			nullValue = false;
		}
	}	
	
	
	public int bindParameter(
			PreparedRequest preparedStatement, int index, KeyFieldManager keyFieldManager) {

		// For null, the parameter is typed with the code that writeStatement put in position, so
		// writeStatement must have run first.
		if (nullValue)			
			//insert null
			preparedStatement.setNull(index,position);
		else
			preparedStatement.setInt(index,intValue);
		
		// One slot is consumed, and the caller continues at the returned index.
		return index+1;
	}
	
	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

		// The new instance gets the metadata, while this one serves only as a factory.
		SimpleFieldMapper field = new IntegerMapping();
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		return field;
	}
	
	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new IntegerMapping();
		field.copyFrom(this);
		return field;
	}
}
