/*
 * Holds the parameter array being filled and a list of earlier arrays saved by pushParameters.
 */
package com.valbedor.lido.ds.jdbc.statement2;

import java.util.LinkedList;

import javax.jdo.JDOFatalInternalException;

class ParameterStack {
    private LinkedList savedParams = new LinkedList();
    private int paramCount;
    private Object[] currentParams;

    public ParameterStack(int paramCount) {
        this.currentParams = new Object[paramCount];
        this.paramCount = paramCount;
    }

    public void setValue(int i, Object value) {
        currentParams[i] = value;
    }

    /**
     * Saves the current array itself and starts a fresh one, so later setValue calls cannot change
     * a saved set.
     */
    public void pushParameters() {
        savedParams.add(currentParams);
        currentParams = new Object[paramCount];
    }

    /**
     * Takes the oldest saved array: push A then B, and the first pop returns A; an empty list ends
     * in JDOFatalInternalException.
     */
    public Object[] popParameters() {
        try {
            return (Object[]) savedParams.removeFirst();
        } catch (Exception e) {
            throw new JDOFatalInternalException("Unable to get params", e);
        }

    }

    /**
     * The argument is ignored; this returns the oldest saved array.
     */
    public Object[] peekParameters(int i) {
        return (Object[]) savedParams.getFirst();
    }

    public void clear() {
        savedParams.clear();
    }

    public Object[] getParameters() {
        return currentParams;
    }

}
