/*
 * Holds a root mapping and alias, a list of items and a map from alias to item lists.
 * SqlConditionBuilder.buildQueriesFor reads getItems and casts each item to JoinBuilder.
 * getItemsFor returns null for an alias that was never put, and putItemsFor replaces any earlier
 * list stored under the same alias.
 */
package com.valbedor.lido.ds.jdbc.query3;

import com.valbedor.lido.ds.mapping.MemberMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class QueryPlan
{
	private List items;

	private MemberMapping rootClass;

	private String rootAlias;

	private HashMap itemsByKey;

	public QueryPlan()
	{
		itemsByKey = new HashMap();
		items = new ArrayList();
		rootAlias = null;
		rootClass = null;
	}

	public List getItems()
	{
		return items;
	}

	public void setItems(List items)
	{
		this.items = items;
	}

	public MemberMapping getRootClass()
	{
		return this.rootClass;
	}

	public void setRootClass(MemberMapping rootClass)
	{
		this.rootClass = rootClass;
	}

	public String getRootAlias()
	{
		return this.rootAlias;
	}

	public void setRootAlias(String rootAlias)
	{
		this.rootAlias = rootAlias;
	}

	public List getItemsFor(String alias)
	{
		return (List)itemsByKey.get(alias);
	}

	public void putItemsFor(String alias, List items)
	{
		itemsByKey.put(alias, items);
	}

}
