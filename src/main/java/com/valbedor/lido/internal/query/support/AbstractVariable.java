package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.DeclarationNode;
import com.valbedor.lido.internal.query.tree.VariableDeclarationNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The declared variables of a query.
 */
public abstract class AbstractVariable implements Cloneable {

    /** Variable name to its declaration. */
    protected Map variables = new HashMap();

    /** Variable name to its current value; null while unset. */
    protected Map values = new HashMap();

    public void addVariable(VariableDeclarationNode variable) {
        String name = variable.getDeclaredName();
        variables.put(name, variable);
        values.put(name, null);
    }

    /** Clears the value of every variable. */
    public void reset() {
        for (Iterator it = variables.keySet().iterator(); it.hasNext();) {
            values.put(it.next(), null);
        }
    }

    /**
     * Called with the declaration found for a name (null when there is none).
     */
    protected void checkDefined(String name, DeclarationNode declaration) {
    }

    protected Object clone() throws CloneNotSupportedException {
        AbstractVariable copy = (AbstractVariable) super.clone();
        copy.variables = new HashMap(variables);
        copy.values = new HashMap(values);
        return copy;
    }

    public String toString() {
        return variables.keySet().toString();
    }
}
