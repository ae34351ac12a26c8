/*
 * Contract for key managers that keep an object's key columns as mappers and convert them to and
 * from JDO object ids.
 */
package com.valbedor.lido.ds.fieldmanager;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;

import javax.jdo.spi.PersistenceCapable;

public interface KeyFieldManager extends PersistenceCapable.ObjectIdFieldManager {

	SimpleFieldMapper[] getFields();

	void populateObjectId(Object oid, PersistenceCapable pc);

	Object createObjectId(PersistenceCapable pc);

	KeyFieldManager copy();
}
