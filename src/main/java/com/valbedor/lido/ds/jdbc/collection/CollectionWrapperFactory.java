/*
 * Builds change-tracking replacements for the collection and map fields of a persistence-capable
 * object. Each of the three factory methods first tries to reuse the supplied container when it
 * already implements Wrapper, re-initializing it with the new entries, state manager, owner, field
 * number and delayed list. Otherwise it picks a tracked class by exact identity of the requested
 * java.util type, falling back to the hash-based variant, or to the array list, for anything
 * unmatched. The java.util Class objects are loaded on first comparison and cached in static
 * fields that all three methods share.
 */
package com.valbedor.lido.ds.jdbc.collection;

import com.valbedor.lido.ds.jdbc.collections.TrackedArrayList;
import com.valbedor.lido.ds.jdbc.collections.TrackedVector;
import com.valbedor.lido.ds.jdbc.collections.TrackedStack;
import com.valbedor.lido.ds.jdbc.collections.TrackedLinkedList;
import com.valbedor.lido.ds.jdbc.tracked.sets.TrackedTreeSet;
import com.valbedor.lido.ds.jdbc.tracked.sets.TrackedHashSet;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedHashMap;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedTreeMap;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedHashtable;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public class CollectionWrapperFactory {
	
	/**
	 * These are lazily filled caches of java.util classes, compared by reference against the
	 * requested type; each stays null until its branch is first evaluated.
	 */
	static Class hashSetType;
	static Class treeSetType;
	
	static Class arrayListType;
	static Class vectorType;
	static Class linkedListType;
	static Class stackType;
	
	static Class hashMapType;
	static Class hashtableType;
	static Class treeMapType;
	
	/**
	 * Only an exact TreeSet type gets a tree-backed wrapper. HashSet and every other type, for
	 * example LinkedHashSet or a HashSet subclass, gets a TrackedHashSet, because the test is
	 * reference equality, not assignability.
	 */
	public static Object newSetWrapper(Class collectionType, Collection newCollection, Collection entries, ManagedStateManager pm, PersistenceCapable pc, int field, List delayedOnes) {
		if (newCollection != null) {
			try {
				// recycling
				Wrapper c = (Wrapper)newCollection;
				c.initialize(entries, pm, pc, field, delayedOnes);
				return c;
			} catch (ClassCastException e) {
				// not a wrapper: build a new one
			}
		} 
		
		// Cas special HashSet | TreeSet
		if (collectionType == (hashSetType==null?(hashSetType=loadClass("java.util.HashSet")):hashSetType)) {
			newCollection = new TrackedHashSet(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (treeSetType==null?(treeSetType=loadClass("java.util.TreeSet")):treeSetType)) {
			newCollection = new TrackedTreeSet(entries, pm, pc, field, delayedOnes);
		} else {
			newCollection = new TrackedHashSet(entries, pm, pc, field, delayedOnes);
		}
		return newCollection;
	}

	/**
	 * Chooses among four list wrappers by exact type; any other type, such as a custom List
	 * implementation, falls back to TrackedArrayList.
	 */
	public static Object newListWrapper(Class collectionType, List newCollection, Collection entries, ManagedStateManager pm, PersistenceCapable pc, int field, List delayedOnes) {
		if (newCollection != null) {
			try {
				// recycling
				Wrapper c = (Wrapper)newCollection;
				c.initialize(entries, pm, pc, field, delayedOnes);
				return c;
			} catch (ClassCastException e) {
				// not a wrapper: build a new one
			}
		} 
		
		// Cas special ArrayList | Vector | LinkedList | Stack
		if (collectionType == (arrayListType==null?(arrayListType=loadClass("java.util.ArrayList")):arrayListType)) {
			newCollection = new TrackedArrayList(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (vectorType==null?(vectorType=loadClass("java.util.Vector")):vectorType)) {
			newCollection = new TrackedVector(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (linkedListType==null?(linkedListType=loadClass("java.util.LinkedList")):linkedListType)) {
			newCollection = new TrackedLinkedList(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (stackType==null?(stackType=loadClass("java.util.Stack")):stackType)) {
			newCollection = new TrackedStack(entries, pm, pc, field, delayedOnes);
		} else {
			newCollection = new TrackedArrayList(entries, pm, pc, field, delayedOnes);
		}
		return newCollection;
	}

	/**
	 * Same reuse-then-select flow for maps; entries is a Map here, and unmatched types such as
	 * LinkedHashMap get a TrackedHashMap.
	 */
	public static Object newMapWrapper(Class collectionType, Map newCollection, Map entries, ManagedStateManager pm, PersistenceCapable pc, int field, List delayedOnes) {
		if (newCollection != null) {
			try {
				// recycling
				Wrapper c = (Wrapper)newCollection;
				c.initialize(entries, pm, pc, field, delayedOnes);
				return c;
			} catch (ClassCastException e) {
				// not a wrapper: build a new one
			}
		} 
		
		// Cas special HashMap | Hashtable | TreeMap
		if (collectionType == (hashMapType==null?(hashMapType=loadClass("java.util.HashMap")):hashMapType)) {
			newCollection = new TrackedHashMap(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (hashtableType==null?(hashtableType=loadClass("java.util.Hashtable")):hashtableType)) {
			newCollection = new TrackedHashtable(entries, pm, pc, field, delayedOnes);
		} else if (collectionType == (treeMapType==null?(treeMapType=loadClass("java.util.TreeMap")):treeMapType)) {
			newCollection = new TrackedTreeMap(entries, pm, pc, field, delayedOnes);
		} else {
			newCollection = new TrackedHashMap(entries, pm, pc, field, delayedOnes);
		}
		return newCollection;
	}
	
	/**
	 * Turns a missing core class into NoClassDefFoundError, an unchecked error, so the
	 * lazy-caching expressions need no checked-exception handling.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}	

}
