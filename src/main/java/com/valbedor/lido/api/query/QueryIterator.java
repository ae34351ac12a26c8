package com.valbedor.lido.api.query;

import java.util.Iterator;

/**
 * Iterator over a query result that can also hand out the next object id without loading the
 * instance.
 */
public interface QueryIterator extends Iterator {

	/** The id of the next result, consuming it like next(). */
	Object nextOid();
}
