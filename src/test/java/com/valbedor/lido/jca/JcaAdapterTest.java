package com.valbedor.lido.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;

import javax.jdo.PersistenceManager;
import javax.resource.spi.ConnectionRequestInfo;

import org.junit.Test;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.testmodel.Address;

/** The resource adapter, driven by the example container (ExampleConnectionManager). */
public class JcaAdapterTest {

    private static JDOManagedConnectionFactory managedFactory(String database) {
        JDOManagedConnectionFactory mcf = new JDOManagedConnectionFactory();
        mcf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
        mcf.setConnectionURL("jdbc:hsqldb:mem:" + database);
        mcf.setConnectionUserName("SA");
        mcf.setConnectionPassword("");
        mcf.setMetadataFilename("testmodel.jdo");
        return mcf;
    }

    @Test
    public void publicPathEndsInTheDialectsLicenceRefusal() throws Exception {
        JDOConnectionFactory cf = (JDOConnectionFactory) managedFactory("jcapublic")
                .createConnectionFactory(new ExampleConnectionManager());
        assertEquals("jdbc:hsqldb:mem:jcapublic", cf.getConnectionURL());
        assertRefused(cf);
    }

    @Test
    public void poolsLicenceCheckRefusesTheFirstManager() throws Exception {
        ExampleConnectionManager container = new ExampleConnectionManager();
        JDOConnectionFactory cf = (JDOConnectionFactory) managedFactory("jcapool").createConnectionFactory(container);
        JcaBehindLicence.initialize(cf);
        container.begin();
        assertRefused(cf);
    }

    @Test
    public void xaBranchCommitsAndRollsBackTheManagersWork() throws Exception {
        JDOManagedConnectionFactory mcf = managedFactory("jcaxa");
        ExampleConnectionManager container = new ExampleConnectionManager();
        JDOConnectionFactory cf = (JDOConnectionFactory) mcf.createConnectionFactory(container);
        JcaBehindLicence.initialize(cf);
        BehindLicence.createSchema(cf);
        JcaBehindLicence.addManager(mcf, cf);

        container.begin();
        PersistenceManager pm = cf.getPersistenceManager();
        assertTrue(pm instanceof ManagedPersistenceManager);
        pm.makePersistent(new Address("1 Quay Street", "Kept"));
        container.commit();

        container.begin();
        assertSame(pm, cf.getPersistenceManager());
        pm.makePersistent(new Address("2 Quay Street", "Dropped"));
        container.rollback();
        assertFalse(pm.currentTransaction().isActive());

        assertEquals("[Kept]", cities("jcaxa"));
    }

    @Test
    public void matchPicksAConnectionWithTheSameSettings() throws Exception {
        JDOManagedConnectionFactory mcf = managedFactory("jcamatch");
        Info alice = new Info("alice");
        Object aliceConnection = mcf.createManagedConnection(null, alice);
        Object bobConnection = mcf.createManagedConnection(null, new Info("bob"));
        assertSame(aliceConnection, mcf.matchManagedConnections(
                new HashSet(Arrays.asList(bobConnection, aliceConnection)), null, new Info("alice")));
        assertNull(mcf.matchManagedConnections(new HashSet(Arrays.asList(bobConnection)), null, alice));
        assertNull(mcf.matchManagedConnections(new HashSet(Arrays.asList(aliceConnection)), null, null));
    }

    @Test
    public void settingsAreComparedAndKeptBeforeTheConnectionFactoryExists() throws Exception {
        assertEquals(new JDOManagedConnectionFactory(), new JDOManagedConnectionFactory());
        JDOManagedConnectionFactory mcf = managedFactory("jcaset");
        assertEquals(managedFactory("jcaset").hashCode(), mcf.hashCode());
        mcf.setMaxPool(7);
        mcf.setConnectionFactoryName("cf");
        JDOConnectionFactory cf = (JDOConnectionFactory) mcf.createConnectionFactory(new ExampleConnectionManager());
        assertEquals(7, cf.getMaxPool());
        assertEquals("cf", cf.getConnectionFactoryName());
    }

    @Test
    public void anotherConnectionFactoryKeepsThePooledManagers() throws Exception {
        JDOManagedConnectionFactory mcf = managedFactory("jcatwice");
        ExampleConnectionManager container = new ExampleConnectionManager();
        JDOConnectionFactory cf = (JDOConnectionFactory) mcf.createConnectionFactory(container);
        JcaBehindLicence.initialize(cf);
        JcaBehindLicence.addManager(mcf, cf);
        assertSame(cf, mcf.createConnectionFactory(container));
        container.begin();
        assertTrue(cf.getPersistenceManager() instanceof ManagedPersistenceManager);
        container.rollback();
    }

    private static String cities(String database) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + database, "SA", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM ADDRESS");
        StringBuilder cities = new StringBuilder();
        while (rs.next())
            cities.append(cities.length() == 0 ? "" : ",").append(rs.getString("CITY"));
        c.close();
        return "[" + cities + "]";
    }

    /** No licence ships: the refusal comes from LicenseChecker (the XA resource prints its trace and rethrows). */
    private static void assertRefused(JDOConnectionFactory cf) {
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setErr(new PrintStream(trace, true));
        try {
            cf.getPersistenceManager();
            fail("a persistence manager was handed out without a licence");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            System.setErr(err);
        }
        assertTrue(trace.toString(), trace.toString().contains("LicenseChecker.findLicense"));
    }

    /** Request info as a container passes it: equal when the user is. */
    private static class Info implements ConnectionRequestInfo {
        private final String user;

        Info(String user) {
            this.user = user;
        }

        public boolean equals(Object o) {
            return o instanceof Info && ((Info) o).user.equals(user);
        }

        public int hashCode() {
            return user.hashCode();
        }
    }
}
