/*
 * Holds two objects, either of which may be null, fixed at construction and read back through two
 * getters.
 */
package com.valbedor.lido.internal.query.node;

/**
 * Two values held together.
 */
public class ValuePair {
    private final Object first;
    private final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
