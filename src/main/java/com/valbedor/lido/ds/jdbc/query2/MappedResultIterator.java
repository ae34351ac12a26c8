/*
 * Turns each id from the wrapped iterator into an instance: an id whose entry in the map gives a
 * type name is loaded under that name, and any other id is resolved through its id alone.
 */
package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.QueryResultIterator;

import java.util.HashMap;

public class MappedResultIterator extends QueryResultIterator {
	HashMap tableNames;
	
	public 
	MappedResultIterator(HashMap avec_tableNames, BasePersistenceManager avec_manager, java.util.Iterator avec_iterator) { 
		super(avec_manager, avec_iterator); 
		tableNames = avec_tableNames;
	}
	
	public Object next() { 
		Object id = nextKey();  // Let any exception propagate
		// A missing key and a key mapped to null both take the getObjectById branch.
		String typename = (String) tableNames.get(id);
		
		if (typename != null) {
			return manager.loadFieldValue(id, typename, false, null);
		} else {
			return manager.getObjectById(id, false);  
		}
	}
}
