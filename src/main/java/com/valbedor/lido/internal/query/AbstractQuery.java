/*
 * Base implementation of javax.jdo.Query that keeps the query text (filter, declarations,
 * ordering), the candidate class and either a candidate extent or a candidate collection, and
 * compiles them into a QueryCompilation through a QueryCompiler. Every setter of a compile input
 * clears the compiled flag. Each execute method calls ensureCompiled, checks the argument count
 * against the declared parameters, binds the values, lets the compiler optimize and then runs
 * executeQuery. Without a candidate collection, the executeOnDirty matches (unless the cache is
 * ignored) are merged with the subclass's buildResult. With a collection, only that collection is
 * searched.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.execution.ExpressionEvaluator;
import com.valbedor.lido.internal.query.execution.QueryExecutor;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jdo.Extent;
import javax.jdo.I18NHelper;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public abstract class AbstractQuery implements Query
{
	static private I18NHelper messages= I18NHelper.getInstance("com.valbedor.lido.resources.QueryBundle");

	protected BasePersistenceManager objectManager;
	protected String filter;

	protected String paramDeclarations;
	protected String variableDeclarations;
	protected String ordering;
	protected String importDeclarations;
	protected Class candidateClass;
	protected Extent candidateExtent;
	protected Map hints= new HashMap();
	/**
	 * False whenever a compile input changed after the last compile; ensureCompiled tests it to
	 * decide whether to rebuild compilation.
	 */
	protected boolean compiled= false;
	protected boolean ignoreCache= false;

	protected QueryCompiler queryCompiler;
	/**
	 * Built by ensureCompiled and reused by every execution until a setter clears compiled; the
	 * execute methods bind argument values into its parameters before each run.
	 */
	protected QueryCompilation compilation;
	protected ExpressionEvaluator resultBuilder;

	/**
	 * Each setCandidates overload clears the other candidate source, and executeQuery takes the
	 * collection path whenever this field is non-null.
	 */
	private Collection candidateCollection;

	// ========================================================================
	//	Life Cycle Methods
	// ========================================================================

	public AbstractQuery(PackageMetadata2 metadata)
	{
		initCompiler(metadata);
	}

	protected void initCompiler(PackageMetadata2 metadata)
	{
		queryCompiler= new QueryCompiler(metadata, objectManager);
	}

	public void setObjectManager(BasePersistenceManager om)
	{
		objectManager= om;
	}

	public void initFromQuery(BasePersistenceManager om, Object query)
	{
		objectManager= om;

		// The source must be an AbstractQuery or this cast throws ClassCastException; it must also
		// be compiled, or a JDOUserException follows.
		AbstractQuery other= (AbstractQuery)query;

		if (!other.compiled) 
		{
			throw new JDOUserException("The given query is not compiled");
		}

		// setClass clears compiled and installs a CandidateExtent when this query has none yet;
		// the other query's candidate extent and collection are not copied.
		this.setClass(other.candidateClass);
		filter= other.filter;
		paramDeclarations= other.paramDeclarations;
		variableDeclarations= other.variableDeclarations;
		ordering= other.ordering;
		importDeclarations= other.importDeclarations;
		ignoreCache= other.ignoreCache;

		// The other query must have compiled first; the copied parts are compiled again on first use.
		compilation= other.compilation;
	}

	public void initWithSource(BasePersistenceManager om, String language, Object filter)
	{
		throw new UnsupportedOperationException("[QueryImpl::init] not yet implemented for this datasource");
	}

	public void initWithClass(BasePersistenceManager om, Class candidateClass)
	{
		initWithClassAndFilter(om, candidateClass, null);
	}
	
	public void initWithClassAndExtent(BasePersistenceManager om, Class candidateClass, Extent candidateExtent)
	{
		// initWithClass goes through setClass, which may install a CandidateExtent; the assignment
		// below replaces it with the caller's extent.
		initWithClass(om, candidateClass);

		this.candidateExtent= candidateExtent;			
	}

	public void initWithClassAndCandidates(BasePersistenceManager om, Class candidateClass, Collection candidateCollection)
	{
		objectManager= om;
		this.setClass(candidateClass);
		setCandidates(candidateCollection);
	}

	public void initWithClassAndFilter(BasePersistenceManager om, Class candidateClass, String filter)
	{
		objectManager= om;
		this.setFilter(filter);
		this.setClass(candidateClass);
	}

	public void initWithExtentAndFilter(BasePersistenceManager om, Extent candidates, String filter)
	{
		objectManager= om;
		setFilter(filter);
		// The candidate class is taken from the extent itself; setCandidates(Extent) then stores
		// the extent and drops any candidate collection.
		this.setClass(candidates.getCandidateClass());
		this.setCandidates(candidates);
	}

	public void initWithExtent(BasePersistenceManager om, Extent candidates)
	{
		objectManager= om;
		this.setClass(candidates.getCandidateClass());
		this.setCandidates(candidates);
	}

	public void initWithCandidatesAndFilter(BasePersistenceManager om, Class candidateClass, Collection candidateCollection, String filter)
	{
		objectManager= om;

		this.setFilter(filter);
		this.setClass(candidateClass);
		this.setCandidates(candidateCollection);
	}

	public void initWithClassExtentFilter(BasePersistenceManager om, Class candidateClass, Extent candidates, String filter)
	{
		initWithClassAndFilter(om, candidateClass, filter);
		this.setCandidates(candidates);
	}

	public void setClass(Class candidateClass)
	{
		compiled= false;

		this.candidateClass= candidateClass;

		if (candidateExtent == null)
		{
			// The default extent reads candidateClass from this query on every call, so later
			// setClass calls stay visible through it.
			candidateExtent= new CandidateExtent();
		}
	}

	public void setCandidates(Extent candidateExtent)
	{
		compiled= false;

		this.candidateExtent= candidateExtent;

		candidateCollection= null;
	}

	public void setCandidates(Collection candidates)
	{
		// Unlike the extent overload, this leaves compiled as it is; compileQuery receives only
		// the text fields and the class, not the candidates.
		candidateCollection= candidates;
		candidateExtent= null;
	}

	public void setFilter(String filter)
	{
		compiled= false;

		this.filter= filter;
	}

	public void setOrdering(String ordering)
	{
		compiled= false;

		this.ordering= ordering;
	}

	public void setIgnoreCache(boolean flag)
	{
		this.ignoreCache = flag;
	}
	
	public Class getCandidateClass2()
	{
		return candidateClass;
	}

	public boolean getIgnoreCache()
	{
		// Setting the jdo.ignorecache system property to any value forces the cache to be ignored,
		// whatever the flag says.
		if (System.getProperty("jdo.ignorecache") != null)
			return true;
			
		return ignoreCache;
	}

	public PersistenceManager getPersistenceManager()
	{
		return objectManager;
	}

	public void declareImports(String declaration)
	{
		compiled= false;

		importDeclarations= declaration;		
	}

	public void declareParameters(String declarations)
	{
		compiled= false;

		paramDeclarations= declarations;		
	}

	public void declareVariables(String declaration)
	{
		compiled= false;

		variableDeclarations= declaration;		
	}

	// ========================================================================
	//	Execute methods
	// ========================================================================

	public void compile()
	{
		ensureCompiled();
	}

	public Object execute()
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		int nbArguments= 0;

		// With no arguments the query must declare none; a query declaring one parameter fails
		// here with counts 1 and 0.
		if (nbParameters != 0) 
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		applyCompiledFilter();

		return executeQuery();
	}
	
	public Object execute(Object p1)
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		int nbArguments= 1;

		// Example: a query declaring two parameters and called through this overload compares 2
		// against 1 and throws before anything is bound.
		if (nbParameters != nbArguments) 
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		Object[] args= {p1};

		compilation.getParameters().bindValues(args);

		// Optimization runs on every execution after the values are bound, not only after a
		// compile.
		applyCompiledFilter();

		return executeQuery();
	}

	public Object execute(Object p1, Object p2)
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		int nbArguments= 2;

		if (nbParameters != nbArguments) 
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		Object[] args= {p1, p2};

		compilation.getParameters().bindValues(args);

		applyCompiledFilter();

		return executeQuery();
	}

	public Object execute(Object p1, Object p2, Object p3)
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		int nbArguments= 3;

		if (nbParameters != nbArguments) 
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		Object[] args= {p1, p2, p3};
		
		compilation.getParameters().bindValues(args);

		applyCompiledFilter();

		return executeQuery();
	}

	/**
	 * This method builds query result according to filter and param values.
	 * 
	 * @param map is Map of parameters bindings (name -> value).
	 */
	public Object executeWithMap(Map map)
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		// Only the number of entries is checked here; matching names to declared parameters is
		// left to bindMap, and a null map fails on size().
		int nbArguments= map.size();

		if (nbParameters != nbArguments)
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		compilation.getParameters().bindMap(map);

		applyCompiledFilter();

		return executeQuery();
	}
	
	/**
	 * This method builds query result according to filter and param values.
	 */
	public Object executeWithArray(Object[] values)
	{
		ensureCompiled();

		int nbParameters= compilation.getParameters().getParameterCount();
		int nbArguments= values.length;

		if (nbParameters != nbArguments) 
		{
			throw new JDOFatalUserException(messages.msg("LIDOERR_MismatchingParametersNumber", new Integer(nbParameters), new Integer(nbArguments)));
		}

		compilation.getParameters().bindValues(values);

		applyCompiledFilter();

		return executeQuery();
	}

	// ========================================================================
	//	Query Results methods
	// ========================================================================

	public void close(Object result)
	{
	}

	public void closeAll()
	{
		;
	}


	// ========================================================================
	//	Private methods
	// ========================================================================

	public void ensureCompiled()
	{
		// Recompiles only when a setter has cleared the flag, so repeated executions share one
		// compilation.
		if (compiled) 
		{
			return;
		}
		
        // objectManager must already be set by an init method or setObjectManager, because its
        // configuration context supplies the logger.
        queryCompiler.setLogger(objectManager.getConfigContext().getLogger());

		compilation= queryCompiler.compileQuery(importDeclarations,
			filter, paramDeclarations, variableDeclarations, ordering, candidateClass);

		// The flag is set only after compileQuery returns, so a compile that throws leaves it
		// false and the next call tries again.
		compiled= true;
	}

	public void applyCompiledFilter()
	{
		queryCompiler.optimize(compilation);
	}

	protected Object executeQuery()
	{
		QueryResult candidates= null;

        // process query hints if any
        try
        {
            // A bound parameter named LIDOHINTS carries hints as a comma-separated key=value
            // string and must be a String or the cast throws; a JDOFatalUserException raised while
            // reading it is swallowed, and the current hints are kept.
            Object p = compilation.getParameters().getValue("LIDOHINTS");

            if (p != null)
                hints = parseHints((String) p);
        }
        catch (JDOFatalUserException ex)
        {
        }

		// If this query doesn't have a collection, we will create one using the candidate 
		// class, execute the filter, then store the union
		if (candidateCollection == null)
		{
		    // When the cache is ignored, candidates stays null, so combineResults sees no
		    // candidates and returns the subclass result alone, sorted only when there are sub
		    // filters and that result is immutable.
		    if (!getIgnoreCache()) candidates= buildClassResult();

			return combineResults(candidates);
		}
		else
		{
			return buildCollectionResult();
		}
	}

    /**
     * Splits on commas, then cuts each token at its first '='; tokens without '=' are dropped,
     * keys and values are trimmed, and a later duplicate key overwrites an earlier one. Example:
     * "a= 1, b=x=y,c" gives a to "1" and b to "x=y", and c is skipped.
     */
    protected Map parseHints(String str)
    {
        Map result = new HashMap();

        if (str == null)
            return result;

        StringTokenizer st = new StringTokenizer(str, ",", false);

        while (st.hasMoreTokens())
        {
            String pair = st.nextToken();
            int equal = pair.indexOf('=');

            if (equal != -1)
            {
                String key = pair.substring(0, equal);
                String value = pair.substring(equal + 1);

                if (key != null)
                {
                    key = key.trim();

                    if (value != null)
                        result.put(key, value.trim());
                }
            }
        }

        return result;
    }	

	private QueryResult combineResults(QueryResult candidates)
	{
		boolean hasCandidates= candidates != null && !candidates.isEmpty();
		QueryResult result = buildResult(hasCandidates);

		// If this query has sub queries we need to use an ordering collection
		if (compilation.hasSubFilters())
		{
			// If the candidate collection is not empty or the result is not
			// mutable, we need to use an OrderedResultList, 
			// otherwise we will use the default result.
			if (hasCandidates || !result.isMutable())
			{
				// Both the result and the candidates are poured into one OrderedResultList and
				// sorted by the sub filters, so the two sources come out as a single sorted
				// sequence.
				OrderedResultList ordered= new OrderedResultList(objectManager, compilation.getSubFilters());

				result.accept(ordered);
				
				if (hasCandidates)
				{
					candidates.accept(ordered);
				}
				   
				ordered.sort();

				result= ordered;
			}
		}
		// If no sub filter, we don't need an ordered collection
		else
		{
			// If the candidates collection is not empty we will accept the result into
			// a new ObjectIdCollection
			if (hasCandidates) 
			{
				// ObjectIdCollection stores ids in a HashSet, so an object found in both the
				// candidates and the result appears once, and order is not kept.
				ObjectIdCollection collection= new ObjectIdCollection(objectManager);
				candidates.accept(collection);
				result.accept(collection);

				result= collection;
			}
		}

		return result;
	}
	
	protected QueryResult buildClassResult()
	{
		QueryResult result= new QueryExecutor(objectManager, candidateClass, candidateExtent, compilation).executeOnDirty();

		return result;
	}

	protected QueryResult buildCollectionResult()
	{
		QueryResult result= new QueryExecutor(objectManager, candidateClass, candidateCollection, compilation).execute();

		if (compilation.hasSubFilters())
		{
			// Sub filters require sorting on this path too; without them, the executor's result is
			// returned as it is.
			OrderedResultList ordered= new OrderedResultList(objectManager, compilation.getSubFilters());
			result.accept(ordered);
			ordered.sort();

			result= ordered;
		}

		return result;
	}

	/**
	 * Supplies the query's own result for the class path; the flag tells whether cached candidates
	 * were found, and combineResults checks isMutable on what is returned.
	 */
	public abstract QueryResult buildResult(boolean hasCandidates);

	

	/**
	 * Default extent for a query given only a class: it reports this query's current candidate
	 * class and persistence manager and claims subclasses, its iterator is null, and its close
	 * methods do nothing.
	 */
	private class CandidateExtent implements Extent
	{
		public Iterator iterator()
		{
			return null;
		}

		public boolean hasSubclasses()
		{
			return true;
		}

		public Class getCandidateClass()
		{
			return AbstractQuery.this.candidateClass;
		}

		public PersistenceManager getPersistenceManager()
		{
			return objectManager;
		}

		public void closeAll()
		{
			;
		}

		public void close(Iterator i)
		{
			;
		}
	}
}
