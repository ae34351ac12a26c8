/*
 * Implements every JDO StateManager callback as a no-op that answers false, zero or null, and also
 * carries one ManagedStateManager reference through a getter and setter. Within this class that
 * reference is only stored and returned, never used by the callbacks. A subclass can override just
 * the callbacks it needs and inherit harmless answers for the rest.
 */
package com.valbedor.lido.internal.state;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Utility class that implements a no-op StateManager.
 * You should be warned that no-operation usually means no minimal functionalities: please
 * read the documentation of your StateManager and implement all the required functionalities
 * to ensure proper runtime execution.
 */
public class DefaultStateManager implements StateManager {

    /**
     * Package-private, so classes in this package can read it directly as well as through
     * getManager; null until setManager is called.
     */
    ManagedStateManager manager;

    /**
     * Zero is JDO's READ_WRITE_OK flag value, so an enhanced instance reads and writes its fields
     * directly without calling back into the get and set methods here.
     */
    public byte replacingFlags(PersistenceCapable persistenceCapable) {
        return 0;
    }

    /**
     * An enhanced instance stores whatever this returns as its state manager, so answering null
     * leaves it with no manager instead of the requested one.
     */
    public StateManager replacingStateManager(PersistenceCapable persistenceCapable, StateManager stateManager) {
        return null;
    }

    /**
     * All lifecycle queries answer false, so through JDOHelper a managed instance looks transient,
     * clean, new-less, undeleted and non-transactional.
     */
    public boolean isDirty(PersistenceCapable persistenceCapable) {
        return false;
    }

    public boolean isTransactional(PersistenceCapable persistenceCapable) {
        return false;
    }

    public boolean isPersistent(PersistenceCapable persistenceCapable) {
        return false;
    }

    public boolean isNew(PersistenceCapable persistenceCapable) {
        return false;
    }

    public boolean isDeleted(PersistenceCapable persistenceCapable) {
        return false;
    }

    /**
     * No owning persistence manager is ever reported.
     */
    public PersistenceManager getPersistenceManager(PersistenceCapable persistenceCapable) {
        return null;
    }

    public void makeDirty(PersistenceCapable persistenceCapable, String s) {
    }

    /**
     * With a null object id, JDOHelper.getObjectId on a managed instance yields null, and
     * SoftReferenceCache.evict then ignores that instance.
     */
    public Object getObjectId(PersistenceCapable persistenceCapable) {
        return null;
    }

    public Object getTransactionalObjectId(PersistenceCapable persistenceCapable) {
        return null;
    }

    /**
     * Reporting every field as unloaded sends any mediated read on to the matching get method
     * below, whose answer becomes the field value.
     */
    public boolean isLoaded(PersistenceCapable persistenceCapable, int i) {
        return false;
    }

    public void preSerialize(PersistenceCapable persistenceCapable) {
    }

    /**
     * Each get method ignores the current value it is handed and returns the type's default, e.g.
     * getIntField(pc, 3, 42) returns 0 and getStringField returns null.
     */
    public boolean getBooleanField(PersistenceCapable persistenceCapable, int i, boolean b) {
        return false;
    }

    public char getCharField(PersistenceCapable persistenceCapable, int i, char c) {
        return 0;
    }

    public byte getByteField(PersistenceCapable persistenceCapable, int i, byte b) {
        return 0;
    }

    public short getShortField(PersistenceCapable persistenceCapable, int i, short s) {
        return 0;
    }

    public int getIntField(PersistenceCapable persistenceCapable, int i, int i1) {
        return 0;
    }

    public long getLongField(PersistenceCapable persistenceCapable, int i, long l) {
        return 0;
    }

    public float getFloatField(PersistenceCapable persistenceCapable, int i, float v) {
        return 0;
    }

    public double getDoubleField(PersistenceCapable persistenceCapable, int i, double v) {
        return 0;
    }

    public String getStringField(PersistenceCapable persistenceCapable, int i, String s) {
        return null;
    }

    public Object getObjectField(PersistenceCapable persistenceCapable, int i, Object o) {
        return null;
    }

    /**
     * Set methods discard both the old and the new value and record nothing.
     */
    public void setBooleanField(PersistenceCapable persistenceCapable, int i, boolean b, boolean b1) {
    }

    public void setCharField(PersistenceCapable persistenceCapable, int i, char c, char c1) {
    }

    public void setByteField(PersistenceCapable persistenceCapable, int i, byte b, byte b1) {
    }

    public void setShortField(PersistenceCapable persistenceCapable, int i, short s, short s1) {
    }

    public void setIntField(PersistenceCapable persistenceCapable, int i, int i1, int i2) {
    }

    public void setLongField(PersistenceCapable persistenceCapable, int i, long l, long l1) {
    }

    public void setFloatField(PersistenceCapable persistenceCapable, int i, float v, float v1) {
    }

    public void setDoubleField(PersistenceCapable persistenceCapable, int i, double v, double v1) {
    }

    public void setStringField(PersistenceCapable persistenceCapable, int i, String s, String s1) {
    }

    public void setObjectField(PersistenceCapable persistenceCapable, int i, Object o, Object o1) {
    }

    /**
     * Provided methods receive values the instance hands over when fields are provided to the
     * manager; each value is ignored.
     */
    public void providedBooleanField(PersistenceCapable persistenceCapable, int i, boolean b) {
    }

    public void providedCharField(PersistenceCapable persistenceCapable, int i, char c) {
    }

    public void providedByteField(PersistenceCapable persistenceCapable, int i, byte b) {
    }

    public void providedShortField(PersistenceCapable persistenceCapable, int i, short s) {
    }

    public void providedIntField(PersistenceCapable persistenceCapable, int i, int i1) {
    }

    public void providedLongField(PersistenceCapable persistenceCapable, int i, long l) {
    }

    public void providedFloatField(PersistenceCapable persistenceCapable, int i, float v) {
    }

    public void providedDoubleField(PersistenceCapable persistenceCapable, int i, double v) {
    }

    public void providedStringField(PersistenceCapable persistenceCapable, int i, String s) {
    }

    public void providedObjectField(PersistenceCapable persistenceCapable, int i, Object o) {
    }

    /**
     * Replacing methods supply the value written into a field when the instance asks for a
     * replace; all return the type default, e.g. replacingIntField gives 0 and
     * replacingObjectField gives null, so a replace resets the field.
     */
    public boolean replacingBooleanField(PersistenceCapable persistenceCapable, int i) {
        return false;
    }

    public char replacingCharField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public byte replacingByteField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public short replacingShortField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public int replacingIntField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public long replacingLongField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public float replacingFloatField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public double replacingDoubleField(PersistenceCapable persistenceCapable, int i) {
        return 0;
    }

    public String replacingStringField(PersistenceCapable persistenceCapable, int i) {
        return null;
    }

    public Object replacingObjectField(PersistenceCapable persistenceCapable, int i) {
        return null;
    }

    /**
     * Returns whatever setManager last stored, or null before any call.
     */
    public ManagedStateManager getManager() {
        return manager;
    }

    public void setManager(ManagedStateManager manager) {
        this.manager = manager;
    }
}
