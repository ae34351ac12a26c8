package com.valbedor.lido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Transaction;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valbedor.lido.testmodel.Address;
import com.valbedor.lido.testmodel.Person;

/**
 * The lifecycle rules persistence rests on, as this code gives them (JDOHelper flags after each step), and their error
 * paths. State strings: P persistent, N new, D dirty, X deleted, T transactional.
 */
public class LifecycleTest {
    private static PersistenceManagerFactory pmf;

    @BeforeClass
    public static void createSchema() throws Exception {
        pmf = BehindLicence.factory(BehindLicence.hsqldb("lifecycle"));
        BehindLicence.createSchema(pmf);
    }

    private static String state(Object pc) {
        return (JDOHelper.isPersistent(pc) ? "P" : "") + (JDOHelper.isNew(pc) ? "N" : "")
                + (JDOHelper.isDirty(pc) ? "D" : "") + (JDOHelper.isDeleted(pc) ? "X" : "")
                + (JDOHelper.isTransactional(pc) ? "T" : "");
    }

    /** A committed Person, persistent-nontransactional in a manager of its own. */
    private static Person stored(String name, int age) {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Person p = new Person(name, age);
        pm.makePersistent(p);
        pm.currentTransaction().commit();
        return p;
    }

    private static String row(Object oid) throws Exception {
        return PersistenceTest.row("lifecycle", oid);
    }

    @Test
    public void makePersistentCommitAndRollback() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        Transaction tx = pm.currentTransaction();
        tx.setRestoreValues(true);
        tx.begin();
        Person p = new Person("Ann", 33);
        assertEquals("", state(p));
        pm.makePersistent(p);
        assertEquals("PNDT", state(p));
        assertSame(pm, JDOHelper.getPersistenceManager(p));
        tx.commit();
        assertEquals("P", state(p));

        tx.begin();
        p.setAge(34);
        assertEquals("PDT", state(p));
        tx.rollback();
        assertEquals("P", state(p));
        assertEquals(33, p.getAge());
        assertEquals("Ann/33/0", row(pm.getObjectId(p)));

