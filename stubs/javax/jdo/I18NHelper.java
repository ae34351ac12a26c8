/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/** Formats messages read from a resource bundle. */
public class I18NHelper {
    private static final Map helpers = new HashMap();
    private final ResourceBundle bundle;

    private I18NHelper(String bundleName) {
        bundle = ResourceBundle.getBundle(bundleName);
    }

    public static synchronized I18NHelper getInstance(String bundleName) {
        I18NHelper helper = (I18NHelper) helpers.get(bundleName);
        if (helper == null) {
            helper = new I18NHelper(bundleName);
            helpers.put(bundleName, helper);
        }
        return helper;
    }

    public String msg(String key) { return msg(key, new Object[0]); }
    public String msg(String key, Object arg) { return msg(key, new Object[] {arg}); }
    public String msg(String key, Object arg1, Object arg2) { return msg(key, new Object[] {arg1, arg2}); }
    public String msg(String key, Object arg1, Object arg2, Object arg3) { return msg(key, new Object[] {arg1, arg2, arg3}); }

    public String msg(String key, Object[] args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
