package com.valbedor.lido.internal.query.tree.node;

import com.valbedor.lido.internal.query.tree.ExpressionNode;

/**
 * Query node of a fetch group: tells whether only the fields of the fetch group are loaded.
 * QueryCompilation builds no fetch group yet, so no such node is made today.
 */
@SuppressWarnings("serial")
public class FetchGroupNode extends ExpressionNode {

    private final boolean loadFetchGroupFieldOnly;

    public FetchGroupNode(boolean loadFetchGroupFieldOnly) {
        this.loadFetchGroupFieldOnly = loadFetchGroupFieldOnly;
    }

    public boolean isLoadFetchGroupFieldOnly() {
        return loadFetchGroupFieldOnly;
    }
}
