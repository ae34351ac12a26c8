package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.internal.PersistenceManagerImpl;
import com.valbedor.lido.internal.query.base.QueryResultIterator;

import java.util.HashMap;

public class MappedResultIterator extends QueryResultIterator {
	HashMap tableNames;
	
	public 
	MappedResultIterator(HashMap avec_tableNames, PersistenceManagerImpl avec_manager, java.util.Iterator avec_iterator) { 
		super(avec_manager, avec_iterator); 
		tableNames = avec_tableNames;
	}
	
	public Object next() { 
		Object id = super.iterator.next();  // Let any exception propagate
		String typename = (String) tableNames.get(id);
		
		if (typename != null) {
			return super.persistenceManager.loadObject(id, typename, false, null);
		} else {
			return super.persistenceManager.getObjectById(id, false);  
		}
	}
}
