/*
 * Applies the TrackedArrayList tracking scheme to LinkedList: elements live in a
 * PersistentLinkedList store. Reads call isLoaded and mutations call markDirty on the owner's
 * state manager unless tracking is off. Index checks and list semantics are left to the store, and
 * equals and hashCode are delegated there as well. Iterators and sub-list views carry the owner
 * context, so changes through them reach the state manager.
 */
package com.valbedor.lido.ds.jdbc.collections;

import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * LinkedList wrapper that reports element reads and changes to the state manager of the owning persistent object.
 *
 */
public class TrackedLinkedList extends LinkedList implements TrackableCollection, Wrapper, BackedCollection {	
  	
   	private PersistenceCapable owner;
 	private int fieldId;
  	/**
  	 * Off only inside the constructor and initialize, so loading the store's contents is reported
  	 * neither as a read nor as a change.
  	 */
  	private boolean tracking = true;
  	private PersistentLinkedList store;
	private ManagedStateManager stateManager;
 	          
	/**
	 * All contents go into a new store filled from backingCollection, with tracking off until the
	 * owner context is bound.
	 */
	public TrackedLinkedList(Collection backingCollection, ManagedStateManager theStateManager, PersistenceCapable owner, int fieldId, List elementsToRemove) {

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
		 // A loaded field yields a new LinkedList copied from this list through its overridden
		 // methods; an unloaded one yields null.
		 if(this.stateManager.hasLoadedBit(this.fieldId)){
			 return new LinkedList(this);
		 }
		 else return null;
	 }

	  /**
	   * Resets and refills the existing store instead of making a new one, so anything already
	   * holding getStore() sees the new contents.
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
	  
	/*
	 * Methods of the java.util.List interface
	 */

	public Object get(int index) {
		// isLoaded's result is ignored; indices are not checked here, so range errors come from
		// the store.
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.get(index);
	}

	public Object set(int index, Object element) {
		// markDirty runs before the store call, so a set that then fails on a bad index has still
		// marked the field dirty.
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.set(index, element);
	}

	public void add(int index, Object element) {
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		this.store.add(index, element);
	}

	public Object remove(int index) {
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.remove(index);
	}

	public Iterator iterator() {
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		// As with listIterator(), the store iterator is given the state manager, owner and field id.
		return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, 0);
	}

	public ListIterator listIterator() {
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, 0);
	}

	public ListIterator listIterator(int index) {
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.listIteratorOf(this.stateManager, this.owner, this.fieldId, index);
	}

	public int size() {
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.size();
	}
	
	public boolean isEmpty() {
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.isEmpty();
	}

	public boolean contains(Object o){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.contains(o);
	}

	public Object[] toArray(){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.toArray();
	}

	public Object[] toArray(Object[] target){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.toArray(target);
	}

	public boolean add(Object o){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.add(o);
	}

	public boolean remove(Object o){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
        return this.store.remove(o);
	}

	public boolean containsAll(Collection c){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.containsAll(c);
	}

	public boolean addAll(Collection c){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.addAll(c);
	}

	/**
	 * Index i is passed on to the store without a check of its own.
	 */
	public boolean addAll(int i, Collection coll){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.addAll(i, coll);
	}

	public boolean removeAll(Collection c){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.removeAll(c);
	}

	public boolean retainAll(Collection c){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.retainAll(c);
	}

	public void clear(){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		this.store.clear();
	}
	
	public int hashCode(){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		// Hashing uses the store's own hashCode, not LinkedList's over this list's elements.
		return this.store.hashCode();
	}
	  
//Queue methods
	
	public Object getFirst(){
		// First and last elements come from the store, and so does the behaviour on an empty list.
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.getFirst();
	}
	
	public Object getLast(){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.getLast();
	}
	

	protected void removeRange(int fromIndex, int toIndex){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		this.store.removeRange(fromIndex, toIndex);
	}

	/**
	 * Each deque-style removal or insertion marks the field dirty before delegating to the store,
	 * as the List mutators do.
	 */
	public Object removeFirst(){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.removeFirst();
	}
	
	public Object removeLast(){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		return this.store.removeLast();
	}
	
	public void addFirst(Object o){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		this.store.addFirst(o);
	}
	
	public void addLast(Object o){
		if(tracking) this.stateManager.markDirty(this.owner, this.fieldId);
		this.store.addLast(o);
	}
	
	public int indexOf(Object o){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.indexOf(o);
	}
	
	public int lastIndexOf(Object o){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.lastIndexOf(o);
	}
	
	public List subList(int fromIndex, int toIndex){
		// Bounds are checked by the SubListView constructor against the store size.
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
        // The view reports its changes to the owner's state manager.
        return new SubListView(this.stateManager, this.owner, this.fieldId, this.store, fromIndex, toIndex);
    }
	
//	 Object methods
	
	public boolean equals(Object o){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		// Equality is the store's sameElements, not LinkedList's element comparison.
		return this.store.sameElements(o);	
	}
	
	public String toString(){
		if(tracking) ((StateManager)this.stateManager).isLoaded(this.owner, this.fieldId);
		return this.store.formatElements();
	}
	
	protected void finalize() throws Throwable{
		throw new UnsupportedOperationException("Not yet implemented: " + this.getClass());
	}
	
	public Object clone(){
		// Cloning is refused with UnsupportedOperationException.
		throw new UnsupportedOperationException("Not yet implemented: " + this.getClass());
	}
	
	
	public List getOriginalList(){ return null;}

	
	public Iterator getIterator(){
		// Hands out the store's iterator2 without a read notification.
		return this.store.iterator2();
	}
	
    public PersistentLinkedList getStore(){
    	return this.store;
    }
    
	
}
