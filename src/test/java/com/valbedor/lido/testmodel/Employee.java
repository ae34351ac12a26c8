/*
 * A hand-enhanced persistent subclass that adds one managed field, salary, after the five fields
 * Person numbers 0 to 4. Salary is therefore absolute field 5, and the class manages 6 fields.
 * Reads and writes of salary take the same checked path Person uses for age and name. The
 * field-number methods handle 5 and above themselves and pass lower numbers to Person, so Person's
 * shared loops such as jdoReplaceFields reach salary through virtual dispatch.
 */
package com.valbedor.lido.testmodel;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent subclass of Person in the test model, enhanced by hand as a JDO 1.0 enhancer
 * writes it: its field numbers follow the inherited ones. See testmodel.jdo.
 */
public class Employee extends Person {
    private double salary;

    public Employee() {
    }

    public Employee(String name, int age, double salary) {
        super(name, age);
        // Runs after Person's constructor; a fresh instance has no state manager, so the value is
        // stored in the field directly.
        jdoSetsalary(this, salary);
    }

    public double getSalary() { return jdoGetsalary(this); }
    public void setSalary(double salary) { jdoSetsalary(this, salary); }

    // ---- added by the enhancer ----

    private static final int jdoInheritedFieldCount = Person.jdoGetManagedFieldCount();
    /**
     * Index i here is field number jdoInheritedFieldCount + i, so salary at index 0 is absolute
     * field 5.
     */
    private static final String[] jdoFieldNames = {"salary"};
    private static final Class[] jdoFieldTypes = {double.class};
    /**
     * Checked access: the salary accessors consult jdoFlags before involving the state manager.
     */
    private static final byte[] jdoFieldFlags = {CHECK_READ | CHECK_WRITE | SERIALIZABLE};
    private static final Class jdoPersistenceCapableSuperclass = Person.class;

    static {
        // Static initializers run in textual order, so all four arrays are set before they are
        // registered here.
        JDOImplHelper.registerClass(Employee.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Employee());
    }

    protected static int jdoGetManagedFieldCount() {
        // Five inherited fields plus one own field gives 6.
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    static double jdoGetsalary(Employee x) {
        // The manager is asked only when jdoFlags is positive, a manager is attached and field 5
        // is not loaded; otherwise the field's own value is returned.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 0))
            return x.jdoStateManager.getDoubleField(x, jdoInheritedFieldCount + 0, x.salary);
        return x.salary;
    }

    static void jdoSetsalary(Employee x, double v) {
        // Any flag other than READ_WRITE_OK sends the write to the manager, with old and new
        // value, but only if one is attached; otherwise the field is set directly.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setDoubleField(x, jdoInheritedFieldCount + 0, x.salary, v);
        else
            x.salary = v;
    }

    public void jdoReplaceField(int fieldNumber) {
        // Example: 2 gives -3 and goes to Person (name); 5 gives 0 and is salary; 6 gives 1 and
        // throws. Person's switch would reject 5, so this check must come first.
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            super.jdoReplaceField(fieldNumber);
            return;
        }
        switch (relative) {
            // Requires an attached state manager, which supplies the new value.
            case 0: salary = jdoStateManager.replacingDoubleField(this, fieldNumber); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoProvideField(int fieldNumber) {
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            super.jdoProvideField(fieldNumber);
            return;
        }
        switch (relative) {
            case 0: jdoStateManager.providedDoubleField(this, fieldNumber, salary); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * Takes an Employee, so it overloads rather than overrides Person's final jdoCopyField(Person,
     * int); the negative branch calls that one for fields 0 to 4.
     */
    protected final void jdoCopyField(Employee other, int fieldNumber) {
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            super.jdoCopyField(other, fieldNumber);
            return;
        }
        switch (relative) {
            case 0: salary = other.salary; break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        // A plain Person argument fails this cast with ClassCastException; both instances must
        // share this instance's non-null manager.
        Employee other = (Employee) pc;
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++) jdoCopyField(other, fieldNumbers[i]);
    }

    /**
     * Overrides Person's version so the new instance is an Employee, attached to sm with
     * LOAD_REQUIRED without going through jdoReplaceStateManager.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        Employee pc = new Employee();
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        // Person's protected jdoCopyKeyFieldsFromObjectId is empty, so oid sets no fields on the
        // new instance.
        Employee pc = (Employee) jdoNewInstance(sm);
        pc.jdoCopyKeyFieldsFromObjectId(oid);
        return pc;
    }
}
