/*
 * Stores a Holder with collection, map, array and reference fields, reads it back through new
 * managers from the same factory, and checks that in-place changes to the loaded wrappers are
 * written. Each test uses its own named HSQLDB database, so no rows are shared between tests. Most
 * tests follow one order: begin through ScoModel, change, commit, then reopen with a fresh manager
 * so the assertions see committed rows rather than the changed instance. The list, map and names
 * helpers build expected values, and storeMaps seeds the map tests. Three tests call mapping
 * classes directly instead of going through a manager.
 */
package com.valbedor.lido.ds.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.jdo.JDOException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.ds.a.e.mapping.AbstractDateField;
import com.valbedor.lido.ds.a.e.mapping.LocaleMapping;
import com.valbedor.lido.ds.a.e.mapping.SerializableMapping;
import com.valbedor.lido.ds.jdbc.collections.TrackedArrayList;
import com.valbedor.lido.ds.jdbc.collections.TrackedLinkedList;
import com.valbedor.lido.ds.jdbc.collections.TrackedVector;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedHashMap;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedHashtable;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackedTreeMap;
import com.valbedor.lido.ds.jdbc.tracked.sets.TrackedHashSet;
import com.valbedor.lido.ds.jdbc.tracked.sets.TrackedTreeSet;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.scomodel.Holder;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.scomodel.ScoModel;

/**
 * Behind the licence: fields of the collection types, an array and references (a foreign key,
 * a join table of references, the reverse side of Part.owner) are stored as scomodel.jdo says, loaded
 * back equal in another manager in their tracked wrappers, and changes to the wrappers are written.
 */
public class SecondClassFieldTest {

    /**
     * Runs three transactions on one Holder. The first stores one of each field kind. The second
     * reloads it in a new manager, checks each collection's tracked class and contents, then
     * changes each one in place. The third reloads and checks that every change was written.
     */
    @Test
    public void storesLoadsAndWritesChanges() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scofields"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        // Each collection is copied into the exact class its field declares, so the reload can be
        // checked for the matching tracked class.
        h.setArrayList(new ArrayList(list("a", "b")));
        h.setLinkedList(new LinkedList(list("c", "d")));
        h.setVector(new Vector(list("e")));
        h.setHashSet(new HashSet(list("f", "g")));
        h.setSet(new HashSet(list("h")));
        // Added as j then i; the TreeSet sorts them, so the reload check expects i then j.
        h.setTreeSet(new TreeSet(list("j", "i")));
        h.setHashMap(new HashMap(map("k1", "v1")));
        // The Map field gets an Integer value, so a non-String value is stored and compared as
        // well.
        h.setMap(map("k2", new Integer(2)));
        h.setHashtable(new Hashtable(map("k3", "v3")));
        h.setTreeMap(new TreeMap(map("k4", "v4")));
        h.setArray(new String[] {"x", "y"});
        Part p1 = new Part("p1");
        Part p2 = new Part("p2");
        Part p3 = new Part("p3");
        // p1 is held by the single reference field and p2 and p3 by the parts list; p3 is the only
        // part whose owner is h, so owned is expected to hold p3 alone after reload.
        h.setPart(p1);
        h.setParts(new ArrayList(Arrays.asList(new Part[] {p2, p3})));
        p3.setOwner(h);
        // Only h is made persistent; the Parts are reached through its references, and the reload
        // assertions show they were stored.
        pm.makePersistent(h);
        pm.currentTransaction().commit();
        // The id is the only handle the later managers use to find the Holder.
        Object id = pm.getObjectId(h);

