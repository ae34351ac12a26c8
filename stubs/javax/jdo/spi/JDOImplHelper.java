/* Stand-in for the JDO 1.0 API (javax.jdo.spi), which no registry serves; only the members this project uses. */
package javax.jdo.spi;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalUserException;

/** The registry of persistent classes: each enhanced class registers its metadata and an instance in its static block. */
public class JDOImplHelper {
    private static final JDOImplHelper instance = new JDOImplHelper();
    private static final Map registered = new HashMap();

    private static class Meta {
        String[] fieldNames;
        Class[] fieldTypes;
        Class superclass;
        PersistenceCapable pc;
    }

    private JDOImplHelper() {
    }

    /**
     * Unlike the JDO API, this makes no getMetadata permission check, so it never throws
     * SecurityException.
     */
    public static JDOImplHelper getInstance() {
        return instance;
    }

    /**
     * Unlike the JDO API, this discards fieldFlags and notifies no registration listeners.
     */
    public static void registerClass(Class pcClass, String[] fieldNames, Class[] fieldTypes,
            byte[] fieldFlags, Class persistenceCapableSuperclass, PersistenceCapable pc) {
        Meta meta = new Meta();
        meta.fieldNames = fieldNames;
        meta.fieldTypes = fieldTypes;
        meta.superclass = persistenceCapableSuperclass;
        meta.pc = pc;
        synchronized (registered) {
            registered.put(pcClass, meta);
        }
    }

    private static Meta meta(Class pcClass) {
        Meta meta;
        synchronized (registered) {
            meta = (Meta) registered.get(pcClass);
        }
        if (meta == null) {
            throw new JDOFatalUserException("Class not registered as persistence-capable: " + pcClass.getName());
        }
        return meta;
    }

    public String[] getFieldNames(Class pcClass) { return meta(pcClass).fieldNames; }

    public Class[] getFieldTypes(Class pcClass) { return meta(pcClass).fieldTypes; }

    public Class getPersistenceCapableSuperclass(Class pcClass) { return meta(pcClass).superclass; }

    public PersistenceCapable newInstance(Class pcClass, StateManager sm) {
        return meta(pcClass).pc.jdoNewInstance(sm);
    }

    public PersistenceCapable newInstance(Class pcClass, StateManager sm, Object oid) {
        return meta(pcClass).pc.jdoNewInstance(sm, oid);
    }

    public Object newObjectIdInstance(Class pcClass) {
        return meta(pcClass).pc.jdoNewObjectIdInstance();
    }

    public Object newObjectIdInstance(Class pcClass, String str) {
        return meta(pcClass).pc.jdoNewObjectIdInstance(str);
    }
}
