/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.jdo.spi.PersistenceCapable;

/** Answers from the PersistenceCapable instance; bootstraps a factory from properties. */
public class JDOHelper {
    public static PersistenceManager getPersistenceManager(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetPersistenceManager() : null;
    }

    public static Object getObjectId(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetObjectId() : null;
    }

    public static Object getTransactionalObjectId(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetTransactionalObjectId() : null;
    }

    public static boolean isDirty(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsDirty();
    }

    public static boolean isTransactional(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsTransactional();
    }

    public static boolean isPersistent(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsPersistent();
    }

    public static boolean isNew(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsNew();
    }

    public static boolean isDeleted(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsDeleted();
    }

    public static PersistenceManagerFactory getPersistenceManagerFactory(Properties props) {
        return getPersistenceManagerFactory(props, Thread.currentThread().getContextClassLoader());
    }

    /** Calls the static getPersistenceManagerFactory(Properties) of the class named by javax.jdo.PersistenceManagerFactoryClass. */
    public static PersistenceManagerFactory getPersistenceManagerFactory(Properties props, ClassLoader loader) {
        String name = props.getProperty("javax.jdo.PersistenceManagerFactoryClass");
        if (name == null) {
            throw new JDOFatalUserException("javax.jdo.PersistenceManagerFactoryClass is not set");
        }
        try {
            Class cls = Class.forName(name, true, loader);
            Method method = cls.getMethod("getPersistenceManagerFactory", new Class[] {Properties.class});
            return (PersistenceManagerFactory) method.invoke(null, new Object[] {props});
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getTargetException() instanceof JDOException) {
                throw (JDOException) e.getTargetException();
            }
            throw new JDOFatalUserException("getPersistenceManagerFactory failed", e.getTargetException());
        } catch (Exception e) {
            throw new JDOFatalUserException("getPersistenceManagerFactory failed", e);
        }
    }
}
