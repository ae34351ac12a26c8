package com.valbedor.lido.ds.jdbc.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.ds.jdbc.pool.LinkedPool;
import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * Doubly linked list with the API of java.util.LinkedList. Removed nodes are handed
 * back to a recycler, and extra methods give the persistence layer access to the nodes,
 * the modification count and change tracking through iterators.
 */
public class PersistentLinkedList extends AbstractSequentialList implements TrackedList, List, Cloneable, Serializable {

  private transient int size = 0;
  /**
   * Not transient, so it is written by defaultWriteObject and restored on deserialization, unlike
   * size, header and recycler.
   */
  protected int version;
  protected transient LinkedPool recycler;

  /**
   * Sentinel node: its left link is the first element and its right link the last one.
   */
    private transient WeightedNode header = new WeightedNode();

    /**
     * Default constructor
     */
    public PersistentLinkedList() {
      // Links run in one fixed direction: a node's left link is the following node and its right
      // link the preceding one. Forward walks follow getLeft() from header.getLeft() and end back
      // at header. A header linked to itself is the empty list.
      header.setLeft(header);
      header.setRight(header);
      recycler = new LinkedPool();
    }

  public PersistentLinkedList(Collection external) {
    this();
    addAll(external);
  }

    public Object getFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return header.getLeft().getValue();
    }

    public Object getLast() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return header.getRight().getValue();
    }

    public Object removeFirst() {
        // On an empty list header.getLeft() is the header itself. Its value is read here and its
        // unlink then throws NoSuchElementException.
        Object element = header.getLeft().getValue();
        unlink(header.getLeft());
        return element;
    }

    public Object removeLast() {
        // As in removeFirst, an empty list ends in NoSuchElementException from unlink.
        Object element = header.getRight().getValue();
        unlink(header.getRight());
        return element;
    }

    public void addFirst(Object value) {
        insertBefore(value, (WeightedNode)header.getLeft());
    }

    public void addLast(Object value) {
        insertBefore(value, header);
    }


    public boolean contains(Object element) {
        return indexOf(element) != -1;
    }

    public int size() {
        return size;
    }

    public boolean add(Object value) {
        insertBefore(value, header);
        return true;
    }

    public boolean addAll(Collection arg0) {
        return addAll(size, arg0);
    }

    public boolean addAll(int index, Collection coll) {

        int numNew = coll.size();
        if (numNew == 0) {
            return false;
        }
        // modCount rises once for the whole batch, whereas insertBefore and unlink raise it once
        // per node.
        modCount++;

        // New nodes go in before successor. index == size is handled here because nodeAt rejects
        // size, and header as successor means appending.
        WeightedNode successor = (index == size ? header : nodeAt(index));
        WeightedNode predecessor = (WeightedNode)successor.getRight();
        Iterator it = coll.iterator();
        for (int i = 0; i < numNew; i++) {
            // Each new node is created pointing at successor. That left link is replaced on the
            // next pass, so only the last new node keeps it, and the setRight after the loop
            // closes the chain from the other side.
            WeightedNode next = new WeightedNode(it.next(), successor, predecessor);

            predecessor.setLeft(next);
            predecessor = next;
        }
        successor.setRight(predecessor);
        size += numNew;
        return true;
    }

    public void clear() {
        modCount++;
        // Hand the nodes back to the recycler.
        releaseAll();
        header.setLeft(header);
        header.setRight(header);
        size = 0;
    }

    /**
     * Unlike clear(), nothing is handed to the recycler, modCount is unchanged and the recycler
     * itself is emptied.
     */
    public void reset() {
      size = 0;
      header.setLeft(header);
      header.setRight(header);
      recycler.clear();
    }

    public Object get(int index) {
        return nodeAt(index).getValue();
    }

    public Object set(int index, Object element) {
        WeightedNode e = nodeAt(index);
        Object oldVal = e.getValue();
        e.setValue(element);
        // Replacing a value is not a structural change, so modCount stays and open iterators
        // remain valid; the node is marked pending instead.
        e.markPending();
        return oldVal;
    }

    public void add(int index, Object element) {
        // index == size appends before header, since nodeAt accepts only indexes below size.
        WeightedNode l = (index == size ? header : nodeAt(index));
        insertBefore(element, l);
    }


    public boolean remove(Object o) {
        if (o==null) {
            // Walks first to last and unlinks only the first match.
            for (WeightedNode e = (WeightedNode)header.getLeft(); e != header; e = (WeightedNode) e.getLeft()) {
                if (e.getValue()==null) {
                    unlink(e);
                    return true;
                }
            }
        } else {
            for (WeightedNode e = (WeightedNode) header.getLeft(); e != header; e = (WeightedNode) e.getLeft()) {
                if (o.equals(e.getValue())) {
                    unlink(e);
                    return true;
                }
            }
        }
        return false;
    }

    public Object remove(int index) {
        WeightedNode child = nodeAt(index);
        unlink(child);
        return child.getValue();
    }

    public void removeRange(int fromIndex, int toIndex)
    {
        // An empty range returns before any bounds check. fromIndex is checked only by nodeAt, so
        // it must be below size.
        if (fromIndex == toIndex)
                return;
        if ((toIndex < 0) || (toIndex > size))
              throw new IndexOutOfBoundsException("Index: "+toIndex+", Size: "+size);

        WeightedNode next = nodeAt(fromIndex);
        int max = toIndex - fromIndex;
        for (int i=0; i < max; i++) {
          // The following node is read before unlink, because unlink hands the node to the
          // recycler. Each unlink call lowers size and raises modCount.
          WeightedNode aux = (WeightedNode)next.getLeft();
          unlink(next);
          next= aux;
        }
    }

    public void removeSubRange(int fromIndex, int toIndex) {
      removeRange(fromIndex, toIndex);
    }


    private void unlink(WeightedNode e) {
        if (e == header) {
            throw new NoSuchElementException();
        }

        ((WeightedNode)e.getRight()).setLeft(e.getLeft());
        ((WeightedNode)e.getLeft()).setRight(e.getRight());

        // Reinyect Node to recycler
        releaseNode(e);

        size--;
        modCount++;
    }


    /**
     * Returns the Entry at the specified position in this list.
     *
     * @param index index of Entry to return.
     * @return the Entry at the specified position in this list.
     * @throws    IndexOutOfBoundsException is the specified index is is
     *            out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    private WeightedNode nodeAt(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("Index: "+index+
                                                          ", Size: "+size);

        WeightedNode e = header;
        // Walks from the nearer end. With size 5, index 1 takes two forward steps (first, then
        // second) and index 3 takes two backward steps (last, then the one before it).
        if (index < (size / 2)) {
            for (int i = 0; i <= index; i++) {
                e = (WeightedNode)e.getLeft();
            }
        } else {
            for (int i = size; i > index; i--) {
                e = (WeightedNode)e.getRight();
            }
        }
        return e;
    }



  public int indexOf(Object o) {
    int index = 0;
    if (o==null) {
        for (WeightedNode e = (WeightedNode)header.getLeft(); e != header; e = (WeightedNode)e.getLeft()) {
            if (e.getValue()==null) {
              return index;
            }
          index++;
        }
    } else {
      for (WeightedNode e = (WeightedNode)header.getLeft(); e != header; e = (WeightedNode)e.getLeft()) {
          if (o.equals(e.getValue())) {
            return index;
          }
          index++;
      }
    }
    return -1;
  }

  public int indexOfFrom(Object o, int index) {
    // Index 0 searches from the first node. Any other index must be below size, because nodeAt
    // rejects size itself.
    if (index == 0) {
      return indexOf(o);
    }
    int key = index;
    WeightedNode e = nodeAt(index);
    if (o==null) {
      while (e != header) {
        if (e.getValue()==null) {
          return key;
        }
        key++;
        e = (WeightedNode)e.getLeft();
      }
    } else {
      while (e != header) {
        if (o.equals(e.getValue())) {
          return key;
        }
        key++;
        e = (WeightedNode)e.getLeft();
      }
    }
    return -1;
  }

    public int lastIndexOf(Object o) {
        int index = size;
        if (o==null) {
            for (WeightedNode e = (WeightedNode)header.getRight(); e != header; e = (WeightedNode)e.getRight()) {
                // index is lowered before each test, so the last node is reported as size - 1.
                index--;
                if (e.getValue()==null) {
                  return index;
                }
            }
        } else {
            for (WeightedNode e = (WeightedNode)header.getRight(); e != header; e = (WeightedNode)e.getRight()) {
              index--;
              if (o.equals(e.getValue())) {
                return index;
              }
            }
        }
      return -1;
  }

  public int lastIndexOfFrom(Object o, int index) {
    // On an empty list size - 1 is -1, so index -1 is passed on to lastIndexOf and yields -1. Any
    // other index must name an existing element, and the walk runs toward the front.
    if (index == size -1) {
      return lastIndexOf(o);
    }
    int key = index;
    WeightedNode e = nodeAt(index);
    if (o==null) {
      while (e != header) {
        if (e.getValue()==null) {
          return key;
        }
        key--;
        e = (WeightedNode)e.getRight();
      }
    } else {
      while (e != header) {
        if (o.equals(e.getValue())) {
          return key;
        }
        key--;
        e = (WeightedNode)e.getRight();
      }
    }
    return -1;
  }

  /**
   * Replaces the contents of this list with the given WeightedNodes, linked in iteration order.
   * An empty collection resets the list.
   * @param contents the nodes to link into this list
   */
  public void setContents( Collection contents ) {
    // The given nodes themselves become the chain, and the nodes held before are not released.
    // modCount is not changed, and size is taken from contents.size(), so the collection must
    // yield exactly that many WeightedNodes. An empty collection goes through reset() and so also
    // empties the recycler.
    if (contents.size() <= 0 ) {
      reset();
      return;
    }
    Iterator iter = contents.iterator();
    WeightedNode e0 = (WeightedNode)iter.next();

    header.setLeft(e0);
    e0.setRight(header);

    WeightedNode previous = e0;

    while(iter.hasNext()) {
      WeightedNode current = (WeightedNode)iter.next();
      previous.setLeft(current);
      current.setRight(previous);
      previous = current;
    }
    previous.setLeft(header);
    header.setRight(previous);
    size = contents.size();
  }


    /**
     * Reinjects a Node into the recycler.
     *
     * @param n the node removed from this list
     */
    private void releaseNode(WeightedNode n) {
      // Every released node has clearChildren called, but only nodes that are not fixed are reset
      // to STATE_ROOT and put back in the recycler.
      n.clearChildren();
      // Reinyect Node to recycler
      if (!n.isFixed()) {
        n.setState(WeightedNode.STATE_ROOT);
        recycler.add(n);
      }
    }

    private void releaseAll() {
      // Reinject all the nodes to the recycler
      List flipNodes = new LinkedList();
      // The walk runs from the last node to the first and finishes before any node is released, so
      // it never reads a node already handed to the recycler.
      WeightedNode next= (WeightedNode)header.getRight();
      while(next != header) {
        flipNodes.add(next);
      next = (WeightedNode)next.getRight();
      }
      Iterator iter = flipNodes.iterator();
      while(iter.hasNext()) {
       next =  (WeightedNode) iter.next();
       releaseNode(next);
      }
    }


    /**
     * Return the Recycler.
     *
     * @return the recycler that receives the removed nodes
     */
    public LinkedPool getRecycler() {
        return recycler;
    }


    private WeightedNode insertBefore(Object e, WeightedNode succ) {
      // The new node takes succ as its following node and succ's old predecessor as its preceding
      // one. The next two lines point those neighbours at it. With succ == header this appends,
      // and with the first node it prepends.
      WeightedNode newNode = new WeightedNode(e, succ, succ.getRight());
      newNode.getRight().setLeft(newNode);
      newNode.getLeft().setRight(newNode);
      size++;
      modCount++;
      return newNode;
    }


  /**
     * Returns a shallow copy of this <tt>PersistentLinkedList</tt>. The
     * elements are not cloned; the clone gets its own chain of nodes.
     *
     * @return a shallow copy of this <tt>PersistentLinkedList</tt> instance.
     */
    public Object clone() {
        PersistentLinkedList clone = null;
        try {
            // super.clone copies every field reference, recycler included, so the clone shares
            // this list's recycler. header, size and modCount are replaced below.
            clone = (PersistentLinkedList) super.clone();
                    } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

        // Put clone into "virgin" state
        clone.header = new WeightedNode();
        clone.header.setLeft(clone.header);
        clone.header.setRight(clone.header);
        clone.size = 0;
        // modCount restarts at 0 and then rises once for each add below.
        clone.modCount = 0;

        // Initialize clone with our elements
        for (WeightedNode e = header.getLeft(); e != header; e = e.getLeft()) {
            clone.add(e.getValue());
        }
        return clone;
    }

    /**
     * Returns an array containing all of the elements in this list
     * in the correct order.
     *
     * @return an array containing all of the elements in this list
     *               in the correct order.
     */
    public Object[] toArray() {
        Object[] result = new Object[size];
        int i = 0;
        for (WeightedNode e = header.getLeft(); e != header; e = e.getLeft())
            result[i++] = e.getValue();
        return result;
    }

    /**
     * Returns an array containing all of the elements in this list in
     * the correct order; the runtime type of the returned array is that of
     * the specified array.  If the list fits in the specified array, it is
     * returned therein.  Otherwise, a new array is allocated with the runtime
     * type of the specified array and the size of this list.<p>
     *
     * If the list fits in the specified array with room to spare (i.e., the
     * array has more elements than the list), the element in the array
     * immediately following the end of the list is set to <tt>null</tt>.
     * This is useful in determining the length of the list <i>only</i> if
     * the caller knows that the list does not contain any null elements.<p>
     *
     * Like the <tt>toArray</tt> method, this method acts as bridge between
     * array-based and collection-based APIs. Further, this method allows
     * precise control over the runtime type of the output array, and may,
     * under certain circumstances, be used to save allocation costs<p>
     *
     * Note that <tt>toArray(new Object[0])</tt> is identical in function to
     * <tt>toArray()</tt>.
     *
     * @param a the array into which the elements of the list are to
     *          be stored, if it is big enough; otherwise, a new array of the
     *          same runtime type is allocated for this purpose.
     * @return an array containing the elements of the list.
     */
    public Object[] toArray(Object a[]) {
        // A too-short array is replaced by one of the same component type sized to the list. A
        // longer one gets null just after the last element.
        if (a.length < size)
            a = (Object[]) Array.newInstance(
                              a.getClass().getComponentType(), size);

        int i = 0;
        for (WeightedNode e = header.getLeft(); e != header; e = e.getLeft()) {
            a[i++] = e.getValue();
    }

        if (a.length > size) {
            a[size] = null;
        }
        return a;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        String delim = "";
        for (WeightedNode e = header.getLeft(); e != header; e = e.getLeft()) {
               // Each line is the node's own toString, not just its value.
               sb.append(delim).append(e.toString());
               delim = "\n";
        }
        return sb.toString();
    }


    /**
     * Save the state of the <tt>PersistentLinkedList</tt> instance to a stream
     * (that is, serialize it).
     *
     * @serialData The size of the list (the number of elements it
     *             contains) is emitted (int), followed by all of its
     *             elements (each an Object) in the proper order.
     */
    private synchronized void writeObject(ObjectOutputStream s)
        throws IOException {

        // Write out any hidden serialization magic
        s.defaultWriteObject();

        // Write out size
        s.writeInt(size);

        // Write out all elements in the proper order.
        for (WeightedNode e = header.getLeft(); e != header; e = e.getLeft()) {
            // Only values are written. Node state such as the pending mark or fixed flag is not,
            // and readObject builds fresh nodes.
            s.writeObject(e.getValue());
        }
    }


    /**
     * Reconstitute the <tt>PersistentLinkedList</tt> instance from a stream
     * (that is, deserialize it).
     */
    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {

        // Read in any hidden serialization magic
        s.defaultReadObject();

        // Read in size
        int n = s.readInt();

        // Create the header entry
        header = new WeightedNode();
        // Field initializers of this class do not run on deserialization, so the transient size is
        // 0 and the header must be built here. add() then rebuilds size and links.
        header.setLeft(header);
        header.setRight(header);
        recycler = new LinkedPool();

        // Read in all elements in the proper order.
        for (int i=0; i<n; i++)
            add(s.readObject());
    }

      public static boolean debugMode = false;

      // Grows the list with null elements or shrinks it to the given size
      public void setSize(int size) {
        // Growing appends nulls through add(), one modCount step each, and shrinking unlinks the
        // tail through removeRange. A negative size ends in IndexOutOfBoundsException from nodeAt.
        if (size >= this.size) {
          int currSize = this.size;
          for (int i=0; i< (size-currSize); i++) {
            add(null);
          }
        } else { // we are resizing to something smaller
          removeRange(size, this.size);
        }
      }

    public String formatElements() {
          // The values, as AbstractCollection.toString formats them.
          Iterator it = iterator();
        StringBuffer sb = new StringBuffer("[");
          String sep="";
          while (it.hasNext()) {
              Object val = it.next();
              sb.append(sep).append(String.valueOf(val));
              sep = ", ";
          }
        sb.append("]");
        return sb.toString();
    }

    /**
     * List iterator over values. When built with a persistence manager, each remove, set and add
     * reports markDirty for the owning object and its ownerIndex.
     */
    private class PersistentListItr implements ListIterator {
        /**
         * The last WeightedNode that was returned by next() or previous().  Set to header
         * if no WeightedNodes have been returned yet.
         */
        private WeightedNode lastReturned = header;

        /**
         * The next WeightedNode that will be returned by next().  Set to first WeightedNode (header.left)
         * if next() has not yet been called, set to header if next() has
         * been called, and set to the WeightedNode to be returned by the first call to
         * previous() if previous() before next() has been called.
         */
        private WeightedNode next;

        /**
         * The index of the next element.  (Returned by nextIndex() and
         * previousIndex()).
         */
        private int nextIndex;

        /**
         * The modCount value that the iterator believes that the backing
         * List should have.  If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        private int expectedModCount = modCount;

        /**
         * Set when the iterator was created for a persistent object; changes made
         * through the iterator are reported to this manager.
         */
        private ManagedStateManager owner;
        private PersistenceCapable persistable;

        private int ownerIndex;

        PersistentListItr(ManagedStateManager owner, PersistenceCapable persistable, int ownerIndex, int index) {
            this(index);
            this.owner = owner;
            this.persistable = persistable;
            this.ownerIndex = ownerIndex;
        }

        PersistentListItr(int index) {
            if (index < 0 || index > size)
                throw new IndexOutOfBoundsException("Index: "+index+
                                                              ", Size: "+size);
            // Starts from the nearer end. With size 4 and index 3 it steps back once from header
            // to the last node, leaving nextIndex at 3.
            if (index < (size >> 1)) {
                next = header.getLeft();
                for (nextIndex=0; nextIndex<index; nextIndex++)
                    next = next.getLeft();
            } else {
                next = header;
                for (nextIndex=size; nextIndex>index; nextIndex--)
                    next = next.getRight();
            }

        }

        public boolean hasNext() {
            // The end is found by count, not by reaching header.
            return nextIndex != size;
        }

        public Object next() {
            checkForComodification();
            if (nextIndex == size)
                throw new NoSuchElementException();

            lastReturned = next;
            next = next.getLeft();
            nextIndex++;
            return lastReturned.getValue();
        }

        public boolean hasPrevious() {
            return nextIndex != 0;
        }

        public Object previous() {
            if (nextIndex == 0)
                throw new NoSuchElementException();

            lastReturned = next = next.getRight();
            nextIndex--;
            checkForComodification();
            return lastReturned.getValue();
        }

        public int nextIndex() {
            return nextIndex;
        }

        public int previousIndex() {
            return nextIndex-1;
        }

        public void remove() {
          if (persistable != null) {
            owner.markDirty(persistable, ownerIndex); // report the change to the owner's manager
          }

          unlink(lastReturned);
            // After previous(), next and lastReturned are the same node, so next moves to the node
            // after it and nextIndex already points right. After next(), the removed node lay
            // before the cursor, so nextIndex drops by one.
            if (next==lastReturned) {
                next = lastReturned.getLeft();
            } else {
                nextIndex--;
            }
            lastReturned = header;
            // Matches the single modCount step made by unlink, keeping this iterator valid while
            // other open iterators fail.
            expectedModCount++;
        }

        public void set(Object e) {
            if (lastReturned == header)
                throw new IllegalStateException();
            checkForComodification();
          if (persistable != null) {
            owner.markDirty(persistable, ownerIndex); // report the change to the owner's manager
          }
          // As in PersistentLinkedList.set, the node is marked pending so the new value is written.
          lastReturned.setValue(e);
          lastReturned.markPending();
        }

        public void add(Object e) {
            checkForComodification();
            lastReturned = header;
            if (persistable != null) {
              owner.markDirty(persistable, ownerIndex); // report the change to the owner's manager
            }
            // The new element goes in before next, so a following next() skips it and previous()
            // returns it. nextIndex and expectedModCount each follow the one insertBefore step.
            insertBefore(e, next);
            nextIndex++;
            expectedModCount++;

        }

        final void checkForComodification() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
        }


    }


  /**
   * Return the modification count for this list.
   *
   * @return the modification count
   */
  public int getModCount() {
        return modCount;
    }

  /**
   * Compares this list with another list element by element, using equals.
   * @param o the object to compare with
   * @return true if o is a list holding equal elements in the same order
   */
  public boolean sameElements(Object o) {
    if (o == this)
      return true;

    if (!(o instanceof List))
      return false;

    // This list is walked with its own value iterator. Elements are compared with equals, null
    // matches only null, and lists of different lengths are unequal.
    ListIterator e1 = listIterator();
    ListIterator e2 = ((List) o).listIterator();
    while (e1.hasNext() && e2.hasNext()) {
      Object o1 = e1.next();
      Object o2 = e2.next();
      if (!(o1==null ? o2==null : o1.equals(o2)))
        return false;
    }
    return !(e1.hasNext() || e2.hasNext());
  }


    public ListIterator listIterator(int index) {
        return new PersistentListItr(index);
    }

    /**
     * Changes made through the returned iterator are reported to pm for owner and ownerIndex.
     */
    public ListIterator listIteratorOf(ManagedStateManager pm, PersistenceCapable owner, int ownerIndex, int index) {
        return new PersistentListItr(pm, owner, ownerIndex, index);
    }

    public Iterator iterator2(){
      return new NodeIterator(0);
  }

    /**
     * Iterator over the WeightedNodes themselves rather than their values.
     */
    private class NodeIterator implements ListIterator {
        /**
         * The last WeightedNode that was returned by next() or previous().  Set to header
         * if no WeightedNodes have been returned yet.
         */
        private WeightedNode lastReturned = header;

        /**
         * The next WeightedNode that will be returned by next().  Set to first WeightedNode (header.left)
         * if next() has not yet been called, set to header if next() has
         * been called, and set to the WeightedNode to be returned by the first call to
         * previous() if previous() before next() has been called.
         */
        private WeightedNode next;

        /**
         * The index of the next element.  (Returned by nextIndex() and
         * previousIndex()).
         */
        private int nextIndex;

        /**
         * The modCount value that the iterator believes that the backing
         * List should have.  If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        private int expectedModCount = modCount;


        /**
         * Yields the WeightedNodes rather than their values and reports nothing to a persistence
         * manager. set() replaces the value held in the returned node.
         */
        NodeIterator(int index) {
            if (index< 0 || index > size)
                throw new IndexOutOfBoundsException("Index: "+index+
                                                              ", Size: "+size);
            if (index < (size >> 1)) {
                next = header.getLeft();
                for (nextIndex=0; nextIndex<index; nextIndex++)
                    next = (WeightedNode)next.getLeft();
            } else {
                next = header;
                for (nextIndex=size; nextIndex>index; nextIndex--)
                    next = (WeightedNode)next.getRight();
            }

        }

        public boolean hasNext() {
            return nextIndex != size;
        }

        public Object next() {
            checkForComodification();
            if (nextIndex == size)
                throw new NoSuchElementException();

            lastReturned = next;
            next = (WeightedNode)next.getLeft();
            nextIndex++;
            return lastReturned;
        }

        public boolean hasPrevious() {
            return nextIndex != 0;
        }

        public Object previous() {
            if (nextIndex == 0)
                throw new NoSuchElementException();

            lastReturned = next = (WeightedNode)next.getRight();
            nextIndex--;
            checkForComodification();
            return lastReturned;
        }

        public int nextIndex() {
            return nextIndex;
        }

        public int previousIndex() {
            return nextIndex-1;
        }

        /**
         * Same cursor rule as the value iterator's remove. lastReturned is header until next() or
         * previous() is called, and unlink then throws NoSuchElementException.
         */
        public void remove() {
            unlink(lastReturned);
            if (next==lastReturned) {
                next = (WeightedNode)lastReturned.getLeft();
            } else {
                nextIndex--;
            }
            lastReturned = header;
            expectedModCount++;
        }

        public void set(Object e) {
            if (lastReturned == header)
                throw new IllegalStateException();
            checkForComodification();
            lastReturned.setValue(e);
        }

        public void add(Object e) {
            checkForComodification();
            lastReturned = header;
            insertBefore(e, next);
            nextIndex++;
            expectedModCount++;
        }
        final void checkForComodification() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
        }
    }
  }
