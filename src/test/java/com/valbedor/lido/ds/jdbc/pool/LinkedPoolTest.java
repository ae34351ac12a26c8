/*
 * Checks that adding a node LinkedPool already holds moves it to the tail instead of pooling it
 * twice, so acquire returns b before a and the size stays two.
 */
package com.valbedor.lido.ds.jdbc.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The pool that keeps released statement requests and parameter holders for reuse. */
public class LinkedPoolTest {

    @Test
    public void addingAPooledNodeAgainMovesItToTheTail() {
        LinkedPool pool = new LinkedPool();
        Node a = new Node();
        Node b = new Node();
        pool.add(a);
        pool.add(b);
        pool.add(a);
        assertEquals(2, pool.size());
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertEquals(0, pool.size());
    }
}
