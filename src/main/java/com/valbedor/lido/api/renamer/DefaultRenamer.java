package com.valbedor.lido.api.renamer;

/**
 * The renamer used when the metadata names none: upper-cased Java names, parts joined with "_".
 * A table takes the class name without its package. A name longer than the limit keeps its start
 * and ends with "_" and its hash code, as AbstractDictionary.truncateIndexName does for indexes.
 */
public class DefaultRenamer implements Renamer {

    public DefaultRenamer() {
    }

    public void init(String initializer) {
        // no setting
    }

    public String getTableName(String className, int maxLen) {
        String name = className.substring(className.lastIndexOf('.') + 1).replace('$', '_');
        return truncate(name.toUpperCase(), maxLen);
    }

    public String getFieldName(String className, String fieldName, int maxLen) {
        return truncate(fieldName.toUpperCase(), maxLen);
    }

    public String getIndexName(String table, String field, String column, int maxLen) {
        return truncate(("IDX_" + table + "_" + column).toUpperCase(), maxLen);
    }

    public String getCollectionOrMapName(String ownerName, String fieldName, int maxLen) {
        return truncate((ownerName + "_" + fieldName).toUpperCase(), maxLen);
    }

    protected String truncate(String name, int maxLen) {
        if (maxLen <= 0 || name.length() <= maxLen) {
            return name;
        }
        String hash = "_" + Integer.toHexString(name.hashCode()).toUpperCase();
        if (hash.length() >= maxLen) {
            return hash.substring(hash.length() - maxLen);
        }
        return name.substring(0, maxLen - hash.length()) + hash;
    }
}
