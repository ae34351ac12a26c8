/*
 * Resolves type names written in a query to Types from a BuiltinTypes registry, in a Java-like
 * lookup order. setClassName should be called first: it registers the candidate class's simple
 * name, imports java.lang and records that class's package. lookupClass then tries, in order, a
 * dotted name as given, a registered simple name, the same package, and each imported package. It
 * returns the first match, or null.
 */
package com.valbedor.lido.internal.query.support;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.valbedor.lido.internal.query.types.BuiltinTypes;
import com.valbedor.lido.internal.query.types.Type;

public class ClassResolver {

    protected BuiltinTypes registry;
    protected Map simpleNames = new HashMap();
    protected Set importPackages = new HashSet();
    protected String packageName = null;

    public ClassResolver(BuiltinTypes registry) {
        this.registry = registry;
    }

    public void setClassName(String className) {
        registerSimpleName(className);
        addImportPackage("java.lang");
        int pos = className.lastIndexOf('.');
        packageName = (pos > 0) ? className.substring(0, pos) : "";
    }

    /**
     * Maps the text after the last dot to the full name, unless that simple name is already taken.
     * It returns null when the name is newly registered or already mapped to the same full name.
     * Otherwise it returns the clashing full name and keeps the first mapping; for example,
     * registering a.B and then c.B returns a.B.
     */
    public String registerSimpleName(String className) {
        String simpleName;
        { // Pre-processing
            int pos = className.lastIndexOf('.');
            simpleName = (pos > 0) ? className.substring(pos + 1) : className;
        }
        {
            String previousEntry = (String) simpleNames.get(simpleName);
            if (previousEntry == null) {
                simpleNames.put(simpleName, className);
            } else if (previousEntry.equals(className)) {
                previousEntry = null;
            }
            return previousEntry;
        }
    }

    public void addImportPackage(String packageName) {
        importPackages.add(packageName);
    }

    public Type lookupClass(String className) {
        { // Fully qualified name
            if (className.indexOf('.') > -1) {
                return registry.findType(className);
            }
        }
        { // Registered simple name
            String simpleName = (String) simpleNames.get(className);
            if (simpleName != null) {
                return registry.findType(simpleName);
            }
        }
        { // Same package as the class
            String fullName = "".equals(packageName) ? className : packageName + '.' + className;
            Type type = registry.findType(fullName);
            if (type != null) {
                return type;
            }
        }
        { // Imported packages
            // importPackages is a HashSet, so when a simple name exists in several imported
            // packages, which match wins depends on iteration order.
            Iterator i = importPackages.iterator();
            while (i.hasNext()) {
                String packageName = (String) i.next();
                String fullName = packageName + '.' + className;
                Type type = registry.findType(fullName);
                if (type != null) {
                    return type;
                }
            }
        }
        {
            return null;
        }
    }

}
