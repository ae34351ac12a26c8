/*
 * Keeps a persistent list field's elements in a PersistentLinkedList store instead of the
 * inherited ArrayList array, which is created with capacity zero. Each read first calls isLoaded
 * on the owner's state manager, and each mutation first calls markDirty for the owner and field
 * id; both are skipped while tracking is false. Iterators and sub-list views are handed the state
 * manager, owner and field id, so changes made through them are reported too. initialize reuses an
 * instance by resetting the same store and binding it to a new owner.
 */
package com.valbedor.lido.ds.jdbc.collections;

import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * ArrayList wrapper that reports element reads and changes to the state manager of the owning persistent object.
 *
 */
public class TrackedArrayList extends ArrayList implements TrackableCollection, Wrapper, BackedCollection{
   
	private PersistenceCapable owner;
 	private int fieldId;
  	/**
  	 * Cleared only while the constructor or initialize binds the store and owner, so filling the
  	 * contents is reported neither as a read nor as a change.
  	 */
  	private boolean tracking = true;
  	private PersistentLinkedList store;
  	private int minCapacity;
 	private ManagedStateManager stateManager;
	
 	
	/**
	 * Fills a fresh store from backingCollection before the owner context is set, with tracking
	 * off so nothing reaches the state manager.
	 */
	public TrackedArrayList(Collection backingCollection, ManagedStateManager theStateManager, PersistenceCapable owner, int fieldId, List elementsToRemove) {
		super(0);
		tracking = false;
		
		store = new PersistentLinkedList();
		store.setContents(backingCollection);
    	this.owner = owner;
    	this.stateManager = theStateManager;
    	this.fieldId = fieldId;
    	
    	tracking = true;
		
	}
	
	 public Wrapper newWrapper(){ throw new UnsupportedOperationException("[Wrapper::newInstance] This method should not be used in this class " + this.getClass());}
	 
	 /**
	  * Returns a copy of this list if the field has been loaded, otherwise null.
	  */
	 public Object toVector(){
		 // The copy is built by ArrayList's copy constructor, which calls this list's toArray and
		 // so reports a read. An unloaded field gives null instead.
		 if(this.stateManager.hasLoadedBit(this.fieldId)){
			 return new ArrayList(this);
		 }
		 else return null;
	 }

	 
	  /**
	   * Rebinds the owner context, then resets and refills the existing store, all with tracking
	   * off.
	   */
	  public void initialize(Object backingCollection, ManagedStateManager theStateManager, PersistenceCapable owner, int fieldId, List elementsToRemove){
			tracking = false;
			
	    	this.owner = owner;
	    	this.stateManager = theStateManager;
	    	this.fieldId = fieldId;
	    	
	        this.store.reset();
	        this.store.setContents((Collection)backingCollection);
			
			tracking = true;	    	
	 }
	  
//	  ArrayList methods
		public void trimToSize(){
			// The boolean from isLoaded is discarded; the call is made to tell the state manager
			// of a read of this field.
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			this.modCount++;
		}

		public void ensureCapacity(int minCapacity){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			this.modCount++;
			if(minCapacity < this.minCapacity) this.minCapacity = minCapacity;
		}

		public int size(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.size();
		}

		public boolean isEmpty(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.isEmpty();
		}

		public boolean contains(Object o){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.contains(o);
		}

		public boolean containsAll(Collection c){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.containsAll(c);

		}

		public int indexOf(Object o){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.indexOf(o);
		}

		public int lastIndexOf(Object o){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.lastIndexOf(o);
		}
		
		public Object clone(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return null;
			}

		public Object get(int index){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			// The index is checked against the store size (0 to size-1) before the store is read,
			// so out-of-range access fails with this class's IndexOutOfBoundsException message.
			this.checkIndex(index);
			return this.store.get(index);
		}

		public Object set(int index, Object o){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.checkIndex(index);
			return this.store.set(index, o);
		}

		public boolean add(Object o){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			// ensureCapacity also bumps modCount and sends a read notification, so each
			// add(Object) both marks the field dirty and reports a read.
			this.ensureCapacity(store.size()+1);
			return this.store.add(o);
		}

		public void add(int index, Object element){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.checkPositionIndex(index);
			this.ensureCapacity(store.size()+1);
			this.store.add(index, element);
		}

