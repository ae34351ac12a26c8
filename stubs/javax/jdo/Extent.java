/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

import java.util.Iterator;

public interface Extent {
    Iterator iterator();
    boolean hasSubclasses();
    Class getCandidateClass();
    PersistenceManager getPersistenceManager();
    void closeAll();
    void close(Iterator it);
}
