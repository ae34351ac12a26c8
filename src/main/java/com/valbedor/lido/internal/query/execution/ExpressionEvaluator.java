package com.valbedor.lido.internal.query.execution;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.support.QueryBuilder;
import com.valbedor.lido.internal.query.tree.AndExpression;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.BinaryComparisonNode;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.EndsWithExpression;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.GreaterThanEqualsNode;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.IsEmptyNode;
import com.valbedor.lido.internal.query.tree.LessThanEqualsNode;
import com.valbedor.lido.internal.query.tree.LessThanNode;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.OrExpression;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.PathNode;
import com.valbedor.lido.internal.query.tree.StartsWithExpression;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.visitor.BaseVisitor;
import com.valbedor.lido.internal.query.visitor.TreeEvaluator;

import java.util.Collection;
import java.util.Iterator;

import javax.jdo.JDOFatalInternalException;

/**
 * Evaluates query expressions for a single object candidate.
 */
public class ExpressionEvaluator extends BaseVisitor implements Cloneable, QueryBuilder
{
    /**
     * Holds the outcome of evaluations.
     */
    private Object result;

    /**
     * Starting from the first visited leaf of a binary tree this object is used to hold the value of the left 
     * operand of a binary operation.
     */
    private Object left;
    
    /**
     * This field is set to <code>true</code> when the evaluator prescribes that the traversal of a subtree should
     * stop.
     */
    private boolean skipping;

    /**
     * This constant is used to mark invalid paths, i.e. paths that could not be resolved on the candidate.
     */
    private static final Object INVALID_PATH = "INVALID PATH";

    /**
     * When this field is not <code>null</code> it points the path expression node which needs the current match to be
     * evaluated. 
     */
    private TypedAstNode pathNode;

    /**
     * The persistence manager used to evaluate paths and function calls.
     */
    protected BasePersistenceManager session;

    /**
     * This is the object that is being evaluated for a match.
     */
    protected Object candidate;

	/**
	 * Only the session is set here. result starts null, so it must be assigned before an AND/OR
	 * guard calls result.equals.
	 */
	public ExpressionEvaluator(BasePersistenceManager session)
	{
		this.session = session;
	}

    /**
     * Nodes without a dedicated visit method still run the collection-binding search.
     */
    protected void visitBase(ExpressionNode node)
    {
    	evaluate(node);
	}

    /**
     * The method evaluates an operation expression node when the expression itself contains path bindings with at
     * least a direct subexpression which is a collection assignment with a subsequent search over the collection.
     *
     * @param node the node being evaluated
     */
    private void evaluate(ExpressionNode node)
    {
        // check if one or more paths are part of a collection search
        if (node.hasNextBinding()) {

            TypedAstNode.Binding binding = node.nextBinding();
            // The candidate is recorded before searching. The clone below re-enters this method on
            // the same node, so this check stops it from searching the same binding again for this
            // candidate and lets it move on to the next binding.
            if (binding != null && !binding.containsValue(candidate)) {
                binding.addValue(candidate);
                
                // if really in need of searching the collection of values, do it on a copied expression evaluator                
                setSkipping(true);
                // While skipping is set, the match methods refuse this evaluator's visits to the
                // node's children. The node's eval method then only clears the flag, so the result
                // set below survives.
                CollectionPathNode collectionPath = binding.getTarget();
                TreeEvaluator treeEvaluator = new TreeEvaluator();
                ExpressionEvaluator evaluator;
                try{
                    // This is a shallow copy that shares session, candidate, left and pathNode.
                    // clone() resets skipping and result.
                    evaluator = (ExpressionEvaluator)clone();
                }
                catch(CloneNotSupportedException e){ // fall in case of error
                    // The fallback evaluator gets only the session and candidate. left and
                    // pathNode are not carried over.
                    evaluator = new ExpressionEvaluator(session);
                    evaluator.setCandidate(candidate);
                }
                
                try {
                    final Collection values = collectionPath.evaluateCollection(session, candidate);
                    Iterator i = values.iterator();
                    // The search stops at the first element that makes the node true, so the
                    // binding matches if any element matches.
                    while (!evaluator.isResultTrue() && i.hasNext()) {
                        // Exposes the current element through the collection path node before the
                        // node is evaluated again.
                        collectionPath.setResult(i.next());
                        // Resetting here keeps a previous element's outcome from leaking into this
                        // one.
                        evaluator.resetResult();
                        treeEvaluator.evaluate(node, evaluator);
                    }
                    result = toBoolean(evaluator.isResultTrue());
                }
                catch(PathNode.UnresolvedPathException e) {
                    // An unresolvable collection path makes the whole node false rather than
                    // INVALID_PATH.
                    result = Boolean.FALSE;
                }
            }
            // clear every visited binding
            if(!node.hasNextBinding())
                node.resetBindings();            
        }        
    }
    
