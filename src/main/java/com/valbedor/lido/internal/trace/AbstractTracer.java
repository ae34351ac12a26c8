/*
 * A logger base that filters by a BitSet of enabled categories and leaves output formatting to
 * subclasses through logMessage and logFormatted. enableModules must run before any logging, since
 * it creates the bit set and stores the config. It always enables TRACE, then each named module
 * found in the static name map, and adds a handler for it in the config. isEnabled asks the
 * config, not the bit set.
 */
package com.valbedor.lido.internal.trace;

import com.valbedor.lido.internal.ConfigContext;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * shared functionality of tracers
 */
public abstract class AbstractTracer extends Logger{
    /**
     * Target for the stack traces printed by logException; a subclass must set it.
     */
    protected PrintStream out;
    //  set of categories that may be traced if logged
    private BitSet enabledCategories;


    /**
     * Name to Category map shared by all tracers; names are upper case, which matches the
     * upper-casing in enableModules.
     */
    protected static Map modulesByName = new HashMap();
    private ConfigContext traceConfig;




    // static registration of available tracing Categories
    static{
        // traceCategory is not registered here, so a module named TRACE is reported as not valid.
        sqlCategory.registerIn(modulesByName);
        smCategory.registerIn(modulesByName);
        pmCategory.registerIn(modulesByName);
        storageCategory.registerIn(modulesByName);
        cacheCategory.registerIn(modulesByName);
        dumpCategory.registerIn(modulesByName);
        queryCategory.registerIn(modulesByName);
        lightCategory.registerIn(modulesByName);
        versantCategory.registerIn(modulesByName);
        sqlMappingCategory.registerIn(modulesByName);
        sqlStatCategory.registerIn(modulesByName);
        sqlQueryCategory.registerIn(modulesByName);
        jcaCategory.registerIn(modulesByName);
        sqlQueryDebugCategory.registerIn(modulesByName);
    }

    protected abstract void logFormatted(Category category, String msg, Object[] args);

    protected abstract void logMessage(Category category, String msg);

    /**
     * Not filtered by category: the context is written under TRACE and the stack trace goes to
     * out.
     */
    public void logException(Object context, Throwable exc){
        logMessage(traceCategory, String.valueOf(context));
        exc.printStackTrace(out);
    }

    public void log(Category category, String msg) {
        if(!category.isEnabledIn(enabledCategories)) return;
        logMessage(category, msg);
    }

    public void logWithArg(Category category, String msg, Object arg) {
        if(!category.isEnabledIn(enabledCategories)) return;
        logFormatted(category, msg, new Object[]{arg});
    }

    public void logWithTwoArgs(Category category, String msg, Object arg1, Object arg2) {
        if(!category.isEnabledIn(enabledCategories)) return;
        logFormatted(category, msg, new Object[]{arg1, arg2});
    }

    public void logWithThreeArgs(Category category, String msg, Object arg1, Object arg2, Object arg3) {
        if(!category.isEnabledIn(enabledCategories)) return;
        logFormatted(category, msg, new Object[]{arg1, arg2, arg3});
    }

    public void logWithArgArray(Category category, String msg, Object[] args) {
        if(!category.isEnabledIn(enabledCategories)) return;
        logFormatted(category, msg, args);
    }

    public boolean isEnabled(Category category){
        return traceConfig.hasLogHandler(category);
    }


    /**
     * Example: modules "sql" and "foo" turn on bit 32 and log "tracing of module SQL enabled",
     * while "FOO" is not in the map, so only a warning is logged. Both messages pass because the
     * TRACE bit is set first.
     */
    protected void enableModules(Iterator logModules, ConfigContext config){
        traceConfig = config;
        enabledCategories = new BitSet();
        // Set before the first log call, so that "TRACE ENABLED" and the later module messages
        // pass the filter.
        traceCategory.enableIn(enabledCategories);
        log(traceCategory, "TRACE ENABLED");
        String moduleName;
        Category category;
        while(logModules.hasNext()){
            moduleName = ((String) logModules.next()).toUpperCase();
            category = (Category) modulesByName.get(moduleName);
            if(category == null){
                logWithArg(traceCategory, "the module {0} specified is not valid", moduleName);
                continue;
            }
            category.enableIn(enabledCategories);
            traceConfig.addLogHandler(category);
            logWithArg(traceCategory, "tracing of module {0} enabled", moduleName);
        }
    }
}
