/*
 * Serializable holder for an object id, written into a stream in place of a persistent instance
 * and turned back into that instance on reading.
 */
package com.valbedor.lido.internal.persist;

import java.io.Serializable;

public class ObjectReference implements Serializable {
    private Object id = null;

    public ObjectReference() {
    }

    public ObjectReference(Object id) {
        this.id = id;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }
}
