package com.valbedor.lido.internal.query.execution;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.cache2.CacheEntry;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.visitor.TreeEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jdo.Extent;
import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * This class executes only queries which has already a valid abstract syntax tree of the query predicate.
 * <p>
 * The query is given as a predicate tree to be evaluated for a collection of candiates. The predicate tree contains
 * a sequence of boolean combination of atomic predicates which must be executed over the current in-memory
 * collection of persistent instances. The appraisal of a node of the predicate tree is based on the actual value
 * of attributes of the candidate object instance. Every query predicate must evaluate to boolean <code>true</code>
 * in order to be considered a matching entry of the candidate collection.
 */
public class QueryExecutor
{
    /**
     * The persistence manager in use for this session.
     */
    private BasePersistenceManager persistenceManager;

    /**
     * The extent against which the query is run.
     */
    private Extent extent;
    
    /**
     * The expected type of the objects to be returned. The object returned by the query must not be of a super class
     * of this candidate class.
     */
	private Class candidateClass;
   
    /**
     * The compiled query; its predicate tree may be <code>null</code>.
     */
    private QueryCompilation filter;
	
    /**
     * The collection of instances that are going to be searched.
     */
	private Collection candidates;
	
    /**
     * Creates an executor over a collection of candidate instances.
     */
	public QueryExecutor(BasePersistenceManager persistenceManager, Class candidateClass, Collection candidates, QueryCompilation filter)
	{
		// extent stays null on this path, so executeOnDirty treats a query with no predicate tree
		// as excluding subclasses.
		this.persistenceManager = persistenceManager;
		this.candidates = candidates;
		this.candidateClass = candidateClass;
		this.filter = filter;
	}
	
	/**
     * Creates an executor over an extent.
     *
	 * @param persistenceManager the persistence manager in use
	 * @param candidateClass the expected type of the returned objects
	 * @param extent the extent against which the query is run
	 * @param filter the compiled query
	 */
	public QueryExecutor(BasePersistenceManager persistenceManager, Class candidateClass, Extent extent, QueryCompilation filter)
	{
		this.persistenceManager = persistenceManager;
		// executeOnDirty reads extent.hasSubclasses() only when the filter has no predicate tree.
		this.extent = extent;
		this.candidateClass = candidateClass;
		this.filter = filter;
	}

    /**
     * This method actually executes the query on the in memory candidate collection and returns the result.
     * 
     * @return the <code>ResultList</code> which contains the actual results of the search predicate evaluation
     * over this query candidate collection.
	 */	
	public QueryResult execute()
    {        
        TreeEvaluator treeEvaluator = new TreeEvaluator();
        List list = new ArrayList();
        Iterator i = candidates.iterator();
		// This is the predicate tree. When it is null, execute adds every non-deleted
		// candidate.
		ExpressionNode ordering = filter.getOrderingNode();
		// One evaluator is reused for every candidate. setCandidate changes only the candidate.
		ExpressionEvaluator candidateEvaluator = new ExpressionEvaluator(persistenceManager);

		while (i.hasNext()) {
            PersistenceCapable candidate = (PersistenceCapable)i.next();
			// Null entries in the candidate collection are skipped.
			if (candidate != null) {
				// A candidate from another persistence manager aborts the whole query, even after
				// earlier matches.
				if (persistenceManager != candidate.jdoGetPersistenceManager()) {
					throw new JDOUserException("Mismatching persistence managers in query candidate instances");
				}
				// Subclass instances are accepted. A candidate of an unrelated type throws instead
				// of being skipped.
				if (candidateClass.isAssignableFrom(candidate.getClass())) {
					// Deleted instances are never returned.
					if (!candidate.jdoIsDeleted()) {
						if (ordering == null) {
							list.add(candidate);
						}
						else {
							// evaluate the predicate tree against this candidate
							candidateEvaluator.setCandidate(candidate);
							treeEvaluator.evaluate(ordering, candidateEvaluator);
							if (candidateEvaluator.isResultTrue()) {
								list.add(candidate);
							}
						}
					}
				}
				else {
					throw new JDOUserException("Mismatching type, " + candidateClass.getName() + " is not assignable "
							+ "from the class of " + candidate);
				}
			}
		}
		return new ResultList(list);
    }
	
	/**
     * This method actually executes the query on the in memory versions of the candidate objects that are dirty
     * and returns the result as a list of persistent identities.
     * <p>
     * This method is similar to a normal in-memory query execution: it iterates over a collection of candidate
     * objects and evaluates the predicate tree over them.
     * <p>
     * The difference with the normal execution is that here the scanned objects are only the ones that are dirty
     * and not deleted.
     * 
     * @return the <code>ResultList</code> which contains the actual results of the search predicate evaluation
     * over this query candidate collection.
	 */
	public QueryResult executeOnDirty()
	{
		// prepare the useful objects
		TreeEvaluator treeEvaluator = new TreeEvaluator();
		List result = new ArrayList();
		ExpressionEvaluator candidateEvaluator = new ExpressionEvaluator(persistenceManager);
		boolean includeSubclass = (extent != null) ? extent.hasSubclasses() : false;
		ExpressionNode ordering = filter.getOrderingNode();
	
		// iterate over the in memory cache entries
		final Iterator i = persistenceManager.getObjectCache().iterateEntries();
		while (i.hasNext()) {
			CacheEntry entry = (CacheEntry)i.next();
			final PersistenceCapable candidate = (PersistenceCapable)entry.get();
			final StateManager stateManager = entry.getStateManager();
			// Only dirty, not deleted, instances held in the cache are considered. Unlike
			// execute(), instances of other classes are silently skipped.
			if (candidate != null && stateManager.isDirty(candidate) && !stateManager.isDeleted(candidate)) {
				if (candidateClass.isInstance(candidate)) {
					if (ordering != null) {
						// evaluate the predicate tree against this candidate
						candidateEvaluator.setCandidate(candidate);
						treeEvaluator.evaluate(ordering, candidateEvaluator);
						if (candidateEvaluator.isResultTrue()) {
							// Identity keys are collected here, not the instances themselves.
							result.add(entry.getKey());
						}
					}
					else {
						// With no predicate tree, the exact candidate class is required unless the
						// extent includes subclasses. With a predicate tree, isInstance already
						// admits subclasses.
						if (!includeSubclass && candidate.getClass() != candidateClass) {
							continue;
						}
						result.add(entry.getKey());
					}
				}
			}
		}
		
		return new ResultList(result);
	}
	
}
