package com.valbedor.lido.scomodel;

import java.io.Serializable;

/** Object id class of Item (application identity), as JDO 1.0 requires it. */
public class ItemKey implements Serializable {
    public int id;

    public ItemKey() {
    }

    public ItemKey(String id) {
        this.id = Integer.parseInt(id);
    }

    public String toString() {
        return String.valueOf(id);
    }

    public boolean equals(Object o) {
        return o instanceof ItemKey && ((ItemKey) o).id == id;
    }

    public int hashCode() {
        return id;
    }
}
