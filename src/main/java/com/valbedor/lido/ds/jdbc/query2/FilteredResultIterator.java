package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.QueryResultIterator;

/**
 * Iterates over the ids of a query result, loading each instance with the class name
 * of the queried type, using the subclass-aware lookup when asked.
 */
public class FilteredResultIterator extends QueryResultIterator {
	private String tableName;
	private boolean useAltLookup;
	
	public 
	FilteredResultIterator(String avec_tableName, boolean avec_alt, BasePersistenceManager avec_manager, java.util.Iterator avec_iterator) { 
		super(avec_manager, avec_iterator);
		tableName = avec_tableName;
		useAltLookup = avec_alt;
	}
	
	public Object next() { 
		Object id = nextKey();  // Let any exception propagate
		
		if (useAltLookup) {
			return manager.getFieldValue(id, tableName, false, null);
		} else {
			return manager.loadFieldValue(id, tableName, false, null);
		}		
	}
}
