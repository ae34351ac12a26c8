package com.valbedor.lido.internal.query.tree;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Class corresponding to the AST node type for a single
 * segment of a dot-separated path in a query.
 * 
 */
@SuppressWarnings("serial")
public class PathSegmentNode extends PathNode {

    /**
     * Built exactly like PathNode; it differs only in visitor dispatch and in overriding
     * acceptCondition, which PathNode leaves at the base version returning true.
     */
    public PathSegmentNode(IdentifierNode tree, QueryCompilation compilation) {
        super(tree, compilation);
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
     * {@inheritDoc}
     */
    @Override
    public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) {
        return visitor.visitCondition(this, object1, balance);
    }

}
