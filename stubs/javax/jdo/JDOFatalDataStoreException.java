/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public class JDOFatalDataStoreException extends JDOFatalException {
    public JDOFatalDataStoreException() { super(); }
    public JDOFatalDataStoreException(String msg) { super(msg); }
    public JDOFatalDataStoreException(String msg, Throwable[] nested) { super(msg, nested); }
    public JDOFatalDataStoreException(String msg, Throwable nested) { super(msg, nested); }
    public JDOFatalDataStoreException(String msg, Object failed) { super(msg, failed); }
    public JDOFatalDataStoreException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
    public JDOFatalDataStoreException(String msg, Throwable nested, Object failed) { super(msg, nested, failed); }
}
