/*
 * Keeps writes made through this state manager in step with an owner's dirty tracking. The
 * constructor installs a new DefaultStateManager on the given instance and keeps, as delegate, the
 * ManagedStateManager reached from it. Each setter then uses the delegate to find the owner and
 * mark fieldIndex dirty before StateManagerImpl performs the write, so a failure in that lookup or
 * in markDirty stops the write. All fields of the proxy start dirty through setAllDirty(true), and
 * deactivate clears that flag.
 */
package com.valbedor.lido.internal.state;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Stands in for the field at fieldIndex of an owning instance. Every typed setter runs markDirty
 * for that field on the delegate before the base class handles the write.
 */
public class StateManagerProxy extends StateManagerImpl
{

    private ManagedStateManager delegate;
    /**
     * The owner's field number used by every setter and by isLoaded, whatever field number the
     * caller passes.
     */
    private int fieldIndex;

    public StateManagerProxy(BasePersistenceManager persistenceManager, FieldManager fieldManager, PersistenceCapable instance, int fieldIndex)
    {
        super(persistenceManager,fieldManager);
        // The instance receives dsm, not this proxy, as its state manager, and the delegate is
        // read from dsm only after that replacement.
        DefaultStateManager dsm = new DefaultStateManager();
        instance.jdoReplaceStateManager(dsm);
        this.delegate = dsm.getManager().getDelegate();
        this.fieldIndex = fieldIndex;
        setAllDirty(true);
    }

    /**
     * The field argument is ignored, so every field reports the delegate's loaded state for
     * fieldIndex; the delegate must also implement javax.jdo.spi.StateManager, or the cast throws.
     */
    public boolean isLoaded(PersistenceCapable instance, int field)
    {
        return ((StateManager)delegate).isLoaded(instance, fieldIndex);
    }

    public void setBooleanField(PersistenceCapable instance, int field, boolean old, boolean newValue)
    {
        // The owner is looked up again by the delegate's getObjectId2() with false as the second
        // argument, and then markDirty runs for fieldIndex. The setters for the other types repeat
        // this step.
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setBooleanField(instance, field, old, newValue);
    }

    public void setCharField(PersistenceCapable instance, int field, char old, char newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setCharField(instance, field, old, newValue);
    }

    public void setByteField(PersistenceCapable instance, int field, byte old, byte newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setByteField(instance, field, old, newValue);
    }

    public void setShortField(PersistenceCapable instance, int field, short old, short newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setShortField(instance, field, old, newValue);
    }

    public void setIntField(PersistenceCapable instance, int field, int old, int newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setIntField(instance, field, old, newValue);
    }

    public void setLongField(PersistenceCapable instance, int field, long old, long newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setLongField(instance, field, old, newValue);
    }

    public void setFloatField(PersistenceCapable instance, int field, float old, float newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setFloatField(instance, field, old, newValue);
    }

    public void setDoubleField(PersistenceCapable instance, int field, double old, double newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setDoubleField(instance, field, old, newValue);
    }

    public void setStringField(PersistenceCapable instance, int field, String old, String newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setStringField(instance, field, old, newValue);
    }

    public void setObjectField(PersistenceCapable instance, int field, Object old, Object newValue)
    {
        delegate.markDirty((PersistenceCapable)super.manager.getObjectById(delegate.getObjectId2(), false),fieldIndex);
        super.setObjectField(instance, field, old, newValue);
    }

    /**
     * Returns the delegate's own delegate, one level beyond the delegate field.
     */
    public ManagedStateManager getDelegate() { return delegate.getDelegate(); }
    /**
     * Only clears the dirty flags set in the constructor; the delegate and fieldIndex are kept.
     */
    public void deactivate() { this.setAllDirty(false); }

}
