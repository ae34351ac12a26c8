/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

/** Root of the JDO exceptions: a message, the nested exceptions and the failed object. */
public class JDOException extends RuntimeException {
    private final Throwable[] nested;
    private final Object failed;

    public JDOException() { this(null, (Throwable[]) null, null); }
    public JDOException(String msg) { this(msg, (Throwable[]) null, null); }
    public JDOException(String msg, Throwable[] nested) { this(msg, nested, null); }
    public JDOException(String msg, Throwable nested) { this(msg, new Throwable[] {nested}, null); }
    public JDOException(String msg, Object failed) { this(msg, (Throwable[]) null, failed); }
    public JDOException(String msg, Throwable nested, Object failed) { this(msg, new Throwable[] {nested}, failed); }
    public JDOException(String msg, Throwable[] nested, Object failed) {
        super(msg, nested != null && nested.length > 0 ? nested[0] : null);
        this.nested = nested;
        this.failed = failed;
    }

    public Object getFailedObject() { return failed; }

    public Throwable[] getNestedExceptions() { return nested; }
}
