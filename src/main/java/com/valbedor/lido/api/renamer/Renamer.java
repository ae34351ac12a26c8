package com.valbedor.lido.api.renamer;

/**
 * Derives the SQL names of tables, columns, join tables and indexes from the Java names. The int
 * passed last is the dialect's identifier limit (AbstractDictionary.getMaxLength(); not positive
 * means no limit). An implementation named by the extension "valbedor.renamer" as
 * "class[,initializer]" needs a public no-argument constructor; init receives the initializer, or
 * null.
 */
public interface Renamer {
    public void init(String initializer);

    public String getTableName(String className, int maxLen);

    public String getFieldName(String className, String fieldName, int maxLen);

    public String getIndexName(String table, String field, String column, int maxLen);

    public String getCollectionOrMapName(String ownerName, String fieldName, int maxLen);
}
