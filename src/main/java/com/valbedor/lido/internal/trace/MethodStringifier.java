/*
 * Calls the named public method on the target only when toString runs, and renders its result with
 * String.valueOf.
 */
package com.valbedor.lido.internal.trace;

import java.lang.reflect.Method;

public class MethodStringifier{
    private static final Object[] NO_ARGS = new Object[0];

    private Object target;
    private String methodName;

    public MethodStringifier(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public String toString() {
        Object result = null;
        try{
            // getMethods includes inherited public methods, and the first one in that array with a
            // matching name is used. If that method takes parameters, the no-argument invoke
            // throws.
            Method[] methods = target.getClass().getMethods();
            for (int j = 0; j < methods.length; j++) {
                Method method = methods[j];
                if(method.getName().equals(methodName)){
                    result = invokeMethod(target, method);
                    break;
                }
            }
        }catch(Exception exc){
            // do nothing
        }
        // No match, a null target or any exception gives "null".
        return String.valueOf(result);
    }

    private Object invokeMethod(Object target, Method method) throws Exception {
        Object ret = method.invoke(target, NO_ARGS);
        return ret;
    }

}
