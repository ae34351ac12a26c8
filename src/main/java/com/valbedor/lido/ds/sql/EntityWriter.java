/*
 * Declares how an entity is written: its key fields, plain and many-valued fields, owned arrays
 * and whole objects. Each write takes a mapping, a key field manager holding the object id and a
 * persistence manager. It also exposes the underlying SqlWriter and switches for batching, and
 * resetState clears the writer's state.
 */
package com.valbedor.lido.ds.sql;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

public interface EntityWriter
{

	public SqlWriter getStatementWriter();

	public void writeKeyFields(MemberMapping primaryKey, KeyFieldManager oid, BasePersistenceManager pm);
	
	public void writeFields(MemberMapping rootDefinition, SimpleFieldMapper[] declaredFields, ManyFieldMapper[] multipleMappers, KeyFieldManager oid, BasePersistenceManager sm);
	
	public void writeOwnedArray(MemberMapping sMapping, KeyFieldManager oid, FieldMapper[] declaredFields, int size, BasePersistenceManager sm);
	
	public void writeObject(MemberMapping definition, KeyFieldManager oid, BasePersistenceManager internal);
	
	public void beginBatch();
	
	public void endBatch();
	
	public void setBatching(boolean batchOn);

	public void resetState();

}
