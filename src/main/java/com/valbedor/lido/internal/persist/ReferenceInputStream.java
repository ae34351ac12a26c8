/*
 * Reads an object stream in which each ObjectReference is replaced by the persistent instance its
 * id names, looked up through the given PersistenceManager. The constructor turns on resolution,
 * so the JDK calls resolveObject for every object it reads. Each non-null id met is appended to
 * resolvedIds in read order, duplicates included, for callers to inspect after deserialization.
 */
package com.valbedor.lido.internal.persist;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;

public class ReferenceInputStream extends ObjectInputStream {
    private List resolvedIds;
    private PersistenceManager persistenceManager;

    public ReferenceInputStream(InputStream inputStream, PersistenceManager persistenceManager) throws IOException, StreamCorruptedException {
        super(inputStream);
        if (persistenceManager == null) {
            throw new IOException("PersistenceManager null...");
        }
        this.persistenceManager = persistenceManager;
        resolvedIds = new ArrayList();
        enableResolveObject(true);
    }

    protected Object resolveObject(Object obj) throws IOException {
        Object resObject = null;
        try {
            // An object that is not an ObjectReference fails the cast and goes to the default
            // resolution. A null id resolves to null and is not recorded. Lookup uses
            // getObjectById with validation off, so no datastore check is forced here.
            ObjectReference ref = (ObjectReference) obj;
            Object id = ref.getId();
            if (id == null) {
                resObject = null;
            } else {
                resolvedIds.add(id);
                resObject = persistenceManager.getObjectById(id, false);
            }
        } catch (ClassCastException msg) {
            resObject = super.resolveObject(obj);
        }

        return resObject;
    }

    public List getResolvedIds() {
        return resolvedIds;
    }
}
