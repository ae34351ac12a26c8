/*
 * Evaluates a dotted path such as this.a.b against a candidate object. Each node is one segment
 * whose first child is the prefix path. Evaluation recurses down to the segment named "this",
 * which yields the candidate, then applies each segment's function from the prefix's ClassType on
 * the way back. A null at any step raises UnresolvedPathException naming that segment.
 */
package com.valbedor.lido.internal.query.tree;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.types.ClassType;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOException;

/**
 * Class corresponding to the AST node type for a (dot-separated) path in a query, and also a single segment of the path.
 * 
 */
@SuppressWarnings("serial")
public class PathNode extends IdentifierNode {

    public PathNode(IdentifierNode tree, QueryCompilation compilation) {
        super(80, tree.getText(), null);
        IdentifierNode firstChild = (IdentifierNode) tree.getFirstChild();
        this.segmentName = tree.getIdentifier();
        this.setTypeDescriptor(tree.getTypeDescriptor());
        if (firstChild != null) {
            // The prefix is obtained through the compilation and attached as the AST first child
            // only, not through setChildren, so its parent stays unset.
            ExpressionNode expr = compilation.getOrCreateNode(firstChild, false);
            setFirstChild(expr);
        }
    }
    
    public boolean isCollectionPath() {
        return false;
    }

    private String segmentName;
    
    public String getIdentifier() {
        return segmentName;
    }
    
    @Override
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

    public Object evaluate(BasePersistenceManager pm, Object o) {
        if (segmentName.equals("this")) {
            return o;
        }
        PathNode desc = (PathNode) getFirstChild();
        // For this.a.b, evaluating b first evaluates a, which returns the candidate's a; b's
        // function is then applied to that value.
        o = ((ClassType) desc.getTypeDescriptor()).getFunction(segmentName).evaluate(pm, desc.evaluate(pm, o));
        if (o == null) {
            throw new UnresolvedPathException(this);
        }
        return o;
    }

    public static class UnresolvedPathException extends JDOException {

        /** The field that was not resolved. */
        private final PathNode path;
        
        /**
         * Constructor.
         * @param path The unsolved field in the path
         */
        public UnresolvedPathException(PathNode path) {
            this.path = path;
        }
    }
}
