/*
 * SQL Server dialect that also builds its own SELECT statements, so that an update lock can be
 * requested with a WITH (UPDLOCK) table hint. forUpdate is turned on after the inherited defaults,
 * literal formats use JDBC escape markers, and the character types are set in a separate
 * initSizedTypes step. selectOrderedQuery reuses selectQuery and only appends ORDER BY.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.ds.mapper.FieldMapper;

class SqlServerDialect2 extends AbstractDictionary
{

    public SqlServerDialect2()
    {
    }

    protected void initDefaults()
    {
        super.initDefaults();
        forUpdate = true;
    }

    public void initFunctions()
    {
        com.valbedor.lido.internal.product.SchemaExecutor.execute(getProductName());
    }

    public String getProductName()
    {
        return (new StringBuffer()).append(com.valbedor.lido.internal.product.SequenceSettings.SQL_SERVER).append("1").toString();
    }

    protected void initTypes()
    {
        // The outer strings carry the JDBC escape markers {d, {ts and {t around the date,
        // timestamp and time patterns.
        dateType = new DateLiteralFormat("'{d' ''", "yyyy-MM-dd", "'''}'");
        timestampType = new DateLiteralFormat("'{ts' ''", "yyyy-MM-dd HH:mm:ss", "'''}'");
        timeType = new DateLiteralFormat("'{t' ''", "HH:mm:ss", "'''}'");
    }

    protected void initSpecifics()
    {
        typeMap.setDecimalName("DECIMAL");
        typeMap.setBlobName("IMAGE");
        typeMap.setTinyIntName("BIT");
        typeMap.setBinaryName("TINYINT");
        typeMap.setDoubleName("FLOAT(53)");
        typeMap.setFloatName("FLOAT(24)");
        typeMap.setIntegerName("INT");
        typeMap.setNumericName("BIGINT");
        typeMap.setSmallIntName("SMALLINT");
        typeMap.setDateName("DATETIME");
        typeMap.setTimestampName("DATETIME");
        typeMap.setTimeName("DATETIME");
        // This call comes last, so an override of initSizedTypes replaces only the char and text
        // mappings and the fixed types above stay.
        initSizedTypes();
    }

    protected void initSizedTypes()
    {
        typeMap.setCharName("CHAR");
        typeMap.setVarBinaryName("TEXT");
        typeMap.addSizedType(8000L, "VARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
        typeMap.addSizedType(0x7fffffffffffffffL, "TEXT", TypeMap.TYPE_VARBINARY.intValue(), false);
    }

    /**
     * Padded with spaces on both sides because selectQuery inserts it right after the table name
     * and before any WHERE clause.
     */
    protected String getForUpdateClause()
    {
        return " WITH (UPDLOCK) ";
    }

    /**
     * Example: select fields x and y, where field a holding null and where field b holding a value
     * give SELECT x, y FROM T WHERE a IS NULL AND b = ?.
     */
    public String selectQuery(String sTableName, FieldMapper arefSelect[], FieldMapper arefWhere[], int an[], 
            boolean fForUpdate)
    {
        StringBuffer s = new StringBuffer("");
        s.append("SELECT ");
        String sSep = "";
        if(arefSelect == null || arefSelect.length == 0)
        {
            s.append("* ");
        } else
        {
            for(int i = 0; i < arefSelect.length; i++)
            {
                s.append(sSep).append(arefSelect[i].getColumnName());
                sSep = ", ";
            }

        }
        s.append(" FROM ").append(sTableName);
        // The hint is added only when the caller asks for it and this dialect's forUpdate flag is
        // also set.
        if(fForUpdate && forUpdate)
            s.append(getForUpdateClause());
        if(arefWhere != null && arefWhere.length > 0)
        {
            String sEquals = " = ?";
            String sIsNull = " IS NULL";
            sSep = "";
            s.append(" WHERE ");
            for(int i = 0; i < arefWhere.length; i++)
            {
                // A null value is written as IS NULL, since = NULL never matches in SQL, so that
                // field gets no ? placeholder. an[0] is only incremented, never reset, so an needs
                // at least one element whenever a null field appears.
                if(arefWhere[i].isNullValue())
                {
                    s.append(sSep).append(arefWhere[i].getColumnName()).append(sIsNull);
                    sSep = " AND ";
                    // counts the IS NULL conditions written into the query
                    an[0]++;
                } else
                {
                    s.append(sSep).append(arefWhere[i].getColumnName()).append(sEquals);
                    sSep = " AND ";
                }
            }

        }
        return s.toString();
    }

    /**
     * arefOrder must be non-null; an empty array leaves ORDER BY with no column. The single ASC or
     * DESC follows the last column, so in SQL it governs that column and the earlier ones take the
     * default order.
     */
    public String selectOrderedQuery(String sTableName, FieldMapper arefSelect[], FieldMapper arefWhere[], FieldMapper arefOrder[], 
            boolean fAsc, int an[], boolean fForUpdate)
    {
        StringBuffer s = new StringBuffer();
        s.append(selectQuery(sTableName, arefSelect, arefWhere, an, fForUpdate));
        s.append(" ORDER BY ");
        String sSep = "";
        for(int i = 0; i < arefOrder.length; i++)
        {
            s.append(sSep).append(arefOrder[i].getColumnName());
            sSep = ", ";
        }

        if(fAsc)
            s.append(" ASC ");
        else
            s.append(" DESC ");
        return s.toString();
    }
}
