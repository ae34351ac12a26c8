/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public class JDODataStoreException extends JDOCanRetryException {
    public JDODataStoreException() { super(); }
    public JDODataStoreException(String msg) { super(msg); }
    public JDODataStoreException(String msg, Throwable[] nested) { super(msg, nested); }
    public JDODataStoreException(String msg, Throwable nested) { super(msg, nested); }
    public JDODataStoreException(String msg, Object failed) { super(msg, failed); }
    public JDODataStoreException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
    public JDODataStoreException(String msg, Throwable nested, Object failed) { super(msg, nested, failed); }
}
