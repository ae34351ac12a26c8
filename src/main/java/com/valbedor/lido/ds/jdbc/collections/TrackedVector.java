/*
 * Presents a java.util.Vector whose element operations are redirected to a PersistentLinkedList in
 * delegate instead of the inherited array. Read methods first call isLoaded on the state manager
 * for the owner and field number, and mutating methods first call markDirty, in both cases only
 * while tracking is true. Iterators and sub-lists are given the state manager, owner and field
 * number along with the delegate. The constructor and initialize load contents with tracking
 * turned off, so loading the contents is not recorded as a change.
 */
package com.valbedor.lido.ds.jdbc.collections;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Vector whose elements are kept in a PersistentLinkedList; reads check that
 * the owner's field is loaded and writes mark that field dirty.
 */
public class TrackedVector
        extends Vector
        implements TrackableCollection, Wrapper, BackedCollection
{
    /**
     * While false, the tracked methods skip their isLoaded and markDirty calls; only the
     * constructor and initialize clear it.
     */
    private boolean tracking=true;

    /**
     * Owning persistent object; paired with fieldNumber in each isLoaded and markDirty call.
     */
    private PersistenceCapable owner;
    /**
     * Used as javax.jdo.spi.StateManager for isLoaded, whose boolean result is ignored, and
     * directly for markDirty and hasLoadedBit.
     */
    private ManagedStateManager stateManager;
    private int fieldNumber;

    /**
     * Holds the elements; no method here writes the inherited Vector array.
     */
    private PersistentLinkedList delegate;

    @SuppressWarnings("unchecked")
    public TrackedVector(Collection col, ManagedStateManager stateManager,
                         PersistenceCapable pc, int fieldNumber, List oids)
    {
        // Capacity 0 keeps the inherited array empty, since elements live only in delegate.
        super(0);
        // tracking was set true by its initializer after super(0), so it is cleared here and
        // restored at the end, once owner, state manager and field number are set.
        tracking = false;
        delegate = new PersistentLinkedList();
        delegate.setContents(col);
        this.owner = pc;
        this.stateManager = stateManager;
        this.fieldNumber = fieldNumber;
        tracking = true;
    }

    /**
     * Always throws UnsupportedOperationException with the runtime class in its message.
     */
    @Override
	public Wrapper newWrapper()
    {
        throw new UnsupportedOperationException(
            "[Wrapper::newInstance] This method should not be used in this class "
                + getClass());
    }

    /**
     * Returns a plain Vector copy when hasLoadedBit reports the field loaded, and null otherwise.
     * The Vector(Collection) constructor calls this wrapper's toArray(), so the copy is read
     * through the tracked path.
     */
    @Override
	public Object toVector()
    {
        if( stateManager.hasLoadedBit(fieldNumber))
            return new Vector(this);
        return null;
    }

    /**
     * Points this wrapper at a new owner, field and state manager, resets the delegate and refills
     * it from anInstance, which must be a Collection or the cast fails with ClassCastException.
     * Tracking stays off until the end, so this class marks nothing dirty.
     */
    @Override
	@SuppressWarnings("unchecked")
    public void initialize(Object anInstance,
                         ManagedStateManager stateManager,
                         PersistenceCapable persistentInstance,
                         int fieldNumber,
                         List oids)
    {
        tracking = false;
        this.owner = persistentInstance;
        this.fieldNumber = fieldNumber;
        this.stateManager = stateManager;
        delegate.reset();
        delegate.setContents((Collection) anInstance);
        tracking = true;
    }

    /**
     * Writes the elements in iteration order from slot 0. An array shorter than the element count
     * throws IndexOutOfBoundsException before any slot is written; extra slots keep their values.
     */
    @Override
	public synchronized void copyInto(Object[] anArray)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        if( anArray.length < delegate.size() )
            throw new IndexOutOfBoundsException( anArray +
                " < " + delegate.size());
        int i = 0;
        for(Iterator j = delegate.iterator(); j.hasNext(); )
            {
                Object o = j.next();
                anArray[i++] = o;
            }
    }

    @Override
	public synchronized void trimToSize()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        modCount++;
        return;
    }

    @Override
	public synchronized void ensureCapacity(int min)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        modCount++;
        throw new UnsupportedOperationException(
            "Not yet implemented: "+getClass());
    }

    /**
     * Calls isLoaded and then markDirty, because setSize both depends on the current contents and
     * changes them.
     */
    @Override
	public synchronized void setSize(int newSize)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        delegate.setSize(newSize);
    }

    /**
     * Answers with the element count, since no separate backing array is kept to have spare room.
     */
    @Override
	public int capacity()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.size();
    }

    @Override
	public int size()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.size();
    }

    @Override
	public boolean isEmpty()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.isEmpty();
    }

    /**
     * Loading is checked once, when the enumeration is created; later calls read delegate
     * directly.
     */
    @Override
	public Enumeration elements()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return new Enumeration()
            {
                int count = 0;

                @Override
				public boolean hasMoreElements()
                {
                    return count < delegate.size();
                }

                @Override
				public Object nextElement()
                {
                    // hasMoreElements is not synchronized, so the index is checked again under
                    // this vector's lock; if elements were removed in between,
                    // NoSuchElementException is thrown.
                    synchronized (TrackedVector.this)
                    {
                        if (count < delegate.size())
                        {
                            return delegate.get(count++);
                        }
                    }
                    throw new NoSuchElementException("Vector Enumeration");
                }
            };
    }

    @Override
	public boolean contains(Object elem)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.contains(elem);
    }

    @Override
	public int indexOf(Object elem)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        // Passes start 0, which the overload answers with the delegate's plain indexOf.
        return indexOf(elem, 0);
    }

    @Override
	public synchronized int indexOf(Object elem, int index)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        if( index == 0 )
            return delegate.indexOf(elem);
        else
            return delegate.indexOfFrom(elem,index);
    }

    @Override
	public int lastIndexOf(Object elem)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        // Passes size()-1 as the start, which selects the whole-list lastIndexOf; on an empty list
        // both sides are -1, so that path is still taken.
        return lastIndexOf(elem, delegate.size() - 1);
    }

    @Override
	public synchronized int lastIndexOf(Object elem, int index)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        // Any start other than the last index goes to lastIndexOfFrom. For example, with 5
        // elements, start 4 searches everything and start 2 calls lastIndexOfFrom(elem, 2).
        if( index == delegate.size() - 1 )
            return delegate.lastIndexOf( elem );
        else
            return delegate.lastIndexOfFrom( elem, index);
    }

    @Override
	public synchronized Object elementAt(int index)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.get(index);
    }

    @Override
	public synchronized Object firstElement()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.getFirst();
    }

    @Override
	public synchronized Object lastElement()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.getLast();
    }

    @Override
	public synchronized void setElementAt(Object obj, int index)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        delegate.set(index,obj);
    }

    @Override
	public synchronized void removeElementAt(int index)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        delegate.remove(index);
    }

    @Override
	public synchronized void insertElementAt(Object obj, int index)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        delegate.add(index,obj);
    }

    @Override
	public synchronized void addElement(Object obj)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        delegate.add(obj);
    }

    @Override
	public synchronized boolean removeElement(Object obj)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        return delegate.remove(obj);
    }

    @Override
	public synchronized void removeAllElements()
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        delegate.clear();
    }

    @Override
	public synchronized Object clone()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        throw new UnsupportedOperationException(
            "Not yet implemented: "+getClass());
    }

    @Override
	public synchronized Object[] toArray()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        Object array[] = new Object[delegate.size()];
        int i = 0;
        for(Iterator j = delegate.iterator(); j.hasNext(); )
            {
                Object o = j.next();
                array[i++] = o;
            }
        return array;
    }

    /**
     * Reuses anArray when it is large enough and otherwise allocates an exact-size array of its
     * component type by reflection. A longer array gets null just past the data. For example, 3
     * elements in a length-6 array set index 3 to null and leave indexes 4 and 5 alone.
     */
    @Override
	public synchronized Object[] toArray(Object anArray[])
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);

        int size=delegate.size();
        if( anArray.length < size )
            anArray = (Object[]) Array.newInstance(anArray.getClass().getComponentType(), size);

        int i = 0;
        for(Iterator j = delegate.iterator(); j.hasNext(); )
            {
                Object o = j.next();
                anArray[i++] = o;
            }
        if( anArray.length > size )
            anArray[size] = null;
        return anArray;
    }

    @Override
	public synchronized Object get(int i)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.get( i );
    }

    @Override
	public synchronized Object set(int i, Object obj)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        return delegate.set(i,obj);
    }

    @Override
	public synchronized boolean add(Object obj)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        return delegate.add(obj);
    }

    @Override
	public boolean remove(Object obj)
    {
        // Delegates to removeElement, so removal by object marks the field dirty and bumps
        // modCount.
        return removeElement(obj);
    }

    @Override
	public void add(int i, Object obj)
    {
        // Reorders the List arguments (index, object) into insertElementAt(obj, index).
        insertElementAt(obj, i);
    }

    @Override
	public synchronized Object remove(int i)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        return delegate.remove(i);
    }

    @Override
	public void clear()
    {
        // Goes through removeAllElements, so clearing marks the field dirty.
        removeAllElements();
    }

    @Override
	public synchronized boolean containsAll(Collection col)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.containsAll(col);
    }

    @Override
	public synchronized boolean addAll(Collection col)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        return delegate.addAll(col);
    }

    @Override
	public synchronized boolean removeAll(Collection col)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        return delegate.removeAll(col);
    }

    @Override
	public synchronized boolean retainAll(Collection col)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        return delegate.retainAll(col);
    }

    @Override
	public synchronized boolean addAll(int i, Collection col)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
        modCount++;
        return delegate.addAll(i,col);
    }

    @Override
	public synchronized int hashCode()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.hashCode();
    }

    @Override
	public String toString()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.formatElements();
    }

    /**
     * Marks the field dirty, then hands both bounds unchanged to the delegate's removeRange.
     */
    @Override
	protected void removeRange(int fromIndex, int toIndex)
    {
        if( tracking )
            stateManager.markDirty(owner,fieldNumber);
            modCount++;
            delegate.removeRange(fromIndex,toIndex);
    }

    @Override
	public ListIterator listIterator()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        // The list iterators receive the state manager, owner and field.
        return delegate.listIteratorOf(stateManager,owner,fieldNumber, 0);
    }

    @Override
	public ListIterator listIterator(int i)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.listIteratorOf(stateManager,owner,fieldNumber,i);
    }

    /**
     * Returns a list iterator positioned at 0 that carries the same state manager, owner and field
     * number as listIterator().
     */
    @Override
	public Iterator iterator()
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.listIteratorOf(stateManager,owner,fieldNumber, 0);
    }

    @Override
	public List subList(int i, int i1)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        // The view is constructed over this vector's own delegate with bounds i and i1, rather
        // than over a copy.
        return new SubListView(stateManager,owner,fieldNumber,delegate,i,i1);
    }

    @Override
	public boolean equals(Object o)
    {
        if( tracking )
            ((StateManager) stateManager).isLoaded(owner,fieldNumber);
        return delegate.sameElements(o);
    }

    @Override
	public List getOriginalList()
    {
        return null;
    }


    /**
     * Hands out the delegate's iterator2 without the isLoaded call made by iterator().
     */
    public Iterator getIterator()
    {
        return delegate.iterator2();
    }

    /**
     * Returns the backing list itself; changes made directly on it skip this wrapper's markDirty
     * calls.
     */
    public PersistentLinkedList getStore()
    {
        return delegate;
    }

}
