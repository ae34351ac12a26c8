/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public class JDOFatalInternalException extends JDOFatalException {
    public JDOFatalInternalException() { super(); }
    public JDOFatalInternalException(String msg) { super(msg); }
    public JDOFatalInternalException(String msg, Throwable[] nested) { super(msg, nested); }
    public JDOFatalInternalException(String msg, Throwable nested) { super(msg, nested); }
    public JDOFatalInternalException(String msg, Object failed) { super(msg, failed); }
    public JDOFatalInternalException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
    public JDOFatalInternalException(String msg, Throwable nested, Object failed) { super(msg, nested, failed); }
}
