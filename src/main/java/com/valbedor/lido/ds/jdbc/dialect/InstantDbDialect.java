/*
 * InstantDB dialect: it disables forUpdate after the inherited defaults and supplies its own
 * literal formats for dates, timestamps and times. It maps generic types to InstantDB names and
 * reports sequence type 1. Here initFunctions is protected, and as in the other dialects it passes
 * getProductName to SchemaExecutor.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class InstantDbDialect extends AbstractDictionary
{

    public InstantDbDialect()
    {
    }

    protected void initDefaults()
    {
        super.initDefaults();
        forUpdate = false;
    }

    protected void initFunctions()
    {
        SchemaExecutor.execute(getProductName());
    }

    public String getProductName()
    {
        return (new StringBuffer()).append(SequenceSettings.INSTANT_DB).append("1").toString();
    }

    protected void initTypes()
    {
        // All three formats take the same first and last strings and differ only in the middle
        // pattern, so dates, timestamps and times share the same surrounding text.
        dateType = new DateLiteralFormat("''", "yyyy-MM-dd", "''");
        timestampType = new DateLiteralFormat("''", "yyyy-MM-dd HH:mm:ss", "''");
        timeType = new DateLiteralFormat("''", "HH:mm:ss", "''");
    }

    protected void initSpecifics()
    {
        typeMap.setVarBinaryName("TEXT");
        typeMap.setBlobName("VARBINARY");
        typeMap.setTinyIntName("BYTE");
        typeMap.setBinaryName("BYTE");
        typeMap.setFloatName("FLOAT");
        typeMap.setIntegerName("INT");
        typeMap.setNumericName("LONG");
        typeMap.setSmallIntName("SHORT");
        typeMap.addSizedType(0x7fffffffffffffffL, "VARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
    }

    public int getSequenceType()
    {
        return 1;
    }
}
