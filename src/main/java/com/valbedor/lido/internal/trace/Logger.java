/*
 * Root of the logging types: it declares the log methods, defines the Category constants with
 * their numeric levels, and gives out a shared instance that is a NullTracer when first requested.
 * A category's level is both its identity and its bit index in a tracer's BitSet.
 */
package com.valbedor.lido.internal.trace;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Map;

public abstract class Logger implements Serializable{

    private static Logger instance;

    public static Logger getInstance(){
        if(instance == null){
            instance = new NullTracer();
        }
        return instance;
    }

    /**
     * Does nothing by default.
     */
    public void setup(Object config) {
    }

    public static class Category{
        private int level;
        private String name;

        public Category(String name, int level){
            this.name = name;
            this.level = level;
        }

        public void registerIn(Map modulesByName){
            modulesByName.put(name, this);
        }

        /**
         * hashCode and equals use only the level, so two categories with the same level but
         * different names are equal.
         */
        public int hashCode(){
            return level;
        }

        /**
         * A null or non-Category argument throws inside the try and yields false.
         */
        public boolean equals(Object other){
            try{
                return level == ((Category) other).level;
            }catch(Exception exc){
                return false;
            }
        }

        /**
         * The level is the bit index; for example, SQL checks bit 32.
         */
        public boolean isEnabledIn(BitSet bits){
            return bits.get(level);
        }

        public void enableIn(BitSet bits){
            bits.set(level);
        }

        public String toString(){
            return "[" + name + "]";
        }
    }

    public static final Category traceCategory = new Category("TRACE", 1);
    public static final Category pmCategory = new Category("PM", 2);
    public static final Category smCategory = new Category("SM", 3);
    public static final Category storageCategory = new Category("STORAGE", 4);
    public static final Category cacheCategory = new Category("CACHE", 5);
    public static final Category queryCategory = new Category("QUERY", 6);
    public static final Category dumpCategory = new Category("DUMP", 7);
    public static final Category jcaCategory = new Category("JCA", 8);

    public static final Category sqlCategory = new Category("SQL", 32);
    public static final Category versantCategory = new Category("VERSANT", 33);
    public static final Category lightCategory = new Category("LIGHT", 34);
    public static final Category sqlMappingCategory = new Category("SQLMAPPING", 35);
    public static final Category sqlStatCategory = new Category("SQLSTAT", 36);
    public static final Category sqlQueryCategory = new Category("SQLQUERY", 37);
    /**
     * Unlike the others, this is not final; the DEBUG and NULL_LEVEL aliases keep the object it
     * held when the class was initialised.
     */
    public static Category sqlQueryDebugCategory = new Category("SQLQUERYDEBUG", 38);

    /**
     * The names under which the JDBC part logs. A switch and the output it enables share one
     * category.
     */
    public static final Category SQL = sqlCategory;
    /**
     * These names share objects, so enabling SQL turns on SQL_LEVEL, logLevel and TRACE_STATEMENTS
     * together.
     */
    public static final Category SQL_LEVEL = sqlCategory;
    public static final Category logLevel = sqlCategory;
    public static final Category TRACE_STATEMENTS = sqlCategory;
    public static final Category STATISTICS = sqlStatCategory;
    /**
     * This refers to the SQLQUERY category, not to traceCategory.
     */
    public static final Category TRACE = sqlQueryCategory;
    public static final Category DEBUG = sqlQueryDebugCategory;
    public static final Category NULL_LEVEL = sqlQueryDebugCategory;
    public static final Category INFO = sqlMappingCategory;

    public abstract void logException(Object context, Throwable exc);

    public abstract void log(Category category, String msg);

    public abstract void logWithArg(Category category, String msg, Object arg);

    public abstract void logWithTwoArgs(Category category, String msg, Object arg1, Object arg2);

    public abstract void logWithThreeArgs(Category category, String msg, Object arg1, Object arg2, Object arg3);

    public abstract void logWithArgArray(Category category, String msg, Object[] args);

    /**
     * Reports every category as disabled unless a subclass overrides it.
     */
    public boolean isEnabled(Category category){
        return false;
    }
}
