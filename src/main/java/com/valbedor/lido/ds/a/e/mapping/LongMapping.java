/*
 * Holds a long column value and a null flag, converting between the boxed Long used by the
 * persistent field and the primitive passed to JDBC. setObject, setLongValue and readValue fill
 * the value. getObject, getBuffer and bindParameter read it back, and bindParameter writes SQL
 * NULL typed by the code that writeStatement keeps in position.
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
 * Maps a long field. A true nullValue flag stands for SQL NULL.
 */
public class LongMapping extends SimpleFieldMapper {

	//Java value
	private long longValue;

	public LongMapping() {
		super();
	}

	public Object getBuffer() {
		// Boxes the current longValue through BoxingUtil, even when nullValue is set.
		return BoxingUtil.box(longValue);
	}
	
	public Class getJavaType() {
		return javaType;
	}
	
	public void writeStatement() {
		position = typeInfo.getTypeCode(javaType);		
	}	
		
	public long getLongValue() {
		return longValue;
	}
	
	public void setLongValue(long newValue) {
		longValue = newValue;		
	}	

	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		if (nullValue)
			return null;			
		// A new Long is created on every call unless the flag marks NULL.
		return new Long(longValue);
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		if (newValue == null)
			nullValue = true;
		else {
			nullValue = false;			
			// The argument must be a Long. An Integer or another Number fails the cast with
			// ClassCastException.
			longValue = (Long)  newValue; 
		}
	}
	
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		// The flag is taken from wasNull on the reader, not from the value read. When it is
		// true, getObject returns null and writeToStatement writes NULL.
		longValue = rsReader.getLongByName(columnName);
		if (rsReader.wasNull())
			nullValue = true;
		else {
			nullValue = false;
		}
	}
	
	public int bindParameter(
			PreparedRequest preparedStatement, int index, KeyFieldManager keyFieldManager) {

		// Binding NULL relies on position from writeStatement as the SQL type code.
		if (nullValue)			
			//insert null
			preparedStatement.setNull(index,position);
		else
			preparedStatement.setLong(index,longValue);
		
		// Exactly one parameter is written, so the next free index is index+1.
		return index+1;
	}
	
	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

		// A fresh mapper receives the metadata, and this instance is only the factory.
		SimpleFieldMapper field = new LongMapping();
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		
		return field;
	}
	
	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new LongMapping();
		field.copyFrom(this);
		return field;
	}
}
