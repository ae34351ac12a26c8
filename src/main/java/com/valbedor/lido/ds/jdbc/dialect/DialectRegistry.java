/*
 * Maps lower-case dialect keys to dialect instances and hands out one of them. All sixteen
 * dialects are constructed when the registry is built, before any is requested. getDialect
 * lower-cases the name, looks it up, runs that dialect's initFunctions and then empties the map.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import java.util.HashMap;

class DialectRegistry extends HashMap
{

    public DialectRegistry()
    {
        registerDialects();
    }

    private void registerDialects()
    {
        put("instantdb", new InstantDbDialect());
        put("oracle", new OracleDialect());
        put("hypersonicsql", new SybaseDialect());
        put("informix", new InformixDialect());
        put("interbase", new HypersonicSqlDialect());
        put("mysql", new MySqlDialect());
        put("sqlserver", new SqlServerDialect2());
        put("sqlserverunicode", new SqlServerDictionary());
        put("db2", new Db2Dialect());
        put("sybase", new SqlServerDialect());
        put("pointbase", new PointbaseDialect());
        put("postgresql", new PostgreSqlDialect2());
        put("msaccess", new AccessDialect());
        put("cloudscape", new CloudscapeDialect());
        put("mckoi", new MckoiDialect());
        put("unisys", new PostgreSqlDialect());
    }

    /**
     * An unknown name returns null and leaves the map intact, so another name can still be tried.
     * After a hit, every later call returns null. A null name throws from toLowerCase.
     */
    public AbstractDictionary getDialect(String name)
    {
    	String key = name.toLowerCase();
    	AbstractDictionary dico = (AbstractDictionary) super.get(key);
    	if (dico == null) return null;
        dico.initFunctions();
        // the registry is single-use: the other dialects are dropped once one is chosen
        clear();
        return dico;
    }
}
