package com.valbedor.lido.scomodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent class with a field of each second-class type, an array and references (datastore
 * identity), enhanced by hand as a JDO 1.0 enhancer writes it; every field is mediated. See
 * scomodel.jdo: part is a foreign key, parts a join table of references, owned the reverse side of
 * Part.owner.
 */
public class Holder implements PersistenceCapable {
    private ArrayList arrayList;
    private LinkedList linkedList;
    private Vector vector;
    private HashSet hashSet;
    private Set set;
    private TreeSet treeSet;
    private HashMap hashMap;
    private Map map;
    private Hashtable hashtable;
    private TreeMap treeMap;
    private String[] array;
    private Part part;
    private List parts;
    private Set owned;
    private Set partSet;

    public ArrayList getArrayList() { return (ArrayList) jdoGet(this, 0, arrayList); }
    public void setArrayList(ArrayList v) { jdoSet(this, 0, arrayList, v); }
    public LinkedList getLinkedList() { return (LinkedList) jdoGet(this, 1, linkedList); }
    public void setLinkedList(LinkedList v) { jdoSet(this, 1, linkedList, v); }
    public Vector getVector() { return (Vector) jdoGet(this, 2, vector); }
    public void setVector(Vector v) { jdoSet(this, 2, vector, v); }
    public HashSet getHashSet() { return (HashSet) jdoGet(this, 3, hashSet); }
    public void setHashSet(HashSet v) { jdoSet(this, 3, hashSet, v); }
    public Set getSet() { return (Set) jdoGet(this, 4, set); }
    public void setSet(Set v) { jdoSet(this, 4, set, v); }
    public TreeSet getTreeSet() { return (TreeSet) jdoGet(this, 5, treeSet); }
    public void setTreeSet(TreeSet v) { jdoSet(this, 5, treeSet, v); }
    public HashMap getHashMap() { return (HashMap) jdoGet(this, 6, hashMap); }
    public void setHashMap(HashMap v) { jdoSet(this, 6, hashMap, v); }
    public Map getMap() { return (Map) jdoGet(this, 7, map); }
    public void setMap(Map v) { jdoSet(this, 7, map, v); }
    public Hashtable getHashtable() { return (Hashtable) jdoGet(this, 8, hashtable); }
    public void setHashtable(Hashtable v) { jdoSet(this, 8, hashtable, v); }
    public TreeMap getTreeMap() { return (TreeMap) jdoGet(this, 9, treeMap); }
    public void setTreeMap(TreeMap v) { jdoSet(this, 9, treeMap, v); }
    public String[] getArray() { return (String[]) jdoGet(this, 10, array); }
    public void setArray(String[] v) { jdoSet(this, 10, array, v); }
    public Part getPart() { return (Part) jdoGet(this, 11, part); }
    public void setPart(Part v) { jdoSet(this, 11, part, v); }
    /** Elements are Parts. */
    public List getParts() { return (List) jdoGet(this, 12, parts); }
    public void setParts(List v) { jdoSet(this, 12, parts, v); }
    /** The Parts whose owner is this holder. */
    public Set getOwned() { return (Set) jdoGet(this, 13, owned); }
    public void setOwned(Set v) { jdoSet(this, 13, owned, v); }
    /** Elements are Parts. */
    public Set getPartSet() { return (Set) jdoGet(this, 14, partSet); }
    public void setPartSet(Set v) { jdoSet(this, 14, partSet, v); }

    // ---- added by the enhancer ----

    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags = READ_WRITE_OK;

    private static final int jdoInheritedFieldCount = 0;
    private static final String[] jdoFieldNames = {"arrayList", "linkedList", "vector", "hashSet", "set", "treeSet",
        "hashMap", "map", "hashtable", "treeMap", "array", "part", "parts", "owned", "partSet"};
    private static final Class[] jdoFieldTypes = {ArrayList.class, LinkedList.class, Vector.class, HashSet.class,
        Set.class, TreeSet.class, HashMap.class, Map.class, Hashtable.class, TreeMap.class, String[].class, Part.class,
        List.class, Set.class, Set.class};
    private static final byte[] jdoFieldFlags = new byte[jdoFieldNames.length];
    private static final Class jdoPersistenceCapableSuperclass = null;

