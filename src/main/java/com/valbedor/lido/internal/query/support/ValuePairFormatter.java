/*
 * Renders a ValuePair as "(first, second)" by string concatenation, so a null part prints as null.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.node.ValuePair;

public class ValuePairFormatter {
    private ValuePair pair;

    public ValuePairFormatter(ValuePair pair) {
        this.pair = pair;
    }

    public String toString() {
        return "(" + pair.getFirst() + ", " + pair.getSecond() + ")";
    }
}
