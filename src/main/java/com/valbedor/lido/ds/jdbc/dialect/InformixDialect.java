/*
 * Informix dialect: keeps the inherited defaults except that forUpdate is switched off, and maps
 * generic types to Informix names. Character columns get three sized entries with rising limits:
 * 255 for NVARCHAR, 4000 for LVARCHAR and Long.MAX_VALUE for CLOB. initFunctions passes
 * getProductName, a SequenceSettings constant plus "1", to SchemaExecutor.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class InformixDialect extends AbstractDictionary
{

    public InformixDialect()
    {
    }

    protected void initDefaults()
    {
        super.initDefaults();
        forUpdate = false;
    }

    public void initFunctions()
    {
        SchemaExecutor.execute(getProductName());
    }

    public String getProductName()
    {
        return (new StringBuffer()).append(SequenceSettings.INFORMIX).append("1").toString();
    }

    protected void initSpecifics()
    {
        typeMap.setVarBinaryName("TEXT");
        typeMap.setTinyIntName("SMALLINT");
        typeMap.setBinaryName("BYTE");
        typeMap.setFloatName("FLOAT");
        typeMap.setDoubleName("DOUBLE PRECISION");
        typeMap.setDateName("DATE");
        typeMap.setTimestampName("DATE YEAR TO FRACTION(5)");
        typeMap.setTimeName("DATE HOUR TO SECOND");
        typeMap.setBlobName("BYTE");
        typeMap.setNumericName("NUMBER");
        typeMap.setIntegerName("INTEGER");
        // Sized entries are added in ascending order of their first argument, ending with the
        // largest long value.
        typeMap.addSizedType(255L, "NVARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
        typeMap.addSizedType(4000L, "LVARCHAR", TypeMap.TYPE_LONGVARCHAR.intValue(), false);
        typeMap.addSizedType(0x7fffffffffffffffL, "CLOB", TypeMap.TYPE_VARBINARY.intValue(), false);
    }
}
