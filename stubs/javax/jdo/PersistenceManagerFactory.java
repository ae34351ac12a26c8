/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Properties;

public interface PersistenceManagerFactory extends Serializable {
    PersistenceManager getPersistenceManager();
    PersistenceManager getPersistenceManager(String userid, String password);
    void setConnectionUserName(String userName);
    String getConnectionUserName();
    void setConnectionPassword(String password);
    void setConnectionURL(String url);
    String getConnectionURL();
    void setConnectionDriverName(String driverName);
    String getConnectionDriverName();
    void setConnectionFactoryName(String connectionFactoryName);
    String getConnectionFactoryName();
    void setConnectionFactory(Object connectionFactory);
    Object getConnectionFactory();
    void setConnectionFactory2Name(String connectionFactoryName);
    String getConnectionFactory2Name();
    void setConnectionFactory2(Object connectionFactory);
    Object getConnectionFactory2();
    void setMultithreaded(boolean flag);
    boolean getMultithreaded();
    void setOptimistic(boolean flag);
    boolean getOptimistic();
    void setRetainValues(boolean flag);
    boolean getRetainValues();
    void setRestoreValues(boolean restoreValues);
    boolean getRestoreValues();
    void setNontransactionalRead(boolean flag);
    boolean getNontransactionalRead();
    void setNontransactionalWrite(boolean flag);
    boolean getNontransactionalWrite();
    void setIgnoreCache(boolean flag);
    boolean getIgnoreCache();
    Properties getProperties();
    Collection supportedOptions();
}
