/*
 * Holds the state of one compiled query: parameter and variable tables, an ordering symbol table,
 * a variable checker, a class resolver, the filter, ordering and grouping trees, path nodes cached
 * by text and by variable, and a list of sub filters. The constructor builds a type lookup from
 * the package metadata and resets parameters and variables through initialize. setCandidateClass
 * points both the candidate type and the resolver at the given class. getOrCreateNode creates at
 * most one path node per identifier text, and bindNode ties those nodes to variables.
 * AbstractQuery binds argument values through getParameters and sorts results whenever
 * hasSubFilters is true.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.internal.query.support.ClassResolver;
import com.valbedor.lido.internal.query.support.QueryBuilder;
import com.valbedor.lido.internal.query.support.QueryParameters;
import com.valbedor.lido.internal.query.support.QueryTreeBuilder;
import com.valbedor.lido.internal.query.support.QueryVariable;
import com.valbedor.lido.internal.query.support.SymbolTable;
import com.valbedor.lido.internal.query.support.VariableChecker;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.PathNode;
import com.valbedor.lido.internal.query.tree.PathSegmentNode;
import com.valbedor.lido.internal.query.tree.UnaryPredicateNode;
import com.valbedor.lido.internal.query.tree.VariableExpression;
import com.valbedor.lido.internal.query.types.BuiltinTypes;
import com.valbedor.lido.internal.query.types.ClassType;
import com.valbedor.lido.internal.query.visitor.TreeEvaluator;
import com.valbedor.lido.internal.query.visitor.TreePrinter;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOFatalUserException;

public class QueryCompilation implements QueryBuilder
{
	/**
	 * Type lookup built from the package metadata; the class resolver and setCandidateClass both
	 * read types through it.
	 */
	private BuiltinTypes persistenceMetadata;

	private QueryParameters parameters;
	private QueryVariable variables;
    private ClassType candidateMetadata;
    private SymbolTable ordering;
    private VariableChecker optimizer;
    private ClassResolver fieldSet;
    private ExpressionNode filterNode;
    private ExpressionNode orderingNode;
    private ExpressionNode groupingNode;

    public ExpressionNode getOrderingNode() {
		return orderingNode;
	}

	public void setOrderingNode(ExpressionNode orderingNode) {
		this.orderingNode = orderingNode;
	}

	public ExpressionNode getGroupingNode() {
		return groupingNode;
	}

	public void setGroupingNode(ExpressionNode groupingNode) {
		this.groupingNode = groupingNode;
	}

	public ClassResolver getFieldSet() {
		return fieldSet;
	}

    /**
     * Maps a variable expression's identifier to the node given to bindNode; binding the same
     * identifier again replaces the earlier node.
     */
    private Map nodesByKey = new HashMap();

    /**
     * Caches path nodes by identifier text so each distinct path gets one node; getNodesByText
     * returns this live map.
     */
    private Map nodesByText = new HashMap();

	/** List<UnaryPredicateNode> */
    private List subFilters;

	public QueryCompilation(PackageMetadata2 metadata)
	{
		persistenceMetadata= new BuiltinTypes(metadata);

		this.fieldSet= new ClassResolver(persistenceMetadata);
		
	    this.parameters = new QueryParameters();
	    this.variables = new QueryVariable();	    
	    this.ordering = new SymbolTable();
	    this.optimizer = new VariableChecker();
	    subFilters = new ArrayList();		

		initialize();
	}

	public QueryVariable getVariables()
	{
		return variables;
	}

	public BuiltinTypes getMetadataManager()
	{
		return persistenceMetadata;
	}

	public QueryParameters getParameters()
	{
		return parameters;
	}

	public ClassType getCandidateMetadata()
	{
		return candidateMetadata;
	}

	public void setCandidateClass(Class candidateClass)
	{
		// A null class is rejected with JDOFatalUserException before any lookup.
		if (candidateClass == null) 
		{
			throw new JDOFatalUserException("Candidate could not be null");
		}

		// The cast requires the metadata to return a ClassType for the candidate; any other type
		// throws ClassCastException.
		this.candidateMetadata= (ClassType)persistenceMetadata.getType(candidateClass);
		this.fieldSet.setClassName(candidateClass.getName());
	}

    /**
     * primitive to wrapper
     */
    public static Class toWrapperClass(Class primitiveClass) 
    {    		
        // Example: Integer.TYPE becomes Integer.class, while a non-primitive class and Void.TYPE
        // come back unchanged because no branch matches.
        if (primitiveClass == Boolean.TYPE)
            primitiveClass = Boolean.class;

        if (primitiveClass == Byte.TYPE)
            primitiveClass = Byte.class;

        if (primitiveClass == Character.TYPE)
            primitiveClass = Character.class;

        if (primitiveClass == Double.TYPE)
            primitiveClass = Double.class;

        if (primitiveClass == Float.TYPE)
            primitiveClass = Float.class;

        if (primitiveClass == Integer.TYPE)
            primitiveClass = Integer.class;

        if (primitiveClass == Long.TYPE)
            primitiveClass = Long.class;

        if (primitiveClass == Short.TYPE)
            primitiveClass = Short.class;

        return primitiveClass;
    }

	public SymbolTable getOrdering()
	{
		return ordering;
	}

	public VariableChecker getOptimizer()
	{
		return optimizer;
	}

	public void setFilterNode(ExpressionNode filterNode)
	{
		if (filterNode == null) 
		{
			throw new NullPointerException("Filter node is null");
		}
		
		// Both Boolean and primitive boolean are accepted; a tree whose result class is, say,
		// Integer is reported through throwError together with the node.
		if (filterNode.getResultClass() != Boolean.class && filterNode.getResultClass() != Boolean.TYPE)
		{
			QueryTreeBuilder.throwError("LIDOEXC_IllegalTypeForFilterExpr", filterNode);
		}

		this.filterNode= filterNode;
	}

	public ExpressionNode getFilterNode()
	{
		return filterNode;
	}
	
	public void initialize()
	{
		parameters.reset();
        parameters.checkAllBound();
	
		variables.reset();
	}
	
	public void setParameterValues(Map values)
	{
		getParameters().bindMap(values);
	}

	public void setParameterValues(Object[] values)
	{
		getParameters().bindValues(values);
	}

    public PathNode getOrCreateNode(IdentifierNode identifier, boolean collectionValued)
    {
		PathNode node;

		String key= identifier.getText();
		
		// The first call for a given text fixes the node kind: if "items" is first requested as
		// collection-valued, it yields a CollectionPathNode, and a later plain request returns
		// that same node.
		if ((node= (PathNode) nodesByText.get(key)) == null)
		{
			if (collectionValued)
		        node = new CollectionPathNode(identifier, this);
			else
		        node = new PathSegmentNode(identifier, this);

			nodesByText.put(key, node);
		}
		
    	return node;
    }

    public void bindNode(VariableExpression expression, PathNode node)
    {				
		// Overwrites the node's type descriptor with the variable's, so when several variables
		// share a node, the last one bound sets its type.
		node.setTypeDescriptor(expression.getTypeDescriptor());
		nodesByKey.put(expression.getIdentifier(), node);
    }

    public PathNode getNode(VariableExpression expression)
    {
		// Returns null when bindNode was never called for this identifier.
		return (PathNode) nodesByKey.get(expression.getIdentifier());
    }

    public String toString()
    {
    	TreeEvaluator evaluator= new TreeEvaluator();
        StringBuffer buffer = new StringBuffer();

        buffer.append("Filter: ");
        // Walks the filter tree with a TreePrinter that appends to the same buffer.
        evaluator.evaluate(filterNode, new TreePrinter(buffer));
        buffer.append("\nParams: ").append(parameters);
        buffer.append("\nVariables: ").append(variables);

        return buffer.toString();
    }

	public List getSubFilters()
	{
		return subFilters;
	}

	public void addSubFilter(UnaryPredicateNode node)
	{
		// Sub filters keep insertion order; one entry is enough to make hasSubFilters true, which
		// sends results through OrderedResultList in AbstractQuery.
		subFilters.add(node);
	}

	public Map getNodesByText()
	{
		return nodesByText;
	}

	public boolean hasSubFilters()
	{
		return !subFilters.isEmpty();
	}

	/**
	 * The tree the JDBC query classes turn into SQL joins and conditions: the optimised filter
	 * (stored by QueryCompiler.optimize with setOrderingNode), null without a filter.
	 */
	public ExpressionNode getFetchGroup()
	{
		// Returns the same field as getOrderingNode.
		return orderingNode;
	}
}
