/*
 * Walks an iterator of ids: next resolves each id through getObjectById(id, false), and nextOid
 * returns the raw id.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.api.query.QueryIterator;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Iterator;

public class ObjectIdIterator implements QueryIterator
{
	protected BasePersistenceManager objectManager;
	protected Iterator idIterator;

	public ObjectIdIterator(BasePersistenceManager om, Iterator oids)
	{
		objectManager= om;
		idIterator= oids;
	}
	
    public boolean hasNext()
    {
        return idIterator.hasNext();
    }

    public Object next()
    {
    	return objectManager.getObjectById(idIterator.next(), false);
    }

	public void remove()
	{
    	throw new java.lang.UnsupportedOperationException();
	}
	
	/* (non-Javadoc)
	 * @see com.valbedor.lido.api.query.QueryIterator#nextOid()
	 */
	public Object nextOid()
	{
		// Shares the underlying iterator with next, so each id is handed out once, either raw here
		// or as an object there.
		return idIterator.next();
	}
}
