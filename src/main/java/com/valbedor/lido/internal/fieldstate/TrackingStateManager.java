/*
 * A tracker that also owns a FieldRecorder created in its constructor; its isTracked delegates to
 * StateTracker and its endTracking returns without work, just like the base class.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldRecorder;
import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.LinkedList;

import javax.jdo.spi.PersistenceCapable;

public class TrackingStateManager extends StateTracker{
    protected FieldRecorder fieldTracker;

    public TrackingStateManager(BasePersistenceManager factory, LinkedList entries) {
        super(factory, entries);
        fieldTracker = new FieldRecorder();
    }

    public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable capable) {
        return super.isTracked(stateManager, capable);
    }

    public void endTracking(ManagedStateManager paramManagedStateManager, PersistenceCapable owner){
        if(!registered){
            return;
        }
    }
}
