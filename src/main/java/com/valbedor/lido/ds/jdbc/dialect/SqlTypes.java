/*
 * Named integer codes for sixteen SQL column types; each value equals the java.sql.Types constant
 * of the same name.
 */
package com.valbedor.lido.ds.jdbc.dialect;

public interface SqlTypes
{

    public static final int VARCHAR = 12;
    /**
     * Negative codes such as this one are valid type values here, not error markers.
     */
    public static final int LONGVARCHAR = -1;
    public static final int INTEGER = 4;
    public static final int NUMERIC = 2;
    public static final int FLOAT = 6;
    public static final int DOUBLE = 8;
    public static final int TINYINT = -6;
    public static final int SMALLINT = 5;
    public static final int BINARY = -2;
    public static final int BLOB = 2004;
    public static final int VARBINARY = -3;
    public static final int DATE = 91;
    public static final int CHAR = 1;
    public static final int TIMESTAMP = 93;
    public static final int TIME = 92;
    public static final int DECIMAL = 3;
}