    public void visitEquals(EqualsExpression e)
    {
    	evaluate(e);
        TypedAstNode child = (TypedAstNode)e.getFirstChild();
        // token type of a path expression
        if (child.getType() == 80) {
            // the value available on the candidate must be evaluated
            pathNode = child;
        }        
    }

    public void visitNotEquals(NotEqualsExpression e)
    {
    	evaluate(e);
        TypedAstNode child = (TypedAstNode)e.getFirstChild();
        // token type of a path expression
        if (child.getType() == 80) {
            // the value available on the candidate must be evaluated
            pathNode = child;
        }        
    }

    protected boolean visitBaseMatch(ExpressionNode node, Object arg, int i)
    {
        // Children are visited only while no collection search has taken over the node.
        return !skipping;
    }

    protected Object visitBaseWith(ExpressionNode node, Object[] args)
    {
    	// Generic nodes clear the flag and leave result as it is.
    	if (skipping) {
    		skipping = false;
    	}
    	return null;
    }

    /**
     * This method is called once for each candidate, before starting to evaluate the predicate.
     *
     * @param o this candidate object
     */
	public void setCandidate(Object o)
	{
		// result, left and pathNode are not reset, so values from the previous candidate stay
		// until they are overwritten.
		candidate = o;
	}
	
	/**
	 * Resets the result of this evaluator to <code>false</code>.
	 */
	public void resetResult()
	{
		result = Boolean.FALSE;
	}

    /**
     * This method is called before visiting a subnode of an AND node of the expression tree.
     *
     * @param node the node being visited
     * @param arg the next subnode about to be visited
     * @param i the index of the next subnode
     *
     * @return <code>true</code> if the next node is subject of visit, <code>false</code> otherwise
     */
	public boolean visitBitAndSeparator(final AndExpression node, final Object arg, final int i)
	{
		// Index 1 is the right operand. It is skipped once the left one left result FALSE, so the
		// AND stays FALSE. Otherwise result becomes the right operand's value, which is the AND of
		// true and that value.
		return (skipping == true || (i == 1 && result.equals(Boolean.FALSE))) ? false : true;	
	}
	
    /**
     * This method is called before visiting a subnode of an AND node of the expression tree.
     *
     * @param node the node being visited
     * @param arg the next subnode about to be visited
     * @param i the index of the next subnode
     *
     * @return <code>true</code> if the next node is subject of visit, <code>false</code> otherwise
     */
	public boolean visitAndSeparator(final AndNode node, final Object arg, final int i)
	{
		return (skipping == true || (i == 1 && result.equals(Boolean.FALSE))) ? false : true;	
	}

    /**
     * This method is called before visiting a subnode of an OR node of the expression tree.
     *
     * @param node the node being visited
     * @param arg the next subnode about to be visited
     * @param i the index of the next subnode
     *
     * @return <code>true</code> if the next node is subject of visit, <code>false</code> otherwise
     */
	public boolean visitBitOrSeparator(final OrExpression node, final Object arg, final int i)
	{
		// Mirrors AND. The right operand is skipped once the left one gave TRUE. Otherwise the OR
		// equals the right operand's value.
		return (skipping == true || (i == 1 && result.equals(Boolean.TRUE))) ? false : true;	
	}

    /**
     * This method is called before visiting a subnode of an OR node of the expression tree.
     *
     * @param node the node being visited
     * @param arg the next subnode about to be visited
     * @param i the index of the next subnode
     *
     * @return <code>true</code> if the next node is subject of visit, <code>false</code> otherwise
     */
	public boolean visitOrSeparator(final OrNode node, final Object arg, final int i)
	{
		return (skipping == true || (i == 1 && result.equals(Boolean.TRUE))) ? false : true;	
	}

	protected boolean visitBaseMatch(final BinaryComparisonNode node, final Object arg, final int i)
	{
	    if (skipping) {
	        return false;
        }
	    // When i is 1, result holds the fully evaluated left operand. It is saved here before the
	    // right operand overwrites result.
	    if (i == 1) {   // takes care of ordering
	        left = result;
	    } 
		return true;	
	}
	
