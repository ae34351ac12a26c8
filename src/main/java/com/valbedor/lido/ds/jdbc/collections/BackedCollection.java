package com.valbedor.lido.ds.jdbc.collections;

import java.util.Iterator;

/**
 * Collection wrapper whose elements are held in a PersistentLinkedList store.
 *
 */
public interface BackedCollection {
	/**
	 * The shown implementations iterate the store directly, with no load check.
	 */
	public Iterator getIterator();
	public PersistentLinkedList getStore();
}
