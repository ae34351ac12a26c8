/*
 * Presents a window [offset, offset+size) of a TrackedList as a java.util.List, shifting every
 * index by offset before delegating to the backing list. Fail-fast checking compares the backing
 * list's getModCount with expectedModCount. Each change made through this view resynchronises that
 * count, so a change made elsewhere makes the next checked call throw
 * ConcurrentModificationException. A view built with an owner calls markDirty before each change.
 * Nested views built by subList have no owner; their changes reach the parent view, which does the
 * marking.
 */
package com.valbedor.lido.ds.jdbc.collections;

import java.util.AbstractList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

class SubListView extends AbstractList implements TrackedList {

	/**
	 * Either a PersistentLinkedList or an enclosing SubListView; checkForModification watches its
	 * getModCount.
	 */
	private TrackedList backing;
	private int offset;
	private int size;
	private int expectedModCount;
	
	private PersistenceCapable owner;
	private int fieldId;
 	private ManagedStateManager stateManager;
 	
    /**
     * Used by the tracked list wrappers over their store; the owner fields set here turn on the
     * markDirty calls in each mutator.
     */
    SubListView(ManagedStateManager stateManager, PersistenceCapable owner, int fieldId, PersistentLinkedList backing, int fromIndex, int toIndex){
    	this(backing, fromIndex, toIndex);
    	this.stateManager = stateManager;
    	this.owner = owner;
    	this.fieldId = fieldId;
    }
	
	/**
	 * An empty window (fromIndex == toIndex) is allowed; e.g. (2, 5) over a list of 7 gives offset
	 * 2 and size 3.
	 */
	SubListView(TrackedList backing, int fromIndex, int toIndex) {
		if (fromIndex < 0)
			throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
		if (toIndex > backing.size())
			throw new IndexOutOfBoundsException("toIndex = " + toIndex);
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("fromIndex(" + fromIndex +
												 ") > toIndex(" + toIndex + ")"); 

		this.backing = backing;
		this.offset = fromIndex;
		this.size = toIndex - fromIndex;
		this.expectedModCount = this.backing.getModCount();
	}

	/**
	 * Exposes AbstractList's modCount, which every change through this view increments, so a view
	 * nested on this one can detect changes made through this one.
	 */
	public int getModCount(){
		return this.modCount;
	}
	
	public Object set(int index, Object element) {
		checkIndex(index);
		checkForModification();
		if(owner != null) stateManager.markDirty(owner, fieldId);
		return backing.set(index + offset, element);
	}

	public Object get(int index){
		checkIndex(index);
		checkForModification();
        return backing.get(index + offset);
	}
	
	public int size() {
		checkForModification();
        return size;
    }

	public void add(int index, Object element) {
        if (index<0 || index>size)
            throw new IndexOutOfBoundsException();
		checkForModification();
		if(owner != null) stateManager.markDirty(owner, fieldId);
        backing.add(index+offset, element);
        // Re-reading the backing count after the change keeps this view's own later calls from
        // throwing. The size is tracked here because size() returns this counter instead of asking
        // the backing list.
        this.expectedModCount = backing.getModCount();   
        this.size++;
        this.modCount++;
	}

	public Object remove(int index) {
		checkIndex(index);
		checkForModification();
		if(owner != null) stateManager.markDirty(owner, fieldId);
        Object result = backing.remove(index+offset);
        this.expectedModCount = backing.getModCount();   
        this.size--;
        this.modCount++;
        return result;
    }

    /**
     * Indices are view-relative: with offset 2, removing [1, 3) removes backing positions 3 and 4.
     * AbstractList.clear() reaches this method with (0, size()).
     */
    protected void removeRange(int fromIndex, int toIndex) {
		checkForModification();
		if(owner != null) stateManager.markDirty(owner, fieldId);
        backing.removeSubRange(fromIndex+offset, toIndex+offset);
        this.expectedModCount = backing.getModCount();   
        this.size -= (toIndex-fromIndex);
        this.modCount++;
    }
    
    /**
     * Public route by which a nested view reaches the protected removeRange.
     */
    public void removeSubRange(int fromIndex, int toIndex) {
		removeRange(fromIndex, toIndex);
    }
    

    public boolean addAll(Collection c) {
        return addAll(size, c);
    }

	public boolean addAll(int index, Collection c) {
        if (index<0 || index>size)
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        int cSize = c.size();
        // Adding an empty collection returns false before the modification check and without a
        // markDirty call.
        if (cSize==0)
            return false;

        checkForModification();
		if(owner != null) stateManager.markDirty(owner, fieldId);
        backing.addAll(offset+index, c);
        this.expectedModCount = backing.getModCount();   
        this.size += cSize;
        this.modCount++;
        return true;
    }

	/**
	 * Nested views call this on their parent; the arguments are ignored and the iterator carries
	 * this view's own owner context.
	 */
	public ListIterator listIteratorOf(final ManagedStateManager theStateManager, final PersistenceCapable theOwner, final int theFieldId, int index){
		return listIterator(index);
    }
    
	public Iterator iterator() {
        return listIterator();
    }

	public ListIterator listIterator(final int index) {
        checkForModification();
        if (index<0 || index>size)
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        	
            return new ListIterator() {
                private ListIterator delegate =
                      backing.listIteratorOf(stateManager, owner, fieldId, index+offset);

                // Positions are view-relative: with offset 2 and size 3, a delegate at backing
                // index 5 gives nextIndex 3, so hasNext is false.
                public boolean hasNext() {
                    return nextIndex() < size;
                }

                public Object next() {
                    if (hasNext()) 
                    	return delegate.next();
                    throw new NoSuchElementException();
                }

                public boolean hasPrevious() {
                   return previousIndex() >= 0;
                }

                public Object previous() {
                    if (hasPrevious()) {
                        return delegate.previous();
                    }
                    throw new NoSuchElementException();
                }

                public int nextIndex() {
                    return delegate.nextIndex() - offset;
                }

                public int previousIndex() {
                    return delegate.previousIndex() - offset;
                }

                // Removing or adding through the iterator updates the enclosing view's
                // expectedModCount and size, so the view stays usable afterwards.
                public void remove() {
                	delegate.remove();
					if(owner != null) stateManager.markDirty(owner, fieldId);
					expectedModCount = backing.getModCount();
					size--;
					modCount++;
                }

                public void set(Object o) {
                	delegate.set(o);
                }

                public void add(Object o) {
                    delegate.add(o);
					if(owner != null) stateManager.markDirty(owner, fieldId);
					expectedModCount = backing.getModCount();
					size++;
					modCount++;
                }
        };
        
    }

    public List subList(int fromIndex, int toIndex) {
    	return new SubListView(this, fromIndex, toIndex);
    }

    //Utility
	private void checkIndex(int index){
		if(index < 0 || index >= this.size)
			throw new IndexOutOfBoundsException("Index: " + index + ",Size: " + this.size);
	}
	
	private void checkForModification(){
		if(backing.getModCount() != this.expectedModCount)
			throw new ConcurrentModificationException();
	}


}
