/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public class JDOFatalUserException extends JDOFatalException {
    public JDOFatalUserException() { super(); }
    public JDOFatalUserException(String msg) { super(msg); }
    public JDOFatalUserException(String msg, Throwable[] nested) { super(msg, nested); }
    public JDOFatalUserException(String msg, Throwable nested) { super(msg, nested); }
    public JDOFatalUserException(String msg, Object failed) { super(msg, failed); }
    public JDOFatalUserException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
    public JDOFatalUserException(String msg, Throwable nested, Object failed) { super(msg, nested, failed); }
}
