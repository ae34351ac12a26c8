package com.valbedor.lido.internal.query.execution;

import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.ObjectIdCollector;

import java.util.Iterator;
import java.util.List;

public class ResultList extends QueryResult
{
	private List list;

	public ResultList(List list)
	{
		// The list is stored by reference, so later changes to it show through size, iterator and
		// accept.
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
		collector.addAllIds(list);
	}

}
