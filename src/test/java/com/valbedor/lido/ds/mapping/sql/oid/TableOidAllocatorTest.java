package com.valbedor.lido.ds.mapping.sql.oid;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.scomodel.ScoModel;

/**
 * The high/low OID table: each manager reserves its own block of 1024 ids in LIDOIDMAX, committed at
 * once, so managers working side by side get distinct ids, and a block is not given back when its
 * transaction rolls back. Each id is recorded with its class in LIDOIDTABLE.
 */
public class TableOidAllocatorTest {

    @Test
    public void managersGetDistinctBlocks() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("oidblocks"));
        PersistenceManager pm1 = ScoModel.begin(pmf);
        PersistenceManager pm2 = ScoModel.begin(pmf);
        Part a = new Part("a");
        Part b = new Part("b");
        Part c = new Part("c");
        pm1.makePersistent(a);
        pm2.makePersistent(b);
        pm1.makePersistent(c);
        assertEquals(new Long(1), pm1.getObjectId(a));
        assertEquals(new Long(1025), pm2.getObjectId(b));
        assertEquals(new Long(2), pm1.getObjectId(c));
        pm2.currentTransaction().rollback();
        PersistenceManager pm3 = ScoModel.begin(pmf);
        Part d = new Part("d");
        pm3.makePersistent(d);
        assertEquals(new Long(2049), pm3.getObjectId(d));
        pm1.currentTransaction().commit();
        pm3.currentTransaction().commit();

        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:oidblocks", "SA", "");
        try {
            ResultSet max = conn.createStatement().executeQuery("SELECT LIDOLAST FROM LIDOIDMAX");
            max.next();
            assertEquals(3072, max.getLong(1));
            ResultSet ids = conn.createStatement().executeQuery(
                    "SELECT LIDOID, LIDOTYPE FROM LIDOIDTABLE ORDER BY LIDOID");
            StringBuffer rows = new StringBuffer();
            while (ids.next()) {
                rows.append(ids.getLong(1)).append(' ').append(ids.getString(2)).append(';');
            }
            String part = Part.class.getName();
            assertEquals("1 " + part + ";2 " + part + ";2049 " + part + ";", rows.toString());
        } finally {
            conn.close();
        }
    }
}