        // A new manager from the same factory, so the fields come from the database, not from the
        // instance built above.
        pm = ScoModel.begin(pmf);
        h = (Holder) pm.getObjectById(id, true);
        // getSet and getMap are left out of the class checks; only fields declared with a concrete
        // collection class are checked for a tracked class.
        assertTrue(h.getArrayList() instanceof TrackedArrayList);
        assertTrue(h.getLinkedList() instanceof TrackedLinkedList);
        assertTrue(h.getVector() instanceof TrackedVector);
        assertTrue(h.getHashSet() instanceof TrackedHashSet);
        assertTrue(h.getTreeSet() instanceof TrackedTreeSet);
        assertTrue(h.getHashMap() instanceof TrackedHashMap);
        assertTrue(h.getHashtable() instanceof TrackedHashtable);
        assertTrue(h.getTreeMap() instanceof TrackedTreeMap);
        assertEquals(list("a", "b"), h.getArrayList());
        assertEquals(list("c", "d"), h.getLinkedList());
        assertEquals(list("e"), h.getVector());
        assertEquals(new HashSet(list("f", "g")), h.getHashSet());
        assertEquals(new HashSet(list("h")), h.getSet());
        // The TreeSet is copied to a list so its sorted order is compared: i before j, though j
        // was added first.
        assertEquals(list("i", "j"), new ArrayList(h.getTreeSet()));
        assertEquals(map("k1", "v1"), h.getHashMap());
        assertEquals(map("k2", new Integer(2)), h.getMap());
        assertEquals(map("k3", "v3"), h.getHashtable());
        assertEquals(map("k4", "v4"), h.getTreeMap());
        assertEquals(list("x", "y"), Arrays.asList(h.getArray()));
        assertEquals("p1", h.getPart().getName());
        assertEquals(list("p2", "p3"), names(h.getParts()));
        // owned is never set on h; it is filled from p3's owner field.
        assertEquals(list("p3"), names(h.getOwned()));

        // Every change below goes through a loaded wrapper without a setter, so the next commit
        // has to pick these changes up from the wrappers themselves.
        h.getArrayList().add("a2");
        h.getLinkedList().set(0, "c2");
        h.getVector().add(0, "e0");
        h.getHashSet().remove("f");
        h.getSet().add("h2");
        h.getTreeSet().clear();
        h.getHashMap().put("k1", "v1b");
        h.getMap().remove("k2");
        h.getHashtable().put("k5", "v5");
        h.getTreeMap().clear();
        // Unlike the collections, the array is replaced through its setter.
        h.setArray(new String[] {"z"});
        // Moves p2 from parts into owned. After the commit, parts holds p3 and owned holds p2 and
        // p3; owned is compared as a set, so its order is not checked.
        Part moved = (Part) h.getParts().remove(0);
        h.getOwned().add(moved);
        pm.currentTransaction().commit();