    static {
        java.util.Arrays.fill(jdoFieldFlags, (byte) (MEDIATE_READ | MEDIATE_WRITE | SERIALIZABLE));
        JDOImplHelper.registerClass(Holder.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Holder());
    }

    protected static int jdoGetManagedFieldCount() {
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    private static Object jdoGet(Holder x, int field, Object value) {
        if (x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + field))
            return x.jdoStateManager.getObjectField(x, jdoInheritedFieldCount + field, value);
        return x.jdoField(field);
    }

    private static void jdoSet(Holder x, int field, Object value, Object v) {
        if (x.jdoStateManager != null)
            x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + field, value, v);
        else
            x.jdoSetField(field, v);
    }

    private Object jdoField(int field) {
        switch (field) {
            case 0: return arrayList;
            case 1: return linkedList;
            case 2: return vector;
            case 3: return hashSet;
            case 4: return set;
            case 5: return treeSet;
            case 6: return hashMap;
            case 7: return map;
            case 8: return hashtable;
            case 9: return treeMap;
            case 10: return array;
            case 11: return part;
            case 12: return parts;
            case 13: return owned;
            case 14: return partSet;
            default: throw new IllegalArgumentException("fieldNumber " + field);
        }
    }

    private void jdoSetField(int field, Object v) {
        switch (field) {
            case 0: arrayList = (ArrayList) v; break;
            case 1: linkedList = (LinkedList) v; break;
            case 2: vector = (Vector) v; break;
            case 3: hashSet = (HashSet) v; break;
            case 4: set = (Set) v; break;
            case 5: treeSet = (TreeSet) v; break;
            case 6: hashMap = (HashMap) v; break;
            case 7: map = (Map) v; break;
            case 8: hashtable = (Hashtable) v; break;
            case 9: treeMap = (TreeMap) v; break;
            case 10: array = (String[]) v; break;
            case 11: part = (Part) v; break;
            case 12: parts = (List) v; break;
            case 13: owned = (Set) v; break;
            case 14: partSet = (Set) v; break;
            default: throw new IllegalArgumentException("fieldNumber " + field);
        }
    }

    public void jdoReplaceField(int fieldNumber) {
        jdoSetField(fieldNumber - jdoInheritedFieldCount, jdoStateManager.replacingObjectField(this, fieldNumber));
    }

    public void jdoProvideField(int fieldNumber) {
        jdoStateManager.providedObjectField(this, fieldNumber, jdoField(fieldNumber - jdoInheritedFieldCount));
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        Holder other = (Holder) pc;
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++)
            jdoSetField(fieldNumbers[i] - jdoInheritedFieldCount, other.jdoField(fieldNumbers[i] - jdoInheritedFieldCount));
    }

    public final void jdoReplaceFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) jdoReplaceField(fieldNumbers[i]);
    }

    public final void jdoProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) jdoProvideField(fieldNumbers[i]);
    }

    public final void jdoReplaceFlags() {
        if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
    }

    public final synchronized void jdoReplaceStateManager(StateManager sm) {
        if (jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            jdoStateManager = sm;
            jdoFlags = LOAD_REQUIRED;
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
        Holder pc = new Holder();
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        return jdoNewInstance(sm);
    }

    // datastore identity: no key fields, no object id class
    public Object jdoNewObjectIdInstance() { return null; }
    public Object jdoNewObjectIdInstance(String str) { return null; }
    public void jdoCopyKeyFieldsToObjectId(Object oid) { }
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) { }
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) { }

    public final PersistenceManager jdoGetPersistenceManager() {
        return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
    }
    public final Object jdoGetObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
    }
    public final Object jdoGetTransactionalObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
    }
    public final boolean jdoIsDirty() { return jdoStateManager != null && jdoStateManager.isDirty(this); }
    public final boolean jdoIsTransactional() { return jdoStateManager != null && jdoStateManager.isTransactional(this); }
    public final boolean jdoIsPersistent() { return jdoStateManager != null && jdoStateManager.isPersistent(this); }
    public final boolean jdoIsNew() { return jdoStateManager != null && jdoStateManager.isNew(this); }
    public final boolean jdoIsDeleted() { return jdoStateManager != null && jdoStateManager.isDeleted(this); }
    public final void jdoMakeDirty(String fieldName) {
        if (jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
    }
}
