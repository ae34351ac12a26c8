package com.valbedor.lido.internal.query.tree;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import java.util.Collection;

/**
 * Class corresponding to the AST node type for a variable representing the content of a collection in a query.
 * 
 */
public class CollectionPathNode extends PathNode {

    public CollectionPathNode(IdentifierNode desc, QueryCompilation compilation) {
	    super(desc, compilation);
    }
    
    public boolean isCollectionPath() {
        return true;
    }
    
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
        return visitor.visitWithArgs(this, args);
    }

    /**
     * Current value set from outside; null until setResult is called.
     */
    private Object result;
    
    /**
     * Returns the value set by {@link #setResult(Object)}.
     */
    public Object evaluate(BasePersistenceManager pm, Object o) {
        return result;
    }
    
    /**
     * Evaluates the path itself, returning the collection it designates.
     */
    public Collection evaluateCollection(BasePersistenceManager pm, Object o) {
        // Uses PathNode evaluation, so a null value throws UnresolvedPathException and a
        // non-Collection value a ClassCastException.
        return (Collection) super.evaluate(pm, o);
    }
        
    @Override
    public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) {
        return visitor.visitCondition(this, object1, balance);
    }
    
    /**
     * Must be called before evaluate for this node to yield anything but null.
     */
    public void setResult(Object o) {
        this.result = o;
    }

}
