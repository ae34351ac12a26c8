/*
 * Declares keyed acquire and release of pooled objects, their factory method, and idle iteration.
 */
package com.valbedor.lido.internal.pool;

import java.util.Iterator;

public interface ObjectPool {
	public Object acquire(Object key);
	public void release(Object key, Object result);
	public Object create(int n);
	public Iterator idleIterator();
}
