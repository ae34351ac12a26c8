package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.TypedAstNode;

/**
 * The source position of a query node, given as a message argument.
 */
public class PointDescriptor {

    private final int line;
    private final int column;

    public PointDescriptor(TypedAstNode node) {
        line = node.getSourceLine();
        column = node.getSourceColumn();
    }

    public String toString() {
        return "line " + line + ", column " + column;
    }
}
