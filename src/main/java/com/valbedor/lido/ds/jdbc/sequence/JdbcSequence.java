/*
 * Exposes a named database sequence by forwarding current and next to the JdbcConnection it was
 * built with, and refuses every use once detached. The lifecycle callbacks do nothing; detach sets
 * the flag and unregisters from the BasePersistenceManager, after which current, next and
 * next(long) all fail with JDOUserException.
 */
package com.valbedor.lido.ds.jdbc.sequence;

import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.LifecycleListener;

import javax.jdo.JDOUserException;

/**
 * Represents Sequence in JDBC storage.
 */
public class JdbcSequence implements Sequence, LifecycleListener {

    /**
     * Once set true it is never cleared, so detaching cannot be undone.
     */
    private boolean detached = false;

    private BasePersistenceManager manager;

    private JdbcConnection store;

    private String sequenceName;

    public JdbcSequence(final JdbcConnection store, final String sequenceName, final BasePersistenceManager manager) {
        this.store = store;
        this.sequenceName = sequenceName;
        this.manager = manager;
    }

    public long current() {
        checkAttached();
        return store.currentSequenceValue(sequenceName);
    }

    public long next() {
        checkAttached();
        return store.nextSequenceValue(sequenceName);
    }

    /**
     * This method is not implemented!
     *
     * @param increment - step.
     */
    public long next(long increment) {
        checkAttached();
        // The attachment check runs first, so a detached sequence reports JDOUserException here
        // rather than UnsupportedOperationException.
        throw new UnsupportedOperationException("long next(long increment) method is not allowed t be executed for JDBC Sequence");
    }

    public void onStart() {
    }

    public void onNotify(LifecycleListener.Event event) {
    }

    public void onDispatch(LifecycleListener.Event event) {
    }

    public void onStop() {
    }

    /**
     * Detach sequence.
     */
    public void detach() {
        // The flag is set before unregistering, so even if removeListener throws, later calls are
        // already refused.
        detached = true;
        manager.removeListener(this);
    }

    public final void checkAttached() {
        if (detached) {
            throw new JDOUserException(
                    new StringBuffer().append("Unable to use sequence named = ").append(sequenceName)
                            .append(", attached pm has been released").toString());
        }
    }
}
