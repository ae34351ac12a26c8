/*
 * Lets each diff tree node pass itself to its matching DiffVisitor callback.
 */
package com.valbedor.lido.diff;

public interface Visitable {
    void accept(DiffVisitor visitor);
}
