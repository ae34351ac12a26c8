/*
 * Root of a diff result, as returned by MetadataComparer.diff: it holds a change list plus the
 * inherited child list, and accept calls visitDiff.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;

import java.util.List;

public class ChangeSet extends ChangeBase {

    private List changes;
    
    public ChangeSet(List changes, List children) {
        super(children);
        
        this.changes = changes;
    }
    
    public List getChanges() {
        return changes;
    }

    public void accept(DiffVisitor visitor) {
        visitor.visitDiff(this);
    }

}
