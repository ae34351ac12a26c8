/*
 * Checks that a Holder loaded from HSQLDB returns list, set and map fields that track changes:
 * each change marks the Holder dirty, and a later transaction reads the changed contents back.
 * store persists one Holder for the whole class. Each checkWritten call commits, so every change
 * starts from whatever the previous committed change left in that field. Changes are Change
 * callbacks, so one helper can run each of them on every field type. Two further tests call
 * lastIndexOf on a TrackedStack built against a proxy state manager, and round-trip a
 * PersistentLinkedList through Java serialization.
 */
package com.valbedor.lido.ds.jdbc.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.scomodel.Holder;
import com.valbedor.lido.scomodel.ScoModel;

/**
 * The tracked wrappers that replace a loaded instance's collections: every change, made directly,
 * through an iterator or through a sub-list view, marks the owner dirty and is written at commit.
 */
public class TrackedCollectionTest {
    /**
     * Shared by every test: the factory and, from store, the object id of the single Holder they
     * all reload.
     */
    private static PersistenceManagerFactory pmf;
    private static Object id;

    @BeforeClass
    public static void store() throws Exception {
        pmf = ScoModel.factory(ScoModel.hsqldb("tracked"));
        // ScoModel.begin must return a manager whose transaction is already active, since commit
        // follows without a begin.
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = new Holder();
        // Arrays.asList gives a fixed-size list, so each field gets its own mutable copy of a, b,
        // c, d.
        List abcd = Arrays.asList(new String[] {"a", "b", "c", "d"});
        h.setArrayList(new ArrayList(abcd));
        h.setLinkedList(new LinkedList(abcd));
        h.setVector(new Vector(abcd));
        h.setHashSet(new HashSet(abcd));
        h.setTreeSet(new TreeSet(abcd));
        Map map = new HashMap();
        map.put("k1", "v1");
        map.put("k2", "v2");
        h.setHashMap(new HashMap(map));
        pm.makePersistent(h);
        pm.currentTransaction().commit();
        // The id is read after commit and is the only handle later transactions use to find the
        // Holder.
        id = pm.getObjectId(h);
    }

    /**
     * One mutation of a field value, typed as Object so a single checkWritten can apply list, set
     * and map changes alike.
     */
    private interface Change {
        void apply(Object value);
    }

    /**
     * These changes run in order on the same field, each committed before the next. On LinkedList,
     * which no other test commits changes to, a, b, c, d becomes a, b, c, d, e; then a, f, b, c,
     * d, e; then f, b, c, d, e; then b, c, d, e; then b, g, d, e. The last step ends at l. The set
     * and sub-list changes need at least two elements at those points.
     */
    private static final Change[] LIST_CHANGES = {
        new Change() { public void apply(Object l) { ((List) l).add("e"); } },
        new Change() { public void apply(Object l) { ((List) l).add(1, "f"); } },
        new Change() { public void apply(Object l) { ((List) l).remove("a"); } },
        new Change() { public void apply(Object l) { ((List) l).remove(0); } },
        new Change() { public void apply(Object l) { ((List) l).set(1, "g"); } },
        new Change() { public void apply(Object l) { Iterator i = ((List) l).iterator(); i.next(); i.remove(); } },
        new Change() { public void apply(Object l) { ListIterator i = ((List) l).listIterator(); i.next(); i.set("h"); } },
        new Change() { public void apply(Object l) { ListIterator i = ((List) l).listIterator(1); i.add("i"); } },
        new Change() { public void apply(Object l) { ((List) l).subList(0, 1).clear(); } },
        new Change() { public void apply(Object l) { ((List) l).subList(1, 2).set(0, "j"); } },
        new Change() { public void apply(Object l) { ((List) l).subList(1, 2).add("k"); } },
        new Change() { public void apply(Object l) { ((List) l).clear(); ((List) l).add("l"); } },
    };

    @Test
    public void listChangesAreWritten() throws Exception {
        // Each name is appended to "get" to find the Holder getter, so it must match a getter
        // exactly.
        String[] fields = {"ArrayList", "LinkedList", "Vector"};
        for (int f = 0; f < fields.length; f++) {
            for (int c = 0; c < LIST_CHANGES.length; c++) {
                // The message names the field and the change index, so a failure points to the one
                // change that was not written.
                checkWritten(fields[f], LIST_CHANGES[c], fields[f] + " change " + c);
            }
        }
    }

