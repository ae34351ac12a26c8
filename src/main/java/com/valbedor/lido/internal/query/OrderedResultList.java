/*
 * Collects the object ids of a query result together with the ordering-key values evaluated on
 * each object, sorts them, and hands out an iterator that loads the objects back by id. The
 * constructor turns the ordering nodes into parallel arrays of key expressions and directions.
 * addAllIds loads each object, evaluates every key and appends a Row unless a row with an equal id
 * is already present. sort must run after all rows are added and before iterating, because rows
 * otherwise stay in insertion order.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.UnaryPredicateNode;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

//OrderedResultList is a type of QueryResult
public class OrderedResultList 
		extends QueryResult 
			implements ObjectIdCollector{

	private BasePersistenceManager persistenceManager;
	private UnaryPredicateNode[] members;
	/**
	 * Parallel to members; each entry is a multiplier of 1 or -1 applied to that key's comparison.
	 */
	private int[] directions;
	private int count;			// number of sort keys
	/**
	 * A LinkedList makes the duplicate check in addRow a linear scan for every row added.
	 */
	private List rows = new LinkedList();	// of Row

	public OrderedResultList(BasePersistenceManager persistenceManager,List orderByNodes){
		this.persistenceManager = persistenceManager;
		initOrderings(orderByNodes);
	}
	private void initOrderings(List orderByNodes){
		count = orderByNodes.size();
		members = new UnaryPredicateNode[count];
		directions = new int[count];
		int index=0;
		for (Iterator i=orderByNodes.iterator(); i.hasNext();) {
			UnaryPredicateNode orderByNode = (UnaryPredicateNode)i.next();
			members[index]=orderByNode;
			// A non-negated node gets -1, which reverses that key's natural order: a compareTo
			// result of -1 becomes 1.
			directions[index]=orderByNode.isNegated()?1:-1;
			index++;
		}
	}
    public void addAllIds(Collection oids){
    	for (Iterator i=oids.iterator(); i.hasNext();) {
			Object id = i.next();
			// The loaded object must be PersistenceCapable, and each key's operand must be a
			// FunctionCallNode; otherwise a cast throws ClassCastException.
			PersistenceCapable o=(PersistenceCapable)persistenceManager.getObjectById(id, false);
			Object[] values = new Object[count];
			for (int j=0;j<count;j++){
				//evaluates the nth sort key on the object
			values[j]=
				((FunctionCallNode)members[j].getOperand())
					.evaluate(persistenceManager, o);
			}
			addRow(new Row(id, values));
		}
    }
    private void addRow(Row row){
    	// Row.equals compares ids only, so a later row for the same id is dropped even if its key
    	// values differ, and the first row's values are kept.
    	if (!rows.contains(row)){
    		rows.add(row);
    	} //else do not add oid twice
    }
    public void addAllOrdered(Collection rows) {
    	for (Iterator i = rows.iterator(); i.hasNext();) {
			addRow((Row) i.next());
		}
	}
    public void sort() {
    	Comparator comparator = new RowComparator(directions);
    	// Collections.sort is stable, so rows whose keys all compare equal keep their insertion
    	// order.
    	Collections.sort(rows, comparator);
    }
	
	public int size() {
		return rows.size();
	}
	public boolean isEmpty() {
		return rows.isEmpty(); 
	}
	public boolean contains(Object oid) {
		// The argument is an object, not an id, so it is mapped to its id first; a Row built from
		// the id alone is enough to match, because equality ignores the values.
		Object lidoOid=persistenceManager.getObjectId(oid);
		return rows.contains(new Row(lidoOid));
	}
	public Iterator iterator() {
		return new RowIterator(persistenceManager, rows.iterator());
	}
    public void accept(ObjectIdCollector visitor) {
    	throw new UnsupportedOperationException(
    		"addOrdered should not be used on this class");}
    
    public class RowComparator implements Comparator {
    	private int[] directions;
    	private int keyCount;
    	public RowComparator(int[] directions) {
    		this.directions = directions;
    		this.keyCount = directions.length;
    	}
    	public int compare(Object one, Object other){
    		Row row1, row2;
    		Comparable first=null, second=null;
    		int result=-1;
    		try {
    			row1 = (Row) one;
    			row2 = (Row) other;
    			for (int i=0; i<keyCount; i++) {
    				first =  (Comparable)row1.values[i];
    				second = (Comparable)row2.values[i];
    				// A null value sorts before a non-null one, and the direction is applied
    				// afterwards; the first key that differs decides. Example with direction -1:
    				// values 3 and 5 give -1, times -1 gives 1, so the row holding 5 comes first.
    				result = first == null ? (second == null ? 0 : -1) : second == null ? 1 : first.compareTo(second);
    				result *= directions[i];
    				if (result != 0) break;
    			}
    			return result;
			} catch (ClassCastException e) {
				throw e;
			}
    	}
    }

    public class Row {
        public Object id;
        public Object[] values;
        
        public Row(Object id){this.id = id;};
        public Row(Object id, Object[] values){
        	this.id = id; this.values = values;
        }
        
        public boolean equals(Object other){
        	//only compares ids
        	Row row=null;
        	try {
        		row = (Row) other;
        		return (this.id.equals(row.id));
        	} catch(ClassCastException e){ return false;}
        }
        /**
         * Hashes the id alone, which keeps hashing consistent with equals; a null id would throw
         * NullPointerException here.
         */
        public int hashCode(){return this.id.hashCode();}
    }

	public class RowIterator extends QueryResultIterator{
		public RowIterator(BasePersistenceManager store, Iterator i){super(store, i);}
		public Object nextKey(){
			// Returns the Row's id, so the inherited next() loads the object by id instead of
			// receiving the Row.
			Row row = (Row) super.nextKey();
			return row.id;
		}
	}

}