		public Object remove(int index){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.checkIndex(index);
			// Structural removals increment the inherited modCount themselves; set does not, since
			// replacing a value is not structural.
			this.modCount++;
			Object result = this.store.remove(index);
			return result;
		}

		public void clear(){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.modCount++;
			this.store.clear();
		}

		public boolean addAll(Collection collection){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.modCount++;
			return this.store.addAll(collection);
		}

		public boolean addAll(int index, Collection collection){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.checkPositionIndex(index);
			this.ensureCapacity(store.size()+collection.size());
			return this.store.addAll(index, collection);
		}

		public ListIterator listIterator(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			// The store iterator receives the owner context, so changes through it mark the owner dirty.
			return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, 0);
		}

		public ListIterator listIterator(int index){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, index);
		}

		public boolean remove(Object o){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			return this.store.remove(o);
		}

		public boolean removeAll(Collection c){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			return this.store.removeAll(c);
		}

		public boolean retainAll(Collection c){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			return this.store.retainAll(c);
		}

		public Object[] toArray(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);

			// Copies the store in iteration order into an exact-size array; an empty store gives a
			// zero-length array.
			Object[] target = new Object[this.store.size()];

			Iterator iterator = this.store.iterator();

			int index = 0;
			while(iterator.hasNext()){
				Object next = iterator.next();
				target[index++] = next;
			}
			return target;
	}


		public Object[] toArray(Object[] a) {
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			Object[] target;
			int size = this.store.size();
			// A too-short array is replaced by a new one of the same component type. A longer one
			// gets null after the last element: length 5 for 3 elements sets target[3] to null.
			if(a.length < size) target = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
			else target = a;
			Iterator iter = this.store.iterator();
			int index = 0;
			while(iter.hasNext()){
				Object current = iter.next();
				target[index++] = current;
			}
			if(target.length > size){
				target[size] = null;
			}
			return target;
		}

		public Iterator iterator(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, 0);
		}

        public List subList(int fromIndex, int toIndex){
			// Bounds are checked by the SubListView constructor against the store size.
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
            // The view reports its changes to the owner's state manager.
            return new SubListView(this.stateManager, this.owner, this.fieldId, this.store, fromIndex, toIndex);
        }
        
		public boolean equals(Object o){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			// Equality is decided by the store's sameElements, not by ArrayList.equals.
			return this.store.sameElements(o);
		}

		protected void removeRange(int fromIndex, int toIndex){
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			this.modCount++;
			this.store.removeRange(fromIndex, toIndex);
		}

		private void checkIndex(int index){
			if(index >= this.store.size() || index < 0) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.store.size());
		}

		// Insert positions may also be equal to the size (append).
		private void checkPositionIndex(int index){
			if(index > this.store.size() || index < 0) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.store.size());
		}


		public void forEach(Consumer action){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			Iterator iter = this.store.iterator();
			while(iter.hasNext()) action.accept(iter.next());
		}

		public Spliterator spliterator(){
			// Built over this list itself, so traversal goes through the overridden iterator and
			// size and reports reads.
			return Spliterators.spliterator(this, Spliterator.ORDERED);
		}

		public boolean removeIf(Predicate filter){
			// Removal goes through the store iterator from iterator(), so no markDirty call is
			// made here. The method returns false when nothing matches, including on an empty
			// list.
			boolean removed = false;
			Iterator iter = this.iterator();
			while(iter.hasNext()){
				if(filter.test(iter.next())){
					iter.remove();
					removed = true;
				}
			}
			return removed;
		}

		public void sort(Comparator c){
			// Sorts a snapshot with Arrays.sort, which is stable and uses natural ordering when c
			// is null. The result is written back through store.set, so only one markDirty call is
			// made and no per-element index check runs.
			if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
			Object[] sorted = this.toArray();
			Arrays.sort(sorted, c);
			for(int i = 0; i < sorted.length; i++) this.store.set(i, sorted[i]);
			this.modCount++;
		}

		public String toString(){
			if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
			return this.store.formatElements();
		}

		public List getOriginalList(){ return null;}
		public Iterator getIterator(){
			// Returns the store's iterator2 directly, without a read notification.
			return this.store.iterator2();
		}
		
    public PersistentLinkedList getStore(){
    	return this.store;
    }
	
	
}
