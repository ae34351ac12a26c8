/*
 * Wraps a list of query matches. Size, emptiness and iteration delegate to that list, while
 * contains and containsCandidate return false and openIterator returns null.
 */
package com.valbedor.lido.internal.query.execution;

import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.ObjectIdCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOHelper;
import javax.jdo.spi.PersistenceCapable;

public class ResultList extends QueryResult
{
	/**
	 * Kept as passed in by the constructor, not copied.
	 */
	private List list;

	public ResultList(List list)
	{
		this.list = list;
	}

	public int size()
	{
		return list.size();
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public boolean contains(Object o)
	{
		return false;
	}

	public boolean containsCandidate(Object candidate)
	{
		return false;
	}

	public Iterator openIterator()
	{
		return null;
	}

	public Iterator iterator()
	{
		return list.iterator();
	}

	public void accept(ObjectIdCollector collector)
	{
		// QueryExecutor.execute keeps the candidates themselves, executeOnDirty their ids; a
		// collector takes ids.
		List ids = new ArrayList(list.size());
		for (Iterator i = list.iterator(); i.hasNext();)
		{
			Object element = i.next();
			// Candidate instances from execute become their object ids; elements that are not
			// persistence-capable, such as the ids from executeOnDirty, pass through unchanged.
			ids.add(element instanceof PersistenceCapable ? JDOHelper.getObjectId(element) : element);
		}
		collector.addAllIds(ids);
	}

}
