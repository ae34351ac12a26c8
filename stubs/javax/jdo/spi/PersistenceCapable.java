/* Stand-in for the JDO 1.0 API (javax.jdo.spi), which no registry serves; only the members this project uses. */
package javax.jdo.spi;

import javax.jdo.PersistenceManager;

/** What the enhancer adds to a persistent class. */
public interface PersistenceCapable {
    byte READ_WRITE_OK = 0;
    byte LOAD_REQUIRED = 1;
    byte READ_OK = -1;
    byte CHECK_READ = 1;
    byte MEDIATE_READ = 2;
    byte CHECK_WRITE = 4;
    byte MEDIATE_WRITE = 8;
    byte SERIALIZABLE = 16;

    PersistenceManager jdoGetPersistenceManager();
    void jdoReplaceStateManager(StateManager sm) throws SecurityException;
    void jdoProvideField(int fieldNumber);
    void jdoProvideFields(int[] fieldNumbers);
    void jdoReplaceField(int fieldNumber);
    void jdoReplaceFields(int[] fieldNumbers);
    void jdoReplaceFlags();
    void jdoCopyFields(Object other, int[] fieldNumbers);
    void jdoMakeDirty(String fieldName);
    Object jdoGetObjectId();
    Object jdoGetTransactionalObjectId();
    boolean jdoIsDirty();
    boolean jdoIsTransactional();
    boolean jdoIsPersistent();
    boolean jdoIsNew();
    boolean jdoIsDeleted();
    PersistenceCapable jdoNewInstance(StateManager sm);
    PersistenceCapable jdoNewInstance(StateManager sm, Object oid);
    Object jdoNewObjectIdInstance();
    Object jdoNewObjectIdInstance(String str);
    void jdoCopyKeyFieldsToObjectId(Object oid);
    void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid);
    void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object oid);

    interface ObjectIdFieldManager extends ObjectIdFieldConsumer, ObjectIdFieldSupplier {
    }

    interface ObjectIdFieldSupplier {
        boolean fetchBooleanField(int fieldNumber);
        char fetchCharField(int fieldNumber);
        byte fetchByteField(int fieldNumber);
        short fetchShortField(int fieldNumber);
        int fetchIntField(int fieldNumber);
        long fetchLongField(int fieldNumber);
        float fetchFloatField(int fieldNumber);
        double fetchDoubleField(int fieldNumber);
        String fetchStringField(int fieldNumber);
        Object fetchObjectField(int fieldNumber);
    }

    interface ObjectIdFieldConsumer {
        void storeBooleanField(int fieldNumber, boolean value);
        void storeCharField(int fieldNumber, char value);
        void storeByteField(int fieldNumber, byte value);
        void storeShortField(int fieldNumber, short value);
        void storeIntField(int fieldNumber, int value);
        void storeLongField(int fieldNumber, long value);
        void storeFloatField(int fieldNumber, float value);
        void storeDoubleField(int fieldNumber, double value);
        void storeStringField(int fieldNumber, String value);
        void storeObjectField(int fieldNumber, Object value);
    }
}
