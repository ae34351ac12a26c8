/*
 * Tests optimistic transactions end to end, and OptimisticVerifier's field comparison directly.
 * The end-to-end tests share one pattern: a manager reads an instance, another manager changes and
 * commits the same row, and the first manager's commit must then throw a JDOException caused by a
 * LidoException. The direct tests give the verifier a before-image through ArrayFieldAccess, with
 * a BitSet marking the loaded fields, then set expected values and call its write methods, which
 * throw a LidoException on a difference. begin gets each manager from BehindLicence with its
 * transaction already started.
 */
package com.valbedor.lido.internal.fieldstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDOException;
import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.api.exception.LidoException;
import com.valbedor.lido.scomodel.Holder;
import com.valbedor.lido.scomodel.Item;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.scomodel.ScoModel;
import com.valbedor.lido.testmodel.Address;
import com.valbedor.lido.testmodel.Person;

/**
 * Optimistic transactions behind the licence, and the field comparison of OptimisticVerifier
 * that decides it: the values read again at commit against the before-image of the fields read.
 */
public class OptimisticVerifierTest {

    /**
     * A lone change commits. A change made after another manager's commit fails. A fresh read then
     * shows the other manager's name and the age from before the failed commit.
     */
    @Test
    public void concurrentChangeFailsTheCommit() throws Exception {
        Properties props = BehindLicence.hsqldb("optimistic");
        // With this factory option, every transaction begun here is optimistic, which is checked
        // just below.
        props.setProperty("javax.jdo.option.Optimistic", "true");
        PersistenceManagerFactory pmf = BehindLicence.factory(props);
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = begin(pmf);
        Person person = new Person("ann", 30);
        person.setAddress(new Address("street", "city"));
        pm.makePersistent(person);
        pm.currentTransaction().commit();
        Object id = pm.getObjectId(person);

        // no concurrent change: the commit succeeds
        pm = begin(pmf);
        assertTrue(pm.currentTransaction().getOptimistic());
        ((Person) pm.getObjectById(id, true)).setAge(31);
        pm.currentTransaction().commit();

        pm = begin(pmf);
        Person read = (Person) pm.getObjectById(id, true);
        assertEquals(31, read.getAge());
        // other changes name while pm changes age. The fields differ, but pm read name into its
        // before-image, so its commit still conflicts.
        PersistenceManager other = begin(pmf);
        ((Person) other.getObjectById(id, true)).setName("bob");
        other.currentTransaction().commit();
        read.setAge(32);
        try {
            pm.currentTransaction().commit();
            fail("commit after a concurrent change");
        } catch (JDOException e) {
            // Checking the cause shows that the failure is the verifier's conflict and not some
            // other JDO error.
            assertTrue(e.getCause() instanceof LidoException);
        }
        // Rolls back after the failed commit; the later read of 31 shows pm's 32 was not written.
        pm.currentTransaction().rollback();

        pm = begin(pmf);
        read = (Person) pm.getObjectById(id, true);
        assertEquals("bob", read.getName());
        assertEquals(31, read.getAge());
        pm.currentTransaction().commit();
    }

    /**
     * A list of the default fetch group has a before-image too (a copy of its tracked wrapper): a
     * change of it alone commits, the same change after another manager's commits fails.
     */
    @Test
    public void defaultFetchGroupListIsChecked() throws Exception {
        Properties props = BehindLicence.hsqldb("optimisticlist");
        props.setProperty("javax.jdo.option.Optimistic", "true");
        PersistenceManagerFactory pmf = BehindLicence.factory(props);
        // as default-fetch-group="true" on the field in the metadata
        pmf.getJdoMetadata().findEntry(Person.class.getName()).findField("nicknames").setDefaultFetchGroup(true);
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = begin(pmf);
        Person person = new Person("ann", 30);
        person.setNicknames(new ArrayList(list("a")));
        pm.makePersistent(person);
        pm.currentTransaction().commit();
        Object id = pm.getObjectId(person);

        pm = begin(pmf);
        ((Person) pm.getObjectById(id, true)).getNicknames().add("b");
        pm.currentTransaction().commit();

        pm = begin(pmf);
        Person read = (Person) pm.getObjectById(id, true);
        assertEquals(list("a", "b"), read.getNicknames());
        PersistenceManager other = begin(pmf);
        ((Person) other.getObjectById(id, true)).getNicknames().add("c");
        other.currentTransaction().commit();
        read.getNicknames().add("d");
        try {
            pm.currentTransaction().commit();
            fail("commit after a concurrent change of the list");
        } catch (JDOException e) {
            assertTrue(e.getCause() instanceof LidoException);
        }
    }

