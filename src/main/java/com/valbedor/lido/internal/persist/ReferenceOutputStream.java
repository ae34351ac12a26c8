/*
 * Writes an object stream in which each PersistenceCapable instance is replaced by an
 * ObjectReference carrying its id from the given PersistenceManager. ReferenceInputStream reverses
 * this on reading. Replacement is enabled in the constructor, and each id is appended to savedIds
 * in write order.
 */
package com.valbedor.lido.internal.persist;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.PersistenceCapable;

public class ReferenceOutputStream extends ObjectOutputStream {
    private List savedIds;
    private PersistenceManager persistenceManager;

    public ReferenceOutputStream(OutputStream stream, PersistenceManager persistenceManager) throws IOException {
        super(stream);
        if (persistenceManager == null) {
            throw new IOException("PersistenceManager null...");
        }
        this.persistenceManager = persistenceManager;
        enableReplaceObject(true);
        savedIds = new ArrayList();
    }

    protected Object replaceObject(Object obj) throws IOException {
        Object newObject = null;
        try {
            // An object that is not PersistenceCapable fails the cast and falls through to the
            // default replacement. If the manager returns a null id, it is still recorded, and
            // ReferenceInputStream resolves that id back to null.
            PersistenceCapable pc = (PersistenceCapable) obj;
            Object id = persistenceManager.getObjectId(pc);
            savedIds.add(id);
            newObject = new ObjectReference(id);
        } catch (ClassCastException ex) {
            newObject = super.replaceObject(obj);
        }
        return newObject;
    }

    public List getSavedIds() {
        return savedIds;
    }
}
