package com.valbedor.lido.internal.query;

import java.util.Collection;

/**
 * Receives object ids from a QueryResult's accept. ObjectIdCollection refuses addAllOrdered.
 */
public interface ObjectIdCollector
{
	/**
	 * Adds all id in order of addition without ordering.
	 * 
	 * @param c Collection of oid.
	 */
	public void addAllIds(Collection c);

	/**
	 * Add all an ordered Collection of oid.  The resulting order will depend on
	 * the collection's implementation.
	 * 
	 * @param c Collection of oid.
	 */
	public void addAllOrdered(Collection c);
}