	/**
	 * Saves the receiver into left before the argument overwrites result.
	 */
	public boolean visitStartsWithMatch(final StartsWithExpression node, final Object arg, final int i)
	{
		if (skipping) {
			return false;
		}
		else if (i == 1) {   // takes care of ordering
			left = result;
		}
		return true;
	}
	
	public boolean visitEndsWithMatch(final EndsWithExpression node, final Object arg, final int i)
	{
		if (skipping) {
			return false;
		}
		else if (i == 1) {   // takes care of ordering
			left = result;
		}
		return true;
	}
	
    /**
     * Compares the left value with the result; values that are not <code>Comparable</code> are only checked for
     * identity.
     * 
     * @return an <code>int</code> less than, equal to or greater than zero depending on whether the left value is
     * less than, equal to or greater than the result
     */
	private int compareValues()
	{
	    int v;
        try {
            // Example: left Integer 3 and result Integer 5 give a negative value, so evalLess is
            // true. Mixed wrappers such as Integer 3 and Long 3 throw ClassCastException and give
            // 1, so they never compare equal.
            v = ((Comparable)left).compareTo((Comparable)result);
        }
        catch (ClassCastException e) {
            // Non-comparable values are only ordered by identity. Any mismatch gives 1, which
            // reads as "greater".
            v = (left == result) ? 0 : 1;
        }
        catch (NullPointerException e) {
            // Two nulls give 0. A null against a non-null gives 1, so Greater and NotEquals are
            // true for it.
            v = (left == result) ? 0 : 1;
        }
        return v;
    }
	
	private Boolean toBoolean(boolean b)
	{
	    if (b) return Boolean.TRUE;
        return Boolean.FALSE;
    }

