package com.valbedor.lido.ds.fieldmanager;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

import javax.jdo.spi.PersistenceCapable;

/**
 * Handles an object id made of exactly one key field, fields[0], whose buffer holds a Number.
 */
public class SingleKeyFieldManager extends AbstractKeyFieldManager {
	
	public SingleKeyFieldManager(BasePersistenceManager internal, SimpleFieldMapper[] declarations) {
		super(internal, declarations);
	}
	
	public void populateObjectId(Object oid, PersistenceCapable pc) {
		fields[0].setObject(oid, context);
	}

	public KeyFieldManager copy() {
		SimpleFieldMapper[] newFMDs = new SimpleFieldMapper[fields.length];
		for (int i = 0; i < newFMDs.length; i++) {
			// Copies each mapper so the new manager shares no buffer state. Its constructor flags
			// the copies as primary keys again.
			newFMDs[i] = fields[i].copyMapper();
		}
		return new SingleKeyFieldManager(context, newFMDs);
	}

	public Object createObjectId(PersistenceCapable pc) {
		// A buffer that is not a Number throws ClassCastException. A null buffer throws
		// NullPointerException.
		Number key = (Number) fields[0].getBuffer();
		// a zero key means no object id yet
		if (key.longValue() == 0) {
			return null;
		}
		return key;
	}
}
