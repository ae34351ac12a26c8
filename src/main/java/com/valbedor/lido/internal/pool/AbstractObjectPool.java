/*
 * Pools objects made by a subclass's create method, keeping unbound ones on an idle stack and
 * binding others to keys in a TreeMap. acquire with a key returns the bound object or binds an
 * idle or new one. release with a key rebinds the object, and with a null key returns it to the
 * idle stack. A maxSize of 0 means no limit.
 */
package com.valbedor.lido.internal.pool;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.jdo.JDOFatalInternalException;

public abstract class AbstractObjectPool implements ObjectPool {
    private int maxSize = 0;
    private int initialSize = 0;
    private int createdCount = 0;
    private Stack<Object> idleObjects = new Stack<Object>();
    /**
     * TreeMap orders its keys, so keys must be mutually comparable or put and get throw
     * ClassCastException.
     */
    private Map<Object,Object> activeObjects = new TreeMap<Object,Object>();
	protected void initialize(int initialSize, int maxSize){
		this.initialSize = initialSize;
		this.maxSize = maxSize;
		int i = 0;
		while ( true ) {
			if ( i >= initialSize ) {
				break;
			}
			pushIdle(create(createdCount));
			createdCount++;
			i++;
		}
	}

	/** 
	 * Acquire an active object or idle object
	 * @param key identifier the object stays bound to; null takes an idle object
	 */
	public Object acquire(Object key) {
		if(key == null) return obtainIdle();
		return getOrCreate(key);
	}

	public void release(Object key, Object obj) {
		if(key == null) {
			pushIdle(obj);
			return;
		}
		putMapping(key, obj);
	}

	private synchronized void pushIdle(Object obj) {
		idleObjects.push(obj);
	}

	private synchronized void putMapping(Object key, Object person) {
		activeObjects.put(key,person);
	}

	private synchronized Object getOrCreate(Object key) {
		Object person = activeObjects.get(key);
		if(person == null) person = obtainIdle();
		activeObjects.put(key, person);
		return person;
	}

	private synchronized Object obtainIdle() {
		Object person = null;
		if ( idleObjects.isEmpty()) {
			// With initialSize 2 and maxSize 3, createdCount starts at 2; one more object is
			// created when the stack is empty, and the next empty acquire throws.
			if ( maxSize != 0 && createdCount == maxSize) {
				throw new JDOFatalInternalException("There's no more PersistenceManager available in the pool (increase maxPool value)");
			}
			createdCount++;
			person = create(createdCount);
		}
		else {
			person = (Object) idleObjects.pop();
		}
		return person;
	}

	public Iterator idleIterator() {
		return idleObjects.iterator();
	}

	public abstract Object create(int i);
}
