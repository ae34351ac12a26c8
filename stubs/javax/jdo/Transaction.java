/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

import javax.transaction.Synchronization;

public interface Transaction {
    void begin();
    void commit();
    void rollback();
    boolean isActive();
    void setNontransactionalRead(boolean flag);
    boolean getNontransactionalRead();
    void setNontransactionalWrite(boolean flag);
    boolean getNontransactionalWrite();
    void setRetainValues(boolean flag);
    boolean getRetainValues();
    void setRestoreValues(boolean flag);
    boolean getRestoreValues();
    void setOptimistic(boolean flag);
    boolean getOptimistic();
    void setSynchronization(Synchronization sync);
    Synchronization getSynchronization();
    PersistenceManager getPersistenceManager();
}