    /** A field set to a value and read back, on an instance of the class under test. */
    private abstract static class Change {
        /**
         * set writes a value into the field and get reads it back, so one helper can drive both
         * the Holder's array and the Item's name.
         */
        abstract void set(Object pc, String value);

        abstract String get(Object pc);
    }

    /**
     * An array field of the default fetch group (compared by content) and a class with application identity: a
     * change alone commits, the same change after another manager's commits fails and the row keeps that change.
     */
    @Test
    public void arrayFieldAndApplicationIdentity() throws Exception {
        Properties props = ScoModel.hsqldb("optimisticsco");
        props.setProperty("javax.jdo.option.Optimistic", "true");
        PersistenceManagerFactory pmf = BehindLicence.factory(props);
        // The array is moved into the default fetch group, as nicknames is above.
        pmf.getJdoMetadata().findEntry(Holder.class.getName()).findField("array").setDefaultFetchGroup(true);
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = begin(pmf);
        Holder holder = new Holder();
        holder.setArray(new String[] {"a", "b"});
        pm.makePersistent(holder);
        // Item has application identity; its id is rebuilt below from the class and the key string
        // 1.
        pm.makePersistent(new Item(1, "one"));
        pm.currentTransaction().commit();

        // Replaces the whole array, keeping a at index 0; get reads index 1.
        commitsAloneFailsAfterAnother(pmf, pm.getObjectId(holder), new Change() {
            void set(Object pc, String value) {
                ((Holder) pc).setArray(new String[] {"a", value});
            }

            String get(Object pc) {
                return ((Holder) pc).getArray()[1];
            }
        });
        // newObjectIdInstance builds Item's identity from the string 1, matching the Item stored
        // with key 1.
        commitsAloneFailsAfterAnother(pmf, pm.newObjectIdInstance(Item.class, "1"), new Change() {
            void set(Object pc, String value) {
                ((Item) pc).setName(value);
            }

            String get(Object pc) {
                return ((Item) pc).getName();
            }
        });
    }

    /**
     * In order: one manager commits alone, pm then reads it, other sets other and commits, and
     * pm's late change must fail. The rollback ends pm's transaction before a fresh read shows
     * other.
     */
    private static void commitsAloneFailsAfterAnother(PersistenceManagerFactory pmf, Object id, Change change) {
        PersistenceManager pm = begin(pmf);
        change.set(pm.getObjectById(id, true), "alone");
        pm.currentTransaction().commit();

        pm = begin(pmf);
        Object read = pm.getObjectById(id, true);
        assertEquals("alone", change.get(read));
        PersistenceManager other = begin(pmf);
        change.set(other.getObjectById(id, true), "other");
        other.currentTransaction().commit();
        change.set(read, "late");
        try {
            pm.currentTransaction().commit();
            fail("commit after a concurrent change");
        } catch (JDOException e) {
            assertTrue(e.getCause() instanceof LidoException);
        }
        pm.currentTransaction().rollback();
        assertEquals("other", change.get(begin(pmf).getObjectById(id, true)));
    }

