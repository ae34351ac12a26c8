/*
 * Base for key managers that bridge JDO's ObjectIdFieldManager callbacks to an array of
 * SimpleFieldMapper key columns, with a persistence manager kept for subclasses. Each of the ten
 * typed fetch and ten typed store callbacks throws UnsupportedOperationException naming the method
 * and the runtime class. A subclass driven through jdoCopyKeyFieldsToObjectId or
 * jdoCopyKeyFieldsFromObjectId must therefore override the callbacks those calls reach, as
 * CompositeKeyFieldManager does for all twenty. Subclasses supply copy, populateObjectId and
 * createObjectId themselves.
 */
package com.valbedor.lido.ds.fieldmanager;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

import javax.jdo.spi.PersistenceCapable;

public abstract class AbstractKeyFieldManager implements KeyFieldManager {


	/**
	 * The array the caller passed, held by reference rather than copied, so later changes to it
	 * show through getFields.
	 */
	protected SimpleFieldMapper[] fields;
	/**
	 * Passed by subclasses to setObject when they write object values into the mappers.
	 */
	protected BasePersistenceManager context;

	protected AbstractKeyFieldManager(BasePersistenceManager internal, SimpleFieldMapper[] declarations) {
		fields = declarations;
		context = internal;
		// Flags every declared mapper as a primary key, changing the caller's mappers. A null
		// entry throws NullPointerException.
		for (int i = 0; i < declarations.length; i++) {
			declarations[i].setPrimaryKey(true);
		}
	}
	/**
	 * Returns the held array itself; writing into it changes this manager's key fields.
	 */
	public SimpleFieldMapper[] getFields() {
		return fields;
	}
	
	/**
	 * Reached when a JDO key-copy method reads a boolean key from a manager that does not override
	 * this callback.
	 */
	public boolean fetchBooleanField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchBooleanField] This method should not be used in this class " + this.getClass());
	}
	
	public char fetchCharField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchCharField] This method should not be used in this class " + this.getClass());
	}
	
	public byte fetchByteField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchByteField] This method should not be used in this class " + this.getClass());
	}
	
	public short fetchShortField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchShortField] This method should not be used in this class " + this.getClass());
	}
	
	public int fetchIntField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchIntField] This method should not be used in this class " + this.getClass());
	}
	
	public long fetchLongField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchLongField] This method should not be used in this class " + this.getClass());
	}
	
	public float fetchFloatField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchFloatField] This method should not be used in this class " + this.getClass());
	}
	
	public double fetchDoubleField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchDoubleField] This method should not be used in this class " + this.getClass());
	}
	
	public String fetchStringField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchStringField] This method should not be used in this class " + this.getClass());
	}
	
	public Object fetchObjectField(int fieldNumber) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::fetchObjectField] This method should not be used in this class " + this.getClass());
	}
		
	/**
	 * Reached when a JDO key-copy method writes a boolean key into a manager that does not
	 * override this callback.
	 */
	public void storeBooleanField(int fieldNumber, boolean value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeBooleanField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeCharField(int fieldNumber, char value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeCharField] This method should not be used in this class " + this.getClass());
	}

	public void storeByteField(int fieldNumber, byte value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeByteField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeShortField(int fieldNumber, short value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeShortField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeIntField(int fieldNumber, int value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeIntField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeLongField(int fieldNumber, long value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeLongField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeFloatField(int fieldNumber, float value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeFloatField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeDoubleField(int fieldNumber, double value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeDoubleField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeStringField(int fieldNumber, String value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeStringField] This method should not be used in this class " + this.getClass());
	}
	
	public void storeObjectField(int fieldNumber, Object value) {
		throw new UnsupportedOperationException("[AbstractObjectIdFieldManager::storeObjectField] This method should not be used in this class " + this.getClass());
	}

	/**
	 * Subclasses decide how deeply the mappers are copied and which null-key rule createObjectId
	 * applies.
	 */
	public abstract KeyFieldManager copy();
	public abstract void populateObjectId(Object oid, PersistenceCapable pc);
	public abstract Object createObjectId(PersistenceCapable pc);
	
}
