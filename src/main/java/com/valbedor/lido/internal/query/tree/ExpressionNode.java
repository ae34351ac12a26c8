/*
 * Base query-tree node that keeps the parser's AST links and adds a typed view: a parent pointer,
 * a child array, a value slot and a result class. setChildren links the given nodes both ways and
 * rebuilds the AST children. ensureChildArray lazily derives the array from the AST children for
 * nodes built from tokens. The visitor hooks default to doing nothing, returning null and
 * returning true.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import antlr.collections.AST;
import com.valbedor.lido.internal.query.support.QueryBuilder;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;

/**
 * Simple JDO-QL query node.
 * 
 */
@SuppressWarnings("serial")
public class ExpressionNode extends TypedAstNode  
implements QueryBuilder {

	/** The parent of this node. */
	protected ExpressionNode parent = null;

	/** The children of this node. */
	protected ExpressionNode[] children = null;
	
	/**
	 * Holds a free value slot that is read and written only through getValue and setValue; this
	 * class never sets it itself.
	 */
	protected Object value = null;
	
	/**
	 * The <CODE>Class</CODE> of object that this node represents.
	 */
	protected Class resultClass = null;

	public ExpressionNode()
	{}

    public ExpressionNode(Token status) { 
        super();
        initialize(status);
    }

	/**
	 *	Constructor for an expression node.
	 */
	public ExpressionNode(int nodeType, String text, Class resultClass)
	{
		super();
		initialize(nodeType, text);
		this.resultClass = resultClass;
	}
	
	/**
	 * The clone keeps the type, text, value and result class but drops the parent and children. It
	 * can then be attached elsewhere through setChildren without failing the already-has-a-parent
	 * check.
	 */
	public Object clone() throws CloneNotSupportedException {
	    ExpressionNode clone = (ExpressionNode) super.clone();
	    clone.parent = null;
	    clone.children = null;
	    return clone;
	}
	
	public String toString() {
	    if (getTypeDescriptor() == null) {
	        return getText();
	    } else {
	        return super.toString();
	    }
	}

	public Class getResultClass()
	{
		// Fills the result class lazily from the type descriptor and caches it. Once a class is
		// stored, a descriptor set later is ignored.
		if (resultClass == null && getTypeDescriptor() != null) {
			resultClass = getTypeDescriptor().getJavaClass();
		}
		return resultClass;
	}

	public int getNodeType()
	{
		return this.getType();
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public ExpressionNode getParent()
	{
		return parent;
	}

	public void setParent(ExpressionNode parent)
	{
		this.parent = parent;
	}

	public ExpressionNode[] getChildren() {
	    ensureChildArray();
		return children;
	}
	
	public void accept(NodeVisitor visitor) {
	}

    /**
     * Visits this node with extra arguments; the base node returns null.
     */
    public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
        return null;
    }
    
    public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) { 
        // The default returns true for every candidate object and balance.
        return true;
    }

    /**
     * Each child must be non-null and have no parent; a failure partway leaves the earlier
     * children already linked. A null array keeps the existing AST children and only clears the
     * cached array.
     */
    void setChildren(ExpressionNode[] children) {
        if (children != null) {
	        this.setFirstChild(null);
	        for (int i=0; i < children.length; i++) {
	            ExpressionNode expr = children[i];
	            if (expr == null) {
	                throw new JDOFatalUserException("Invalid current node : " + null, this);
	            }
	            if (expr.getParent() != null) {
	                throw new JDOFatalUserException(
	                    "Node " + expr + " already has a parent : " + expr.getParent(), this);
	            }
	            expr.setParent(this);
	            if (expr instanceof ExpressionNode) {
	                this.addChild((ExpressionNode) expr);
	            }
	        }
        }
        this.children = children;
    }
    
    /** Builds the child array from the AST children when it is not set yet. */
    void ensureChildArray() {
        if (children == null) {
            // Works in two passes: count the siblings, then fill an array of that size, so two AST
            // children give a two-entry array. With no children the array stays null and is
            // recounted on the next call.
            AST child = getFirstChild();
            int nb = 0;
            while (child != null) {
                child = child.getNextSibling();
                nb++;
            }
            if (nb != 0) {
    	        children = new ExpressionNode[nb];
    	        child = getFirstChild();
    	        int index = 0;
    	        while (child != null) {
    	            children[index] = (ExpressionNode) child;
    	            child = child.getNextSibling();
    	            index++;
    	        }
            }
        }
    }

}
