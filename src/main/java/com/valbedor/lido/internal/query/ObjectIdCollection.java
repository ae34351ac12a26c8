/*
 * Result that holds object ids in a HashSet, so duplicates collapse and insertion order is lost.
 * Ids come in through addAllIds, typically from another result's accept, and go out the same way
 * through accept. contains translates an object to its id through the persistence manager, and
 * iterator hands the ids to a QueryResultIterator.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObjectIdCollection extends QueryResult implements ObjectIdCollector
{
	private BasePersistenceManager objectManager;

	private Set objectIds;

	public ObjectIdCollection(BasePersistenceManager om)
	{
		objectManager= om;

		objectIds= new HashSet();
	}

	// ========================================================================
	//	Query Result methods
	// ========================================================================

	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
    public int size()
    {
    	return objectIds.size();
    }

	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
    public boolean isEmpty()
    {
    	return objectIds.isEmpty();
    }

	/* (non-Javadoc)
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
    public boolean contains(Object o)
    {
    	// The argument is an object, not an id, so its id is looked up before the set is tested.
    	Object id= objectManager.getObjectId(o);

    	return objectIds.contains(id);
    }

	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
    public Iterator iterator()
    {
    	return new QueryResultIterator(objectManager, objectIds.iterator());
    }

	// ========================================================================
	//	Visitor methods
	// ========================================================================

    public void accept(ObjectIdCollector collector)
    {
    	collector.addAllIds(objectIds);
    }

	// ========================================================================
	//	Collection methods
	// ========================================================================

    public void addAllOrdered(Collection c)
    {
    	// Ordered input is refused because a set cannot keep order; AbstractQuery.combineResults
    	// uses this class only when the compilation has no sub filters.
    	throw new UnsupportedOperationException("addOrdered should not be used on this class");
    }

    public void addAllIds(Collection col)
    {
    	objectIds.addAll(col);
    }
}
