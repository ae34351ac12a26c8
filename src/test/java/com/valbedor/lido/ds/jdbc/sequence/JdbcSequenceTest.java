/*
 * Tests sequences from the manager's getSequence. On a plain HSQLDB factory, next and current both
 * throw UnsupportedOperationException, and each message names the dictionary method that has no
 * SQL. The other test takes the "oracle" dialect from Dialects and checks its sequence SQL. It
 * creates SEQ over a raw connection, puts that dialect into the factory's connection manager by
 * reflection, and reads values through the sequence.
 */
package com.valbedor.lido.ds.jdbc.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.Dialects;

/**
 * Behind the licence: PersistenceManagerImpl.getSequence gives the JDBC sequence, whose next
 * and current values come from the dialect's sequence SQL. The HSQLDB dialect has none and reports it
 * unsupported; the Oracle dialect's SQL runs on HSQLDB in its Oracle syntax mode.
 */
public class JdbcSequenceTest {

    @Test
    public void dialectWithoutSequenceSqlReportsItUnsupported() throws Exception {
        PersistenceManagerFactory pmf = BehindLicence.factory(BehindLicence.hsqldb("nosequence"));
        Sequence sequence = BehindLicence.manager(pmf).getSequence("SEQ");
        try {
            sequence.next();
            fail("next without sequence SQL");
        } catch (UnsupportedOperationException e) {
            // The message prefix names the dictionary method that has no SQL for the next value.
            assertTrue(e.getMessage(), e.getMessage().startsWith("[Dictionary::getReadNextSequence]"));
        }
        try {
            sequence.current();
            fail("current without sequence SQL");
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[Dictionary::getReadCurrSequence]"));
        }
    }

    @Test
    public void nextAndCurrentThroughTheOracleDialect() throws Exception {
        // The factory below is opened on the same in-memory database name and syntax option, so it
        // sees the SEQ created here.
        String url = "jdbc:hsqldb:mem:oraclesequence;sql.syntax_ora=true";
        AbstractDictionary oracle = Dialects.beforeLicenceCheck("oracle");
        assertEquals("SELECT SEQ.nextval FROM DUAL", oracle.getReadNextSequence("SEQ"));
        assertEquals("SELECT SEQ.currval FROM DUAL", oracle.getReadCurrSequence("SEQ"));
        Connection conn = DriverManager.getConnection(url, "SA", "");
        conn.createStatement().execute(oracle.createSequence("SEQ"));
        conn.close();

        PersistenceManagerFactory pmf = BehindLicence.factory(BehindLicence.hsqldb("oraclesequence;sql.syntax_ora=true"));
        // The private store field is set on the factory context, which must be a ConnectionManager
        // for Field.set to succeed. getSequence then uses this dialect's sequence SQL.
        Field store = ConnectionManager.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(pmf.getContext(), oracle);
        Sequence sequence = BehindLicence.manager(pmf).getSequence("SEQ");
        // CREATE SEQUENCE ... START WITH 0
        assertEquals(0, sequence.next());
        // The second call returns 1, and current then reports that same last value, 1.
        assertEquals(1, sequence.next());
        assertEquals(1, sequence.current());
        try {
            // next with an increment must throw UnsupportedOperationException.
            sequence.next(5);
            fail("next(increment)");
        } catch (UnsupportedOperationException e) {
            // as JdbcSequence says
        }
    }
}
