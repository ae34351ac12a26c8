package com.valbedor.lido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.naming.Reference;
import javax.sql.DataSource;

import org.junit.Test;

import com.valbedor.lido.ds.jdbc.ConnectionDataSource;
import com.valbedor.lido.jca.JDOObjectFactory;

/** Factory configuration, and getPersistenceManager, which ends in the licence refusal here. */
public class PersistenceManagerFactoryTest {

    private static Properties hsqldb() {
        Properties props = new Properties();
        props.setProperty("javax.jdo.PersistenceManagerFactoryClass", PersistenceManagerFactory.class.getName());
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", "jdbc:hsqldb:mem:pmf");
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("jdo.metadata", "testmodel.jdo");
        return props;
    }

    @Test
    public void readsOptionsUnderBothSpellings() {
        Properties props = hsqldb();
        props.setProperty("javax.jdo.option.Optimistic", "true");
        props.setProperty("javax.jdo.option.optimistic", "false");
        props.setProperty("javax.jdo.option.retainValues", "true");
        props.setProperty("javax.jdo.option.NontransactionalRead", "false");
        props.setProperty("javax.jdo.option.nontransactionalWrite", "true");
        props.setProperty("lido.maxPool", "3");
        javax.jdo.PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(props);

        assertTrue(pmf instanceof PersistenceManagerFactory);
        assertTrue(pmf.getOptimistic());
        assertTrue(pmf.getRetainValues());
        assertFalse(pmf.getNontransactionalRead());
        assertTrue(pmf.getNontransactionalWrite());
        assertFalse(pmf.getRestoreValues());
        assertEquals(3, ((PersistenceManagerFactory) pmf).getMaxPool());
        assertEquals("jdbc:hsqldb:mem:pmf", pmf.getConnectionURL());
        assertEquals("", ((PersistenceManagerFactory) pmf).getConnectionPassword());
        assertEquals("Examplesoft", pmf.getProperties().getProperty("VendorName"));
        assertEquals(Version.getVersion(), pmf.getProperties().getProperty("VersionNumber"));
        assertTrue(pmf.supportedOptions().contains("javax.jdo.option.Optimistic"));
        assertTrue(pmf.supportedOptions().contains("javax.jdo.query.JDOQL"));
    }

    @Test
    public void referenceResolvesToTheSameFactory() throws Exception {
        PersistenceManagerFactory pmf = new PersistenceManagerFactory();
        Reference ref = pmf.getReference();
        assertEquals("com.valbedor.lido.jca.JDOObjectFactory", ref.getFactoryClassName());
        assertSame(pmf, new JDOObjectFactory().getObjectInstance(ref, null, null, null));
        JDOObjectFactory.unregister(pmf.toString());
        assertEquals(null, JDOObjectFactory.lookup(ref));
    }

    @Test
    public void missingConnectionSettingsAreUserErrors() {
        PersistenceManagerFactory pmf = new PersistenceManagerFactory();
        pmf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
        assertUserError(pmf, "FACTORY");
        pmf = new PersistenceManagerFactory();
        pmf.setConnectionURL("jdbc:hsqldb:mem:pmf");
        assertUserError(pmf, "ConnectionDriverName is missing");
    }

    @Test
    public void missingSettingCanBeGivenAfterTheFailedCall() {
        PersistenceManagerFactory pmf = new PersistenceManagerFactory();
        pmf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
        assertUserError(pmf, "FACTORY");
        pmf.setConnectionURL("jdbc:hsqldb:mem:pmf");
        assertRefused(pmf);
    }

    private static void assertUserError(PersistenceManagerFactory pmf, String text) {
        try {
            pmf.getPersistenceManager();
            fail("no error");
        } catch (JDOFatalUserException e) {
            assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains(text.toUpperCase()));
        }
    }

    @Test
    public void closedFactoryIsFrozenAndRefusesManagers() {
        PersistenceManagerFactory pmf = (PersistenceManagerFactory) JDOHelper.getPersistenceManagerFactory(hsqldb());
        pmf.close();
        assertUserError(pmf, "closed");
        try {
            pmf.setMaxPool(2);
            fail("settings changed after close");
        } catch (JDOFatalUserException expected) {
        }
    }

    @Test
    public void getPersistenceManagerEndsInTheLicenceRefusal() {
        javax.jdo.PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(hsqldb());
        assertRefused(pmf);
        // the first use froze the settings
        try {
            pmf.setOptimistic(true);
            fail("settings changed after first use");
        } catch (JDOFatalUserException expected) {
        }
    }

    @Test
    public void dataSourceReachesTheDialectAndItsLicenceCheck() throws Exception {
        PersistenceManagerFactory pmf = new PersistenceManagerFactory();
        pmf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        DataSource ds = new ConnectionDataSource("jdbc:hsqldb:mem:pmfds", "SA", "", null);
        Connection c = ds.getConnection();
        c.close();
        pmf.setConnectionFactory(ds);
        assertRefused(pmf);
    }

    /** No licence ships: the dialect's licence check refuses (the licence dialog cannot open headless). */
    private static void assertRefused(javax.jdo.PersistenceManagerFactory pmf) {
        try {
            pmf.getPersistenceManager();
            fail("a persistence manager was handed out without a licence");
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("LicenseChecker"));
        }
    }
}