	/**
     * <code>Equals</code> expressions take advantage of compareValues(), evaluating to true if the result is zero.
     */
	public Object visitEqualsWith(EqualsExpression expr, Object[] args)
	{
		// A collection search already set the result for this node.
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() == 0);
		}
		else {
			// INVALID_PATH on either side makes the comparison false.
			result = Boolean.FALSE;
		}
		return null;
	}

    /**
     * <code>Not-Equals</code> expressions take advantage of compareValues(), evaluating to true if the result is not
     * zero.
     */
	public Object visitNotEqualsWith(NotEqualsExpression expr, Object[] args)
	{
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() != 0);
		}
		else {
			// An invalid path also yields false here, so not-equals is not the negation of equals
			// on unresolved paths.
			result = Boolean.FALSE;
		}
		return null;
	}
	
	/**
     * <code>Greater-Equals</code> expressions take advantage of compareValues(), evaluating to true if
     * the result is zero or positive.
     */
	public Object visitGreaterEqualsNodeWith(GreaterThanEqualsNode expr, Object[] args)
	{	
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() >= 0);
		}
		else {
			result = Boolean.FALSE;
		}
		return null;
	}
	
	/**
     * <code>Greater-Than</code> expressions take advantage of compareValues(), evaluating to true if
     * the result is positive.
     */
	public Object visitGreaterThanWith(GreaterThanExpression expr, Object[] args) {
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() > 0);
		}
		else {
			result = Boolean.FALSE;
		}
		return null;
	}
	
	/**
     * <code>Less-Equals</code> expressions take advantage of compareValues(), evaluating to true if
     * the result is zero or negative.
     */
	public Object visitLessEqualsWith(LessThanEqualsNode expr, Object[] args)
	{
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() <= 0);
		}
		else {
			result = Boolean.FALSE;
		}
		return null;
	}

	/**
     * <code>Less-Than</code> expressions take advantage of compareValues(), evaluating to true if
     * the result is negative.
     */
	public Object visitLessThanWith(LessThanNode expr, Object[] args)
	{
		if (skipping) {
        	skipping = false;
        }
		else if (result != INVALID_PATH && left != INVALID_PATH) {
			result = toBoolean(compareValues() < 0);
		}
		else {
			result = Boolean.FALSE;
		}
		return null;
	}

    /**
     * This method lets a function call evaluate itself when needed.
     *
     * @return this method returns always <code>null</code>.
     */
	public Object visitFieldAccess(FunctionCallNode expr, Object[] args)
	{
		if (skipping) {
        	skipping = false;
        }
        else {
            try {
                result = expr.evaluate(session, candidate);
            }
            catch(PathNode.UnresolvedPathException e) {
               // An unresolved path inside a function call becomes the invalid-path marker, which
               // later comparisons turn into false.
               result = INVALID_PATH;
            }
		}
		return null;
	}
	
    /**
     * If the node is the path expression marked for evaluation, its value on the candidate becomes the result; an
     * unresolved path yields the invalid path marker.
     *
     * @param node the node being visited
     *
     * @return this method returns always <code>null</code>.
     */
	public Object visitBaseWith(PathNode node, Object[] args)
	{
        // Any other path node leaves result untouched.
        if (node == pathNode) {
            try {
                result = node.evaluate(session, candidate);
            }
            catch(PathNode.UnresolvedPathException e) {
                result = INVALID_PATH;
            }
        }
		return null;
	}
	
    /**
     * <code>isEmpty()</code> method evaluates to true if the result is null or an empty collection.
     */
	public Object visitIsEmptyWith(IsEmptyNode expr, Object[] args)
	{
	    // A collection search already set the result for this node.
	    if (skipping) {
	        skipping = false;
	        return null;
	    }
	    // result must be null or a Collection. INVALID_PATH is a String and would throw
	    // ClassCastException.
	    result = toBoolean(result == null || ((Collection)result).isEmpty());
		return null;		
	}

    /**
     * This method lets a literal evaluate itself when its value is needed.
     *
     * @param expr the literal being visited 
     *
     * @return this method returns always <code>null</code>.
     */
	public Object visitConstantWith(Literal expr, Object[] args)
	{
	    if (skipping) {
	        skipping = false;
        }
		else {
		    // The value may be null. compareValues then falls back to identity.
		    result = expr.getValue2();
        }
		return null;
	}
	
    /**
     * <code>startsWith()</code> method evaluates to true if the receiver begins with the string passed as argument.
     */
	public Object visitStartsWithWith(StartsWithExpression expr, Object[] args)
	{
        if (skipping) {
            skipping = false;
        }
		else {
            String receiver = null, parameter = null;
            try {
                // Both operands must be String or null. INVALID_PATH is itself a String, so it
                // passes these casts and is caught by the reference test below.
                receiver = (String)left;
			} 
			catch(ClassCastException e) {
                throw new JDOFatalInternalException("startsWith method support only string value for receiver");
            }
            try {
                parameter = (String)result;
			} 
			catch(ClassCastException e) {
                throw new JDOFatalInternalException("startsWith method support only string value for parameters");
            }
            if (receiver == INVALID_PATH || parameter == INVALID_PATH) {
                result = Boolean.FALSE;
            }
            else {
                result = receiver.startsWith(parameter)? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return null;
	}

    /**
     * <code>endsWith()</code> method evaluates to true if the receiver ends with the string passed as argument.
     */
	public Object visitEndsWithWith(EndsWithExpression expr, Object[] args)
    {
        if (skipping) {
            skipping = false;
        }
		else {
            String receiver = null, parameter = null;
            try {
                receiver = (String) left;
			} 
			catch(ClassCastException e) {
                throw new JDOFatalInternalException("endsWith method support only string value for receiver");
            }
            try {
                parameter = (String) result;
			} 
			catch(ClassCastException e) {
                throw new JDOFatalInternalException("endsWith method support only string value for parameters");
            }
            if (receiver == INVALID_PATH || parameter == INVALID_PATH) {
                result = Boolean.FALSE;
            }
            else {
                result = receiver.endsWith(parameter)? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return null;
	}

    /**
     * NOT operation on a boolean value.
     */
	public Object visitNotWith(NotNode expr, Object[] args)
	{
        // A collection search already set the result for this node.
        if (skipping) {
            skipping = false;
            return null;
        }
        // result must be a Boolean. A null throws NullPointerException, and other types throw
        // ClassCastException.
        result = toBoolean(!((Boolean)result).booleanValue());
        return null;
    }

    /**
     * Returns <code>true</code> if the result hold by this evaluator is <code>true</code>. Used internally to stop the
     * spreading of node visitor to sibling nodes.
     *
     * @return <code>true</code> if the result is Boolean.TRUE, <code>false</code> otherwise
     */
	public boolean isResultTrue()
	{
        try {
            // Non-Boolean results count as false. A null result is not caught and throws
            // NullPointerException.
            return (boolean)((Boolean)result).booleanValue();
        }
        catch (ClassCastException e) {
            return false;
        }
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		ExpressionEvaluator clone = (ExpressionEvaluator)super.clone();
		// The copy starts unskipped with result FALSE, so an empty search leaves it false.
		clone.setSkipping(false);
		clone.resetResult();
		return clone;
	}

    /**
     * This method controls the skipping flag.
     * 
     * @param skipping if <code>true</code> visited nodes are skipped until the flag is cleared.
     */
	public void setSkipping(boolean skipping)
	{
		this.skipping = skipping;
	}

}
