/*
 * Hands out ids resolved to objects: first every id of the given list, then each id of the second
 * result that is not in that list, so an id present in both comes only from the list. hasNext
 * looks one id ahead and caches it. next and nextOid return the cached id before computing a new
 * one, and a null id marks the end.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.api.query.QueryIterator;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;

import java.util.Iterator;
import java.util.List;

public class ExcludingCandidateIterator implements QueryIterator
{
	private BasePersistenceManager objectManager;
	private List excludedIds;
	private Iterator firstIterator;
	private QueryIterator secondIterator;
	private Object pendingOid;

	public ExcludingCandidateIterator(BasePersistenceManager om, List excluded, QueryResult second)
	{
		this.objectManager= om;
		this.excludedIds= excluded;
		this.firstIterator= excluded.iterator();
		this.secondIterator= (QueryIterator)second.iterator();
	}

	public boolean hasNext()
	{
		if (!peeked)
		{
			pendingOid= nextOid();
			peeked= true;
		}

        return pendingOid != null;
	}
	
	public Object next()
	{
		pendingOid= nextOid();

		peeked= false;

		return objectManager.getObjectById(pendingOid, false);
	}
    
	/**
	 * Computes one id ahead and caches it until next() or nextOid() consumes it, so repeated hasNext() calls do
	 * not skip ids. A null id means the end.
	 */
	public Object nextOid() 
	{
		if (peeked)
		{
			peeked= false;
		    return pendingOid;
		}

		Object result= null;  
		
		if (!firstIterator.hasNext()) 
		{
			while(secondIterator.hasNext()) 
			{
	            Object elem = secondIterator.nextOid();
	            
				// List.contains scans linearly, so each id of the second result costs one pass
				// over the list.
				if (!excludedIds.contains(elem)) 
				{
	                result= elem;
	                break;
	          	}				
			}
		}
		else
		{			
			result= firstIterator.next();
		}

		return result;
	}
	
	public void remove()
	{
		throw new UnsupportedOperationException("Remove not allowed on this iterator");
	}

	/**
	 * True while pendingOid holds an id computed by hasNext that has not yet been handed out.
	 */
	private boolean peeked= false;
}