        // RestoreValues: a new instance rolled back gets the values it had at makePersistent
        tx.begin();
        Person q = new Person("New", 1);
        pm.makePersistent(q);
        q.setName("Changed");
        tx.rollback();
        assertEquals("", state(q));
        assertNull(JDOHelper.getPersistenceManager(q));
        assertEquals("New", q.getName());
    }

    @Test
    public void deletePersistent() throws Exception {
        Person p = stored("Gone", 5);
        PersistenceManager pm = JDOHelper.getPersistenceManager(p);
        Object oid = pm.getObjectId(p);
        pm.currentTransaction().begin();
        pm.deletePersistent(p);
        assertEquals("PDXT", state(p));
        pm.currentTransaction().commit();
        assertEquals("", state(p));
        assertNull(row(oid));

        pm.currentTransaction().begin();
        Person q = new Person("Never", 6);
        pm.makePersistent(q);
        Object qid = pm.getObjectId(q);
        pm.deletePersistent(q);
        assertEquals("PNDXT", state(q));
        pm.currentTransaction().commit();
        assertEquals("", state(q));
        assertNull(row(qid));
    }

    @Test
    public void refreshEvictRetrieve() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().setRetainValues(true);
        pm.currentTransaction().begin();
        Person p = new Person("Kept", 20);
        pm.makePersistent(p);
        pm.currentTransaction().commit();
        assertEquals("PT", state(p));

        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        ((Person) other.getObjectById(pm.getObjectId(p), true)).setAge(21);
        other.currentTransaction().commit();

        pm.currentTransaction().begin();
        assertEquals(20, p.getAge());
        pm.refresh(p);
        assertEquals(21, p.getAge());
        pm.currentTransaction().commit();
        pm.evict(p);
        assertEquals("P", state(p));

        Address.events.clear();
        Address a = new Address("Quay", "Nantes");
        pm.currentTransaction().begin();
        pm.makePersistent(a);
        pm.currentTransaction().commit();
        PersistenceManager third = BehindLicence.manager(pmf);
        third.currentTransaction().begin();
        Address hollow = (Address) third.getObjectById(pm.getObjectId(a), false);
        third.retrieve(hollow);
        assertEquals(Arrays.asList(new String[] {"preStore", "postLoad"}), Address.events);
        assertEquals("Nantes", hollow.getCity());
        third.currentTransaction().commit();
    }

    @Test
    public void makeTransactionalAndTransient() throws Exception {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Person t = new Person("Temp", 1);
        pm.makeTransactional(t);
        assertEquals("T", state(t));
        t.setName("Temp2");
        assertEquals("DT", state(t));
        pm.currentTransaction().commit();
        assertEquals("T", state(t));
        assertEquals("Temp2", t.getName());
        assertNull(row(pm.getObjectId(t)));

        Person p = stored("Free", 7);
        PersistenceManager owner = JDOHelper.getPersistenceManager(p);
        owner.currentTransaction().begin();
        assertEquals("Free", p.getName());
        owner.makeTransient(p);
        assertEquals("", state(p));
        assertNull(JDOHelper.getPersistenceManager(p));
        owner.currentTransaction().commit();
        p.setName("Loose");
        assertEquals("Loose", p.getName());
    }

    /** Evict outside a transaction (NontransactionalRead, no RetainValues): the next reads reload the row. */
    @Test
    public void evictOutsideATransactionReloads() {
        Person p = stored("Evicted", 60);
        PersistenceManager pm = JDOHelper.getPersistenceManager(p);
        pm.currentTransaction().setNontransactionalRead(true);
        pm.evict(p);
        assertEquals("Evicted", p.getName());
        assertEquals(60, p.getAge());
    }

    @Test
    public void nontransactionalReadThenWriteInATransaction() throws Exception {
        Person p = stored("Reader", 40);
        PersistenceManager pm = JDOHelper.getPersistenceManager(p);
        pm.currentTransaction().setNontransactionalRead(true);
        assertEquals("Reader", p.getName());
        pm.currentTransaction().begin();
        p.setAge(41);
        pm.currentTransaction().commit();
        assertEquals("Reader/41/0", row(pm.getObjectId(p)));

        Person q = stored("Closed", 50);
        JDOHelper.getPersistenceManager(q).currentTransaction().setNontransactionalRead(false);
        try {
            q.getName();
            fail("read outside a transaction without NontransactionalRead");
        } catch (JDOUserException expected) {
        }
    }

    @Test
    public void instanceCallbacks() throws Exception {
        Address.events.clear();
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Address a = new Address("Dock", "Brest");
        pm.makePersistent(a);
        pm.currentTransaction().commit();
        assertEquals(Arrays.asList(new String[] {"preStore", "preClear"}), Address.events);

        pm.currentTransaction().begin();
        a.setCity("Vannes");
        assertEquals(Arrays.asList(new String[] {"preStore", "preClear", "postLoad"}), Address.events);
        pm.deletePersistent(a);
        assertEquals(Arrays.asList(new String[] {"preStore", "preClear", "postLoad", "preDelete"}), Address.events);
        pm.currentTransaction().commit();
    }

    @Test
    public void closedManagerRefusesCalls() {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.close();
        assertTrue(pm.isClosed());
        try {
            pm.currentTransaction();
            fail();
        } catch (JDOFatalUserException expected) {
        }
        try {
            pm.getObjectById(Long.valueOf(1), false);
            fail();
        } catch (JDOFatalUserException expected) {
        }
        try {
            pm.makePersistent(new Person("x", 0));
            fail();
        } catch (JDOFatalUserException expected) {
        }
    }

    @Test
    public void operationsNeedingATransaction() {
        Person p = stored("Outside", 3);
        PersistenceManager pm = JDOHelper.getPersistenceManager(p);
        try {
            pm.makePersistent(new Person("x", 0));
            fail();
        } catch (JDOUserException expected) {
        }
        try {
            pm.deletePersistent(p);
            fail();
        } catch (JDOUserException expected) {
        }
        try {
            pm.makeTransactional(p);
            fail();
        } catch (JDOUserException expected) {
        }
        try {
            pm.currentTransaction().commit();
            fail();
        } catch (JDOUserException expected) {
        }
    }

    @Test
    public void objectOfAnotherManagerOrUnknownId() throws Exception {
        Person p = stored("Theirs", 9);
        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        try {
            other.makePersistent(p);
            fail();
        } catch (JDOUserException expected) {
        }
        try {
            other.deletePersistent(p);
            fail();
        } catch (JDOUserException expected) {
        }
        assertNull(other.getObjectById(Long.valueOf(99999), false));
        try {
            other.getObjectById(Long.valueOf(99999), true);
            fail();
        } catch (JDOUserException expected) {
        }
        Person mine = (Person) other.getObjectById(JDOHelper.getObjectId(p), true);
        mine.setAge(10);
        try {
            other.makeTransient(mine);
            fail("a dirty instance can't be made transient");
        } catch (JDOUserException expected) {
        }
        other.currentTransaction().rollback();
    }
}
