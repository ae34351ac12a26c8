package com.valbedor.lido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.jdo.JDOException;
import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valbedor.lido.testmodel.Address;
import com.valbedor.lido.testmodel.Employee;
import com.valbedor.lido.testmodel.Person;

/** Persistence behind the licence, on HSQLDB in memory, across managers and in the database itself. */
public class PersistenceTest {
    private static PersistenceManagerFactory pmf;

    @BeforeClass
    public static void createSchema() throws Exception {
        pmf = BehindLicence.factory(BehindLicence.hsqldb("persistence"));
        BehindLicence.createSchema(pmf);
    }

    /** The row of PERSON for the id, as "name/age/address id", or null. */
    static String row(String db, Object oid) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:" + db, "SA", "");
        try {
            PreparedStatement st = conn.prepareStatement("SELECT NAME, AGE, ADDRESS FROM PERSON WHERE LIDOID = ?");
            st.setLong(1, ((Number) oid).longValue());
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getString(1) + "/" + rs.getInt(2) + "/" + rs.getLong(3) : null;
        } finally {
            conn.close();
        }
    }

    @Test
    public void crudRoundTripAcrossManagers() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Person ann = new Person("Ann", 33);
        ann.setAddress(new Address("Main Street", "Lyon"));
        pm.makePersistent(ann);
        pm.currentTransaction().commit();
        Object oid = pm.getObjectId(ann);
        Object addressId = pm.getObjectId(ann.getAddress());
        assertNotNull(addressId);
        assertEquals("Ann/33/" + addressId, row("persistence", oid));

        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        Person read = (Person) other.getObjectById(oid, true);
        assertEquals("Ann", read.getName());
        assertEquals(33, read.getAge());
        assertEquals("Lyon", read.getAddress().getCity());
        assertEquals(addressId, other.getObjectId(read.getAddress()));
        read.setAge(34);
        other.currentTransaction().commit();
        assertEquals("Ann/34/" + addressId, row("persistence", oid));

        pm.currentTransaction().begin();
        assertEquals(34, ann.getAge());
        pm.deletePersistent(ann);
        pm.currentTransaction().commit();
        assertNull(row("persistence", oid));
        assertNull(BehindLicence.manager(pmf).getObjectById(oid, false));
    }

    @Test
    public void refreshAllReadsTheTransactionalInstancesAgain() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().setRetainValues(true);
        pm.currentTransaction().begin();
        Person p = new Person("Kept", 20);
        pm.makePersistent(p);
        pm.currentTransaction().commit();

        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        ((Person) other.getObjectById(pm.getObjectId(p), true)).setAge(21);
        other.currentTransaction().commit();

        pm.currentTransaction().begin();
        assertEquals(20, p.getAge());
        pm.refreshAll();
        assertEquals(21, p.getAge());
        pm.currentTransaction().commit();
    }

    @Test
    public void nullReferenceReadsBackAsNull() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Person alone = new Person("Alone", 1);
        pm.makePersistent(alone);
        pm.currentTransaction().commit();

        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        assertNull(((Person) other.getObjectById(pm.getObjectId(alone), true)).getAddress());
        other.currentTransaction().commit();
    }

    @Test
    public void extentWithAndWithoutSubclasses() throws Exception {
        PersistenceManagerFactory factory = BehindLicence.factory(BehindLicence.hsqldb("extent"));
        BehindLicence.createSchema(factory);
        PersistenceManager pm = BehindLicence.manager(factory);
        pm.currentTransaction().begin();
        pm.makePersistent(new Person("Ann", 33));
        pm.makePersistent(new Employee("Bob", 40, 1000.5));
        pm.currentTransaction().commit();

        PersistenceManager other = BehindLicence.manager(factory);
        other.currentTransaction().begin();
        assertEquals(set("Ann", "Bob"), names(other.getExtent(Person.class, true).iterator()));
        assertEquals(set("Ann"), names(other.getExtent(Person.class, false).iterator()));
        Employee bob = (Employee) other.getExtent(Employee.class, false).iterator().next();
        assertEquals(1000.5, bob.getSalary(), 0.0);
        other.currentTransaction().commit();
    }

    @Test
    public void traceCategoriesPrintTheSql() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setErr(new PrintStream(console, true));
        try {
            Properties props = BehindLicence.hsqldb("trace");
            props.setProperty("lido.trace", "SQL,PM");
            PersistenceManagerFactory factory = BehindLicence.factory(props);
            BehindLicence.createSchema(factory);
            PersistenceManager pm = BehindLicence.manager(factory);
            pm.currentTransaction().begin();
            pm.makePersistent(new Person("Ann", 33));
            pm.currentTransaction().commit();
        } finally {
            System.setErr(err);
        }
        String out = console.toString();
        assertTrue(out, out.contains("[PM] Committing"));
        assertTrue(out, out.matches("(?s).*\\[SQL\\] [^\\n]*INSERT INTO PERSON \\(LIDOID, ADDRESS, AGE, NAME\\) VALUES\\([^\\n]*'Ann' \\).*"));
        assertFalse(out, out.contains("[CACHE]"));
    }

    /**
     * A failed commit (values too long for PERSON.NAME and ADDRESS.STREET, so both inserts fail whatever order they
     * run in) raises a JDOException and leaves nothing in the database; after the rollback the next commit of the same
     * manager writes only its own rows. The same with lido.trace=SQL, whose statements log the batches.
     */
    @Test
    public void failedCommitLeavesNothingAndTheNextCommitOnlyItsOwnWork() throws Exception {
        Properties traced = BehindLicence.hsqldb("failedtrace");
        traced.setProperty("lido.trace", "SQL");
        for (Properties props : new Properties[] {BehindLicence.hsqldb("failed"), traced}) {
            String db = props.getProperty("javax.jdo.option.ConnectionURL").substring("jdbc:hsqldb:mem:".length());
            PersistenceManagerFactory factory = BehindLicence.factory(props);
            BehindLicence.createSchema(factory);
            PersistenceManager pm = BehindLicence.manager(factory);
            char[] tooLong = new char[256];
            Arrays.fill(tooLong, 'x');
            pm.currentTransaction().begin();
            Person bad = new Person(new String(tooLong), 1);
            bad.setAddress(new Address(new String(tooLong), "Lyon"));
            pm.makePersistent(bad);
            try {
                pm.currentTransaction().commit();
                fail("a value longer than its column was committed");
            } catch (JDOException e) {
                assertTrue(e.getNestedExceptions()[0] instanceof JDOFatalDataStoreException);
            }
            pm.currentTransaction().rollback();
            assertEquals(db, "PERSON: ADDRESS: LIDOIDTABLE:", tables(db));

            pm.currentTransaction().begin();
            Person bob = new Person("Bob", 2);
            bob.setAddress(new Address("Short", "Nice"));
            pm.makePersistent(bob);
            pm.currentTransaction().commit();
            Object bobId = pm.getObjectId(bob);
            Object addressId = pm.getObjectId(bob.getAddress());
            assertEquals(db, "PERSON: " + bobId + " ADDRESS: " + addressId + " LIDOIDTABLE: " + bobId + " " + addressId,
                    tables(db));
        }
    }

    /** The LIDOID of every row of PERSON, ADDRESS and LIDOIDTABLE, in order. */
    private static String tables(String db) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:" + db, "SA", "");
        try {
            StringBuilder ids = new StringBuilder();
            for (String table : new String[] {"PERSON", "ADDRESS", "LIDOIDTABLE"}) {
                ids.append(ids.length() == 0 ? "" : " ").append(table).append(":");
                ResultSet rs = conn.createStatement().executeQuery("SELECT LIDOID FROM " + table + " ORDER BY LIDOID");
                while (rs.next()) {
                    ids.append(" ").append(rs.getLong(1));
                }
            }
            return ids.toString();
        } finally {
            conn.close();
        }
    }

    private static Set names(Iterator it) {
        Set names = new HashSet();
        while (it.hasNext()) {
            names.add(((Person) it.next()).getName());
        }
        return names;
    }

    private static Set set(String a) {
        Set s = new HashSet();
        s.add(a);
        return s;
    }

    private static Set set(String a, String b) {
        Set s = set(a);
        s.add(b);
        return s;
    }
}
