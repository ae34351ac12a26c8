/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public class JDOUnsupportedOptionException extends JDOUserException {
    public JDOUnsupportedOptionException() { super(); }
    public JDOUnsupportedOptionException(String msg) { super(msg); }
    public JDOUnsupportedOptionException(String msg, Throwable[] nested) { super(msg, nested); }
    public JDOUnsupportedOptionException(String msg, Throwable nested) { super(msg, nested); }
    public JDOUnsupportedOptionException(String msg, Object failed) { super(msg, failed); }
    public JDOUnsupportedOptionException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
    public JDOUnsupportedOptionException(String msg, Throwable nested, Object failed) { super(msg, nested, failed); }
}
