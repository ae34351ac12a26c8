package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Collection;
import java.util.Iterator;

/**
 * Query result collection whose iterator loads each instance with the class name of the
 * queried type.
 */
public class RefreshingResultCollection extends CandidateResultCollection {
	private boolean useAltLookup;
	private String tableName;

  public RefreshingResultCollection(BasePersistenceManager avec_manager, Collection avec_result, 
      MemberMapping rmd, boolean avec_collectSubClass) {
    super(avec_manager, avec_result);
    
    useAltLookup = avec_collectSubClass;
    tableName = rmd.getName();
    
    
  }

  /**
	 * Returns an iterator over the elements in this collection.
	 * 
	 * @return an Iterator over the elements in this collection
	 */
	public Iterator iterator() {
    return new FilteredResultIterator(tableName, useAltLookup, super.persistenceManager, super.ids.iterator());
  }
}
