/*
 * Keeps Node elements in a circular doubly linked list closed by a sentinel head, so head.next is
 * the oldest node and head.prev the newest. add links a node at the tail and marks this pool as
 * its owner; acquire unlinks from the front and detach from anywhere, both clearing the node's
 * links and owner. The owner field keeps a node in at most one pool at a time. size counts linked
 * nodes and modCount counts structural changes, which PoolIterator compares to fail fast.
 */
package com.valbedor.lido.ds.jdbc.pool;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Pool implementation with a linked model.
 */
public class LinkedPool {
    /**
     * Sentinel that is never returned; in an empty pool both its links point at itself.
     */
    Node head;
    int modCount;    // For iterator
    int size = 0;

    public LinkedPool() {
        modCount = 0;
        head = new Node();
        head.next = head.prev = head;
    }

    /**
     * Search the next object, detach and return it
     */
    public Object acquire() {
        // Takes the oldest node: for a pool holding A, B, C, acquire returns A and leaves B first.
        if (isEmpty()) throw new NoSuchElementException("list is empty");
        Node first = head.next;
        Node next = first.next;
        head.next = next;
        next.prev = head;

        first.next = null;
        first.prev = null;
        // Clearing owner lets the node be added to any pool afterwards.
        first.owner = null;

        modCount++;
        size--;
        return first;
    }

    public void add(Object obj) {
        if (obj == null) throw new UnsupportedOperationException("Pool can't have null value");
        // An argument that is not a Node fails this cast with ClassCastException.
        Node added = (Node) obj;
        // object already belongs to another pool
        if (added.owner != null && added.owner != this)
            throw new ConcurrentModificationException("Your object is linked by another LinkedPool, can not add " + obj);
        // object already linked in this pool is unlinked before being relinked at the tail
        else if (added.owner == this)
            detach(added);

        added.owner = this;
        Node l = head.prev;
        l.next = added;
        head.prev = added;
        added.prev = l;
        added.next = head;
        // For a node re-added to this pool, detach already subtracted one, so size ends unchanged.
        size++;
        modCount++;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the newest node, while acquire takes the oldest, so the two differ once the pool
     * holds more than one node.
     */
    public Object peek() {
        if (isEmpty()) throw new NoSuchElementException("Pool empty");
        else return head.prev;
    }


    /**
     * Detach the object, the object must be properly linked
     */
    public void detach(Object obj) {
        if (obj == null) throw new UnsupportedOperationException("Pool can't have null value");
        // On an empty pool, or for a node owned by another pool or none, nothing changes and
        // nothing is thrown.
        if (!isEmpty()) {
            Node remove = (Node) obj;
            if (remove.owner == this) {
                remove.prev.next = remove.next;
                remove.next.prev = remove.prev;
                remove.next = null;
                remove.prev = null;
                remove.owner = null;
                size--;
                modCount++;
            }
        }
    }


    public void clear() {
        if (!isEmpty()) {
            // Removing through the iterator clears each node's links and owner so it can join
            // another pool; the reset below leaves head and size as the loop already left them.
            Iterator it = iterator();
            while (it.hasNext()) {
                it.next();
                it.remove();
            }
            head.prev = head.next = head;
            modCount++;
            size = 0;
        }
    }

    public Iterator iterator() {
        return new PoolIterator();
    }

    public int size() {
        return size;
    }

    public String toString() {
        String sep = "";
        StringBuffer buf = new StringBuffer("LinkedPool [");
        // An empty pool prints as LinkedPool [ Empty ]; otherwise nodes are listed from oldest to
        // newest.
        if (!isEmpty()) {
            for (Node n = head.next; n != head; n = n.next) {
                buf.append(sep).append(String.valueOf(n));
                sep = ", ";
            }
            buf.append("]");
        }
        else buf.append(" Empty ]");
        return buf.toString();
    }

    /**
     * Discard n elements
     */
    public void discard(int n) {
        // Drops the oldest n nodes: with five nodes, discard(2) removes the first two. When n
        // exceeds size, clear empties the pool and the loop finds nothing; a negative n never
        // reaches zero, so every node is removed.
        if (n > size) {
            clear();
        }
        Iterator it = new PoolIterator();
        while (it.hasNext() && n != 0) {
            it.next();
            it.remove();
            n--;
        }
    }


    /**
     * LinkedPool iterator allows to perform Java Collection's iterator action on the Pool
     */
    class PoolIterator implements Iterator {
        /**
         * remove increments this in step with detach, so only changes made outside this iterator
         * make next throw.
         */
        private int expectedModCount = modCount;
        private Node nextNode = head;  // last visited or head, no prev for head.
        /**
         * Nodes returned and not removed; hasNext compares it with the live size, so a removal
         * lowers both.
         */
        private int nextIndex = 0;
        private boolean canRemove = false;

        public boolean hasNext() {
            return nextIndex < size;
        }

        /**
         * Returns the next element in the iteration
         */
        public Object next() {
            if (hasNext()) {
                Node node = nextNode.next;
                // Stops the walk before it wraps around the ring back to the sentinel.
                if (node == head) throw new NoSuchElementException("List is empty");
                else {
                    checkForComodification();
                    nextNode = node;
                    nextIndex++;
                    canRemove = true;
                    return nextNode;
                }
            }
            else throw new NoSuchElementException("list is Empty");
        }

        /**
         * Removes the last element returned by the <code>Iterator</code>.
         */
        public void remove() {
            if (canRemove) {
                // Stepping back to the predecessor lets the next call continue with the node that
                // followed the removed one.
                Node next = nextNode.prev;

                detach(nextNode);
                nextNode = next;
                nextIndex--;
                canRemove = false;
                expectedModCount++;
            }
            else throw new IllegalStateException("\"next\" must be called before \"remove\"");
        }

        /**
         * Fails if the pool was changed outside this iterator
         */
        final void checkForComodification() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
        }

    }
}
