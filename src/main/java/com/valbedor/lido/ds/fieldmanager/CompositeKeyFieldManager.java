/*
 * Key manager for objects whose id spans several key fields. JDO's key-copy methods drive it
 * through field-number callbacks: jdoCopyKeyFieldsFromObjectId calls the store methods and
 * jdoCopyKeyFieldsToObjectId calls the fetch methods. Both index keyFields by field number, while
 * the inherited fields array holds the declared mappers. populateObjectId moves an oid's key
 * values into the mappers, or clears them for a null oid. createObjectId builds a new oid from
 * them unless every mapper is null.
 */
package com.valbedor.lido.ds.fieldmanager;

import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class CompositeKeyFieldManager extends AbstractKeyFieldManager
{

	/**
	 * Indexed by the JDO field number the callbacks receive; entries may be null, and copy skips
	 * those.
	 */
	private FieldMapper[] keyFields;
	
	
	public CompositeKeyFieldManager(BasePersistenceManager internal, SimpleFieldMapper[] declaredFields, FieldMapper[] keyFieldValues) {
		super(internal, declaredFields);
		keyFields = keyFieldValues;
	}

	/**
	 * Positions are kept in the linked array but packed in the declared one: keyFields [null, A,
	 * B] gives linked [null, A', B'] and declared starting A', B'. Each entry is cast to
	 * SimpleFieldMapper before copying.
	 */
	public KeyFieldManager copy() {
		SimpleFieldMapper[] newFMDs = new SimpleFieldMapper[fields.length];
		FieldMapper[] linkedMDs = new FieldMapper[keyFields.length];
		int count = 0;
		for (int i = 0; i < keyFields.length; i++) {
			FieldMapper mapper = keyFields[i];
			if (mapper == null) 
				continue;
			SimpleFieldMapper newMapper = ((SimpleFieldMapper) mapper).copyMapper();
			linkedMDs[i] = newMapper;
			newFMDs[count++] = newMapper;
			}
			return new CompositeKeyFieldManager(context, newFMDs, linkedMDs);
	}

	public SimpleFieldMapper[] getFields() {
		return fields;
	}

	public void populateObjectId(final Object oid, final PersistenceCapable pc) {
		// The pc check comes first, so a null pc fails even when the oid is null.
		if (pc == null) {
			throw new JDOFatalInternalException("Unable to read oid with a null pc, oid = " + oid);
		}
		if (oid == null) {
			// A null oid clears every declared mapper instead of calling into the pc.
			for (int i = 0; i < fields.length; i++) {
				fields[i].setObject(null, context);
			}
			return;
		}
		try {
			pc.jdoCopyKeyFieldsFromObjectId(this, oid);
		} catch (Exception t) {
			StringBuffer msg = new StringBuffer();
			msg.append("[APP OIM] Unable to read oid = ").append(oid.toString()).append(" oid class = ").append(oid.getClass());
			msg.append(" current pc type = ").append(pc.getClass()).append(" current pc oid = ").append(pc.jdoGetObjectId());
			throw new JDOFatalInternalException(msg.toString(), t);
		}
	}

	public Object createObjectId(PersistenceCapable pc) {
		// Returns null only when every declared mapper holds a null value; one non-null key is
		// enough to build an id, and an empty array also yields null.
		boolean nullKeys = true;
		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].isNullValue()) {
				nullKeys = false;
				break;
			}
		}
		if (nullKeys) {
			return null;
		}
		Object id = pc.jdoNewObjectIdInstance();
		pc.jdoCopyKeyFieldsToObjectId(this, id);
		return id;
	}
	
	/**
	 * Fetch callbacks read straight from keyFields, so a field number whose entry is null throws
	 * NullPointerException.
	 */
	public boolean fetchBooleanField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getBooleanValue();
	}
	
	public char fetchCharField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getCharValue();
	}
	
	public byte fetchByteField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getByteValue();
	}
	
	public short fetchShortField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getShortValue();
	}
	
	public int fetchIntField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getIntValue();
	}
	
	public long fetchLongField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getLongValue();
	}
	
	public float fetchFloatField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getFloatValue();
	}
	
	public double fetchDoubleField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getDoubleValue();
	}
	
	public String fetchStringField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getStringValue();
	}
	
	public Object fetchObjectField(int fieldNumber) {
      FieldMapper mapper = keyFields[fieldNumber];
      return mapper.getBuffer();
	}
		
	/**
	 * Store callbacks write the value into the mapper at that field number, which changes the
	 * mappers this manager shares with its caller.
	 */
	public void storeBooleanField(int fieldNumber, boolean value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setBooleanValue(value);
	}
	
	public void storeCharField(int fieldNumber, char value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setCharValue(value);
	}

	public void storeByteField(int fieldNumber, byte value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setByteValue(value);
	}
	
	public void storeShortField(int fieldNumber, short value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setShortValue(value);
	}
	
	public void storeIntField(int fieldNumber, int value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setIntValue(value);
	}
	
	public void storeLongField(int fieldNumber, long value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setLongValue(value);
	}
	
	public void storeFloatField(int fieldNumber, float value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setFloatValue(value);
	}
	
	public void storeDoubleField(int fieldNumber, double value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setDoubleValue(value);
	}
	
	public void storeStringField(int fieldNumber, String value) {
      FieldMapper mapper = keyFields[fieldNumber];
      mapper.setStringValue(value);
	}
	
	public void storeObjectField(int fieldNumber, Object value) {
      FieldMapper mapper = keyFields[fieldNumber];
      // Only the object variant passes the persistence manager on to the mapper.
      mapper.setObject(value, context);
	}
}