        pm = ScoModel.begin(pmf);
        h = (Holder) pm.getObjectById(id, true);
        assertEquals(list("a", "b", "a2"), h.getArrayList());
        assertEquals(list("c2", "d"), h.getLinkedList());
        // add(0, ...) inserts before e, so the stored order is e0, e.
        assertEquals(list("e0", "e"), h.getVector());
        assertEquals(new HashSet(list("g")), h.getHashSet());
        assertEquals(new HashSet(list("h", "h2")), h.getSet());
        assertTrue(h.getTreeSet().isEmpty());
        assertEquals(map("k1", "v1b"), h.getHashMap());
        assertTrue(h.getMap().isEmpty());
        assertEquals(map("k3", "v3", "k5", "v5"), h.getHashtable());
        assertTrue(h.getTreeMap().isEmpty());
        assertEquals(list("z"), Arrays.asList(h.getArray()));
        assertEquals(list("p3"), names(h.getParts()));
        assertEquals(new HashSet(list("p2", "p3")), new HashSet(names(h.getOwned())));
        pm.currentTransaction().commit();
    }

    /**
     * A commit in the same manager resets the new instance's fields: its next transaction reads the
     * collections back in their wrappers, and changes to them are written.
     */
    @Test
    public void sameManagerNextTransaction() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scosame"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        h.setArrayList(new ArrayList(list("a")));
        h.setHashMap(new HashMap(map("k1", "v1")));
        pm.makePersistent(h);
        pm.currentTransaction().commit();

        // begin again on the same manager. h is still the instance passed to makePersistent, and
        // after the commit its list is the tracked class rather than the ArrayList it was given.
        pm.currentTransaction().begin();
        assertTrue(h.getArrayList() instanceof TrackedArrayList);
        h.getArrayList().add("b");
        h.getHashMap().put("k2", "v2");
        pm.currentTransaction().commit();

        // Read through a fresh manager so the assertions show the stored rows, not h's in-memory
        // state.
        h = (Holder) ScoModel.begin(pmf).getObjectById(pm.getObjectId(h), true);
        assertEquals(list("a", "b"), h.getArrayList());
        assertEquals(map("k1", "v1", "k2", "v2"), h.getHashMap());
    }

    /** A commit that fails is rolled back whole: the next commit writes none of its changes. */
    @Test
    public void nextCommitAfterAFailedOneWritesNothingOfIt() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scofailed"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        h.setArray(new String[] {"x"});
        pm.makePersistent(h);
        pm.currentTransaction().commit();

        pm.currentTransaction().begin();
        h.setArray(new String[] {"y"});
        // A String in the parts list makes the commit throw; the array set to y just before must
        // then not be written.
        h.setParts(new ArrayList(list("not a part")));
        try {
            pm.currentTransaction().commit();
            fail("a String in the list of Parts");
        } catch (JDOException expected) {
        }
        // The failed commit leaves the transaction to be rolled back before a new begin.
        pm.currentTransaction().rollback();
        pm.currentTransaction().begin();
        // An unrelated commit on the same manager; if the failed transaction's changes were still
        // pending, this commit would be the one to write the y array.
        pm.makePersistent(new Part("p"));
        pm.currentTransaction().commit();

        h = (Holder) ScoModel.begin(pmf).getObjectById(pm.getObjectId(h), true);
        // Still x: neither the failed commit nor the later one stored y.
        assertEquals(list("x"), Arrays.asList(h.getArray()));
    }

    /** makeTransient leaves plain, untracked copies of the loaded collection and map fields. */
    @Test
    public void makeTransientLeavesPlainCopies() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scotransient"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        h.setArrayList(new ArrayList(list("a")));
        h.setLinkedList(new LinkedList(list("c")));
        h.setHashMap(new HashMap(map("k1", "v1")));
        pm.makePersistent(h);
        pm.currentTransaction().commit();
        Object id = pm.getObjectId(h);

        pm = ScoModel.begin(pmf);
        h = (Holder) pm.getObjectById(id, true);
        assertEquals(list("a"), h.getArrayList());
        assertEquals(list("c"), h.getLinkedList());
        assertEquals(map("k1", "v1"), h.getHashMap());
        // Exact classes are compared, so a subclass such as a tracked wrapper would fail these
        // checks.
        pm.makeTransient(h);
        assertEquals(ArrayList.class, h.getArrayList().getClass());
        assertEquals(LinkedList.class, h.getLinkedList().getClass());
        assertEquals(HashMap.class, h.getHashMap().getClass());
        // The contents also survive the switch to the plain class.
        assertEquals(list("c"), h.getLinkedList());
        pm.currentTransaction().commit();
    }

    /** A key put, cleared and put again in a loaded map is stored. */
    @Test
    public void mapClearedThenPutAgainKeepsKey() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scoclear"));
        Object id = storeMaps(pmf);
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = (Holder) pm.getObjectById(id, true);
        // In each of the three map kinds, k is put, dropped by clear and put again with w, so the
        // stored entry must follow the last put, not the clear.
        Map[] maps = {h.getHashMap(), h.getHashtable(), h.getTreeMap()};
        for (int i = 0; i < maps.length; i++) {
            maps[i].put("k", "v");
            maps[i].clear();
            maps[i].put("k", "w");
        }
        pm.currentTransaction().commit();

        h = (Holder) ScoModel.begin(pmf).getObjectById(id, true);
        assertEquals(map("k", "w"), h.getHashMap());
        assertEquals(map("k", "w"), h.getHashtable());
        assertEquals(map("k", "w"), h.getTreeMap());
    }

    /** A clone of a loaded map is a plain copy: changing it leaves the owner alone, and a new owner stores it all. */
    @Test
    public void mapCloneIsPlainCopy() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scoclone"));
        Object id = storeMaps(pmf);
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = (Holder) pm.getObjectById(id, true);
        Holder copy = new Holder();
        // clone is called on the loaded tracked map and cast back to the plain field class; the
        // copy starts with the loaded entry and then gains k9.
        copy.setHashMap((HashMap) h.getHashMap().clone());
        copy.setHashtable((Hashtable) h.getHashtable().clone());
        copy.setTreeMap((TreeMap) h.getTreeMap().clone());
        copy.getHashMap().put("k9", "v9");
        copy.getHashtable().put("k9", "v9");
        copy.getTreeMap().put("k9", "v9");
        // The copy is stored as a new Holder in the same transaction that loaded h.
        pm.makePersistent(copy);
        pm.currentTransaction().commit();
        Object copyId = pm.getObjectId(copy);

        pm = ScoModel.begin(pmf);
        // The original keeps only its loaded entry, so the k9 puts reached the copy alone.
        h = (Holder) pm.getObjectById(id, true);
        assertEquals(map("k1", "v1"), h.getHashMap());
        assertEquals(map("k3", "v3"), h.getHashtable());
        assertEquals(map("k4", "v4"), h.getTreeMap());
        copy = (Holder) pm.getObjectById(copyId, true);
        assertEquals(map("k1", "v1", "k9", "v9"), copy.getHashMap());
        assertEquals(map("k3", "v3", "k9", "v9"), copy.getHashtable());
        assertEquals(map("k4", "v4", "k9", "v9"), copy.getTreeMap());
    }

    /** Removals through set iterators and TreeSet polls are stored. */
    @Test
    public void setChangesThroughIteratorsPollsAndViewsAreStored() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("scosetremove"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        h.setHashSet(new HashSet(list("a", "b")));
        // The eight sorted letters shrink one step at a time: a, then h, b, g, c and f are
        // removed, and d2 is added at the last step.
        h.setTreeSet(new TreeSet(Arrays.asList(new String[] {"a", "b", "c", "d", "e", "f", "g", "h"})));
        pm.makePersistent(h);
        pm.currentTransaction().commit();
        Object id = pm.getObjectId(h);
        // Each step loads in a new manager, makes one kind of change, commits, and reads back in
        // yet another manager, so every change path is checked against the stored rows on its own.
        for (int step = 0; step < 7; step++) {
            pm = ScoModel.begin(pmf);
            h = (Holder) pm.getObjectById(id, true);
            TreeSet set = h.getTreeSet();
            if (step < 2) {
                // Steps 0 and 1 remove the first element through an ascending and then a
                // descending iterator, taking a and then h. They also remove one element of the
                // HashSet each time, which leaves it empty after step 1.
                Iterator i = step == 0 ? set.iterator() : set.descendingIterator();
                i.next();
                i.remove();
                i = h.getHashSet().iterator();
                i.next();
                i.remove();
            } else if (step == 2) {
                set.pollFirst();
            } else if (step == 3) {
                set.pollLast();
            } else if (step == 4) {
                // At this point headSet("d") holds only c, tailSet("e").headSet("g") holds e and
                // f, and d2 falls inside subSet("d", "e"), so each of these changes goes through a
                // view rather than the set itself.
                set.headSet("d").clear();
            } else if (step == 5) {
                set.tailSet("e").headSet("g").remove("f");
            } else {
                set.subSet("d", "e").add("d2");
            }
            // The expected values are copied from the in-memory sets before the commit, so each
            // step checks that the database agrees with what the instance showed.
            List left = new ArrayList(set);
            Set hashLeft = new HashSet(h.getHashSet());
            pm.currentTransaction().commit();

            h = (Holder) ScoModel.begin(pmf).getObjectById(id, true);
            assertEquals("step " + step, left, new ArrayList(h.getTreeSet()));
            assertEquals("step " + step, hashLeft, h.getHashSet());
        }
        // Trace: a to h loses a, h, b, g, c and f and gains d2, leaving d, d2, e.
        assertEquals(list("d", "d2", "e"), new ArrayList(h.getTreeSet()));
        assertTrue(h.getHashSet().isEmpty());
    }

    /** Copies of the date mappers format as the originals do. */
    @Test
    public void copiedDateMappersKeepFormats() throws Exception {
        // Two mapping strings and null, each turned into a mapper for the dialect; a mapper's copy
        // must format the epoch date the same way the mapper does.
        String[] mappings = {"string,yyyyMMdd", "date,yyyy-MM-dd", null};
        for (int i = 0; i < mappings.length; i++) {
            SimpleFieldMapper m = AbstractDateField.fromMapping(mappings[i], BehindLicence.dialect());
            assertEquals(m.valueToString(new Date(0)), m.copyMapper().valueToString(new Date(0)));
        }
    }

    /** A locale with an empty country reads back as it was stored. */
    @Test
    public void localeWithoutCountryReadsBack() {
        // Locale.FRENCH has an empty country and variant; the second locale has an empty country
        // but the variant X.
        Locale[] locales = {Locale.FRENCH, new Locale("fr", "", "X")};
        for (int i = 0; i < locales.length; i++) {
            LocaleMapping m = new LocaleMapping();
            m.setTypeInfo(BehindLicence.dialect());
            m.setObject(locales[i], null);
            final String stored = m.getStringValue();
            // The reader is a proxy whose every method returns the stored string, so readValue
            // parses exactly what getStringValue produced, with no database involved.
            m.readValue(null, (ResultValueReader) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {ResultValueReader.class}, (p, method, args) -> stored), null, null);
            // stored is the assertion message, so a failure shows the string that did not read
            // back.
            assertEquals(stored, locales[i], m.getBuffer());
        }
    }

    /** A value that cannot be serialized is refused instead of being stored in part. */
    @Test(expected = JDOFatalInternalException.class)
    public void unserializableValueIsRefused() throws Exception {
        PersistenceManagerFactory pmf = BehindLicence.factory(BehindLicence.hsqldb("scoserial"));
        // A plain Object is not Serializable, so setObject is expected to throw
        // JDOFatalInternalException.
        new SerializableMapping().setObject(new Object(), BehindLicence.manager(pmf));
    }

    /** Stores a Holder with one entry in each of its HashMap, Hashtable and TreeMap. */
    private static Object storeMaps(PersistenceManagerFactory pmf) {
        // The entries k1, k3 and k4 match those of the first test; the returned id lets the caller
        // reload the Holder in its own manager.
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        h.setHashMap(new HashMap(map("k1", "v1")));
        h.setHashtable(new Hashtable(map("k3", "v3")));
        h.setTreeMap(new TreeMap(map("k4", "v4")));
        pm.makePersistent(h);
        pm.currentTransaction().commit();
        return pm.getObjectId(h);
    }

    /**
     * Arrays.asList gives fixed-size lists, so they are only compared or copied into new
     * collections here, never changed.
     */
    private static List list(String a) {
        return Arrays.asList(new String[] {a});
    }

    private static List list(String a, String b) {
        return Arrays.asList(new String[] {a, b});
    }

    private static List list(String a, String b, String c) {
        return Arrays.asList(new String[] {a, b, c});
    }

    /**
     * A HashMap, so equals against a loaded map compares entries only, whatever the loaded map's
     * class.
     */
    private static Map map(String key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }

    private static Map map(String key, Object value, String key2, Object value2) {
        Map map = map(key, value);
        map.put(key2, value2);
        return map;
    }

    /**
     * Casts each element to Part and keeps the collection's iteration order.
     */
    private static List names(Collection parts) {
        List names = new ArrayList();
        for (Iterator i = parts.iterator(); i.hasNext();) {
            names.add(((Part) i.next()).getName());
        }
        return names;
    }
}
