/*
 * Walks a sequence of object ids and turns each into its persistent object through the persistence
 * manager. Subclasses change how an id is taken from the underlying iterator by overriding
 * nextKey.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.api.query.QueryIterator;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Iterator;

//It converts oid into objects by using the persistence manager
public class QueryResultIterator implements QueryIterator {
	protected BasePersistenceManager manager;
	protected Iterator oidIterator;
	
	public QueryResultIterator(BasePersistenceManager store, Iterator i){
		manager=store; oidIterator=i;	
	}
	public boolean hasNext() {return oidIterator.hasNext();}
	/**
	 * Goes through nextKey, so an override, such as one that unwraps a stored row, applies here.
	 */
	public Object next() {return manager.getObjectById(nextKey(), false);}
	protected Object nextKey() {return oidIterator.next();}
	/**
	 * Reads the underlying iterator directly and bypasses nextKey.
	 */
	public Object nextOid(){return oidIterator.next();}
	public void remove() {
		throw new UnsupportedOperationException(
			"remove can't be used on query result iterator"
		);
	}

}