    @Test
    public void setAndMapChangesAreWritten() throws Exception {
        String[] sets = {"HashSet", "TreeSet"};
        for (int f = 0; f < sets.length; f++) {
            checkWritten(sets[f], new Change() { public void apply(Object s) { ((Collection) s).add("x"); } }, sets[f] + " add");
            checkWritten(sets[f], new Change() { public void apply(Object s) { ((Collection) s).remove("b"); } }, sets[f] + " remove");
            checkWritten(sets[f], new Change() { public void apply(Object s) { ((Collection) s).clear(); } }, sets[f] + " clear");
        }
        // Putting k1 again replaces an existing value and putting k3 adds a key; both must be
        // tracked.
        checkWritten("HashMap", new Change() { public void apply(Object m) { ((Map) m).put("k1", "w1"); } }, "map put");
        checkWritten("HashMap", new Change() { public void apply(Object m) { ((Map) m).put("k3", "v3"); } }, "map add");
        checkWritten("HashMap", new Change() { public void apply(Object m) { ((Map) m).remove("k2"); } }, "map remove");
        checkWritten("HashMap", new Change() { public void apply(Object m) { ((Map) m).clear(); } }, "map clear");
    }

    @Test
    public void arrayListForEachRemoveIfAndSortSeeElements() throws Exception {
        List abc = Arrays.asList(new String[] {"a", "b", "c"});
        // The assertion inside the change checks that forEach sees the elements just added through
        // the wrapper. The field is committed as a, b, c, so removeIf below finds "a" and leaves
        // b, c, and the reverse sort then gives c, b.
        checkWritten("ArrayList", l -> {
            ((List) l).clear();
            ((List) l).addAll(abc);
            List seen = new ArrayList();
            ((List) l).forEach(seen::add);
            assertEquals(abc, seen);
        }, "forEach");
        checkWritten("ArrayList", l -> assertTrue(((List) l).removeIf("a"::equals)), "removeIf");
        checkWritten("ArrayList", l -> ((List) l).sort(Collections.reverseOrder()), "sort");
    }

    @Test
    public void vectorAndStackLastIndexOfSearchBackwards() throws Exception {
        List aba = Arrays.asList(new String[] {"a", "b", "a"});
        PersistenceManager pm = ScoModel.begin(pmf);
        // The proxy answers every call on the state manager with Boolean.TRUE, so the TrackedStack
        // can be changed without a loaded owner.
        ManagedStateManager sm = (ManagedStateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ManagedStateManager.class}, (p, m, a) -> Boolean.TRUE);
        Vector[] vectors = {((Holder) pm.getObjectById(id, true)).getVector(),
            new TrackedStack(new ArrayList(), sm, null, 0, null)};
        for (int i = 0; i < vectors.length; i++) {
            vectors[i].clear();
            vectors[i].addAll(aba);
            // In a, b, a, the last "a" is at index 2. lastIndexOf("b", 0) searches backwards from
            // index 0, which holds "a", so the result is -1.
            assertEquals(2, vectors[i].lastIndexOf("a"));
            assertEquals(-1, vectors[i].lastIndexOf("b", 0));
        }
        // Rolling back keeps the Vector change out of the store, so later checkWritten runs on
        // Vector do not see it.
        pm.currentTransaction().rollback();
    }

    @Test
    public void deserializedPersistentLinkedListRemoves() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new PersistentLinkedList(Arrays.asList(new String[] {"a", "b"})));
        out.close();
        List list = (List) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Removing by index on the deserialized copy must still work: a, b becomes b.
        list.remove(0);
        assertEquals(Arrays.asList(new String[] {"b"}), list);
    }

    /** Applies the change in a transaction, then compares the stored value with the changed one. */
    private static void checkWritten(String field, Change change, String what) throws Exception {
        Method getter = Holder.class.getMethod("get" + field, new Class[0]);
        PersistenceManager pm = ScoModel.begin(pmf);
        Holder h = (Holder) pm.getObjectById(id, true);
        Object value = getter.invoke(h, new Object[0]);
        // The freshly loaded Holder must be clean, so the dirty flag checked next can only come
        // from the change.
        assertFalse(what, JDOHelper.isDirty(h));
        change.apply(value);
        assertTrue(what, JDOHelper.isDirty(h));
        // The expected value is copied into a plain collection before commit, so the comparison
        // uses the equals of HashMap, HashSet or ArrayList rather than that of the tracked
        // wrapper.
        Object expected = copy(value);
        pm.currentTransaction().commit();

        pm = ScoModel.begin(pmf);
        // A second transaction fetches the Holder again by id and compares a copy of its field
        // with the value captured before commit.
        assertEquals(what, expected, copy(getter.invoke(pm.getObjectById(id, true), new Object[0])));
        pm.currentTransaction().commit();
    }

    /**
     * Maps become HashMap and sets become HashSet. Anything else is cast to List, which is the
     * only other kind of field these tests pass in.
     */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            return new HashMap((Map) value);
        }
        return value instanceof Set ? (Object) new HashSet((Set) value) : new ArrayList((List) value);
    }
}
