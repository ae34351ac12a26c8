/* Stand-in for the JDO 1.0 API (javax.jdo), which no registry serves; only the members this project uses. */
package javax.jdo;

public interface InstanceCallbacks {
    void jdoPostLoad();
    void jdoPreStore();
    void jdoPreClear();
    void jdoPreDelete();
}
