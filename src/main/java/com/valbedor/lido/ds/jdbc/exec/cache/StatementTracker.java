package com.valbedor.lido.ds.jdbc.exec.cache;

import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;

import java.util.HashSet;
import java.util.Iterator;

public
class StatementTracker {

    private HashSet batched = new HashSet();
    private HashSet inserted = new HashSet();
    private HashSet updated = new HashSet();
    private HashSet deferred = new HashSet();

    public StatementTracker()
    {
    }

    public void addBatched( PreparedRequest request ) {
        batched.add( request );
    }

    public void addInserted( PreparedRequest pstmt ) {
        inserted.add( pstmt );
    }
    
    public void addUpdated( PreparedRequest pstmt ) {
        updated.add( pstmt );
    }
    
    public void addDeferred( PreparedRequest pstmt ) {
        deferred.add( pstmt );
    }
    
    /**
     * Runs deferred requests first, then batched, inserted and updated ones, emptying each set as
     * it goes. If a request throws, the sets after it are left for a later call.
     */
    public void apply() {
        if ( !deferred.isEmpty() ) applySet( deferred );
        if ( !batched.isEmpty() ) applySet( batched );
        if ( !inserted.isEmpty() ) applySet( inserted );
        if ( !updated.isEmpty() ) applySet( updated );
    }

    /**
     * Deferred requests are rolled back and cleared here as well, so none is left for the next
     * apply.
     */
    public void rollback() {
        if ( !deferred.isEmpty() ) rollbackSet( deferred );
        if ( !batched.isEmpty() ) rollbackSet( batched );
        if ( !inserted.isEmpty() ) rollbackSet( inserted );
        if ( !updated.isEmpty() ) rollbackSet( updated );
    }

    /**
     * The set is cleared even when a request throws; the requests after the failing one are then
     * rolled back, so none keeps its parameters for a later apply.
     */
    private static void applySet( HashSet set ) {
        try {
            for( Iterator i = set.iterator(); i.hasNext(); ) {
                PreparedRequest request = ( PreparedRequest ) i.next();
                request.apply();
            }
        } catch ( RuntimeException e ) {
            rollbackSet( set );
            throw e;
        } finally {
            set.clear();
        }
    }

    private static void rollbackSet( HashSet set ) {
        try {
            for( Iterator i = set.iterator(); i.hasNext(); ) {
                PreparedRequest request = ( PreparedRequest ) i.next();
                request.rollback();
            }
        } finally {
            set.clear();
        }
    }

}