    /**
     * set(0, 6) sets bits 0 to 5, so fields 0 to 5 are in the before-image. Field 6 holds 9 in the
     * image and 5 in the expected values, and passes only because it is outside.
     */
    @Test
    public void comparesTheBeforeImageWithTheStoredValues() {
        Part pc = new Part();
        Object[] image = {new Integer(1), "a", null, list("x", "y"),
            new LinkedHashSet(list("x", "y")), map("k", "v"), new Integer(9)};
        BitSet loaded = new BitSet();
        loaded.set(0, 6);
        OptimisticVerifier verifier = new OptimisticVerifier(new LinkedList());
        verifier.setBeforeImage(new ArrayFieldAccess(image, loaded, 0, null));

        // These match the image; field 4 is a set in the other order, so sets compare by content,
        // not order.
        verifier.setExpectedValues(new Object[] {new Integer(1), "a", null, list("x", "y"), new LinkedHashSet(list("y", "x")),
            map("k", "v"), new Integer(5)});
        // writeInt is passed 0 while image and expected both hold 1, and no conflict is raised, so
        // the comparison is between before-image and expected values, not the passed value.
        verifier.writeInt(pc, 0, 0);
        verifier.writeString(pc, 1, null);
        verifier.writeObject(pc, 2, null);
        verifier.writeObject(pc, 3, null);
        verifier.writeObject(pc, 4, null);
        verifier.writeObject(pc, 5, null);
        // a field outside the before-image is not compared
        verifier.writeInt(pc, 6, 0);

        // Each row differs from the image in the field of its own index: row 0 in the int, row 1
        // in the string, row 2 with null now set, row 3 in list order (lists compare by order),
        // row 4 with a smaller set, and row 5 in a map value.
        Object[][] conflicts = {
            {new Integer(2), "a", null, list("x", "y"), new HashSet(list("x", "y")), map("k", "v")},
            {new Integer(1), "b", null, list("x", "y"), new HashSet(list("x", "y")), map("k", "v")},
            {new Integer(1), "a", "now set", list("x", "y"), new HashSet(list("x", "y")), map("k", "v")},
            {new Integer(1), "a", null, list("y", "x"), new HashSet(list("x", "y")), map("k", "v")},
            {new Integer(1), "a", null, list("x", "y"), new HashSet(list("x")), map("k", "v")},
            {new Integer(1), "a", null, list("x", "y"), new HashSet(list("x", "y")), map("k", "w")}};
        // Only the field of the row's index is written, through the write method of its type; fail
        // runs only if that write returns.
        for (int field = 0; field < conflicts.length; field++) {
            verifier.setExpectedValues(conflicts[field]);
            try {
                if (field == 0) {
                    verifier.writeInt(pc, field, 0);
                } else if (field == 1) {
                    verifier.writeString(pc, field, null);
                } else {
                    verifier.writeObject(pc, field, null);
                }
                fail("field " + field);
            } catch (LidoException e) {
                // the conflict
            }
        }
    }

    /**
     * The image and the expected values each hold the Part as loaded by a different new manager.
     * These are distinct instances of one stored object, and writeObject raising no conflict shows
     * they compare as the same.
     */
    @Test
    public void collectionOfTheSameObjectsLoadedElsewhereIsUnchanged() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("optimisticids"));
        PersistenceManager pm = begin(pmf);
        Part part = new Part("p");
        pm.makePersistent(part);
        pm.currentTransaction().commit();
        Object id = pm.getObjectId(part);
        BitSet loaded = new BitSet();
        loaded.set(0);
        OptimisticVerifier verifier = new OptimisticVerifier(new LinkedList());
        verifier.setBeforeImage(new ArrayFieldAccess(
            new Object[] {Arrays.asList(new Object[] {begin(pmf).getObjectById(id, true)})}, loaded, 0, null));
        verifier.setExpectedValues(new Object[] {Arrays.asList(new Object[] {begin(pmf).getObjectById(id, true)})});
        verifier.writeObject(part, 0, null);
    }

    /**
     * Every manager in this class comes with its transaction begun, so the tests only commit or
     * roll back.
     */
    private static PersistenceManager begin(PersistenceManagerFactory pmf) {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        return pm;
    }

    private static List list(String a, String b) {
        return Arrays.asList(new String[] {a, b});
    }

    private static List list(String a) {
        return Arrays.asList(new String[] {a});
    }

    private static Map map(String key, String value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }
}
