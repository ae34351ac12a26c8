/*
 * State manager for classes whose instances implement InstanceCallbacks: each of the four
 * overridden hooks first invokes the matching user callback on the instance, then defers to
 * StateManagerImpl. StateManagerFactory picks it when the class metadata reports instance
 * callbacks.
 */
package com.valbedor.lido.internal.state;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;

import javax.jdo.InstanceCallbacks;
import javax.jdo.spi.PersistenceCapable;

/**
 * StateManager that supports JDO callbacks.
 */
public class CallbackStateManager extends StateManagerImpl {

    public CallbackStateManager(BasePersistenceManager context, FieldManager metadata) {
        super(context, metadata);
    }

    /**
     * The cast requires the instance to implement InstanceCallbacks, else a ClassCastException is
     * thrown; the user callback runs first, so an exception from it skips the base hook.
     */
    public Object postLoad(PersistenceCapable object) {
        ((InstanceCallbacks)object).jdoPostLoad();
        return super.postLoad(object);
    }

    public Object preClear(PersistenceCapable object) {
        ((InstanceCallbacks)object).jdoPreClear();
        return super.preClear(object);
    }

    public Object preDelete(PersistenceCapable object) {
        ((InstanceCallbacks)object).jdoPreDelete();
        return super.preDelete(object);
    }

    public Object preStore(PersistenceCapable object) {
        ((InstanceCallbacks)object).jdoPreStore();
        return super.preStore(object);
    }
}
