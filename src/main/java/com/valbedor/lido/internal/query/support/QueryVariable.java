/*
 * Query variable that duplicates itself through clone and reports use without a declaration as the
 * undefined-variable error raised through QueryTreeBuilder.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.DeclarationNode;

public class QueryVariable extends AbstractVariable {
    public QueryVariable copy() {
        try {
            return (QueryVariable) clone();
        } catch (CloneNotSupportedException e) {
            QueryTreeBuilder.throwError("LIDOERR_UnexpectedCloneProblems", e);
        }
        // Returned only if throwError does not throw.
        return null;
    }

    protected void checkDefined(String fullyQualifiedName, DeclarationNode declaration) {
        if (declaration == null) {
            QueryTreeBuilder.throwError("LIDOEXC_UndefinedQueryVariable", fullyQualifiedName);
        }
    }
}
