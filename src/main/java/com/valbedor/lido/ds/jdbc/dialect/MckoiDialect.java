/*
 * Mckoi dialect: it turns forUpdate off after the inherited defaults, reports identity-column
 * support and supplies explicit nullability and primary-key clauses. Its type map sends generic
 * types to Mckoi names. Character data is registered as two sized types: VARCHAR with limit 255,
 * and TEXT with Long.MAX_VALUE under the LONGVARCHAR code. initFunctions passes getProductName to
 * SchemaExecutor.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class MckoiDialect extends AbstractDictionary{

    public MckoiDialect()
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
        return (new StringBuffer()).append(SequenceSettings.MCKOI).append("1").toString();
    }


    public boolean supportsIdentity()
    {
        return true;
    }

    public String getNullClause() {
        return "NULL";
    }


    /**
     * The clause includes NOT NULL itself, whereas PostgreSqlDialect2 returns an empty clause.
     */
    public String getPrimaryKeyClause() {
        return "NOT NULL PRIMARY KEY";
    }
  

    protected void initSpecifics()
    {
        typeMap.setIntegerName("INTEGER");
        typeMap.setFloatName("FLOAT");
        typeMap.setDoubleName("DOUBLE");
        typeMap.setNumericName("BIGINT");
        typeMap.setTinyIntName("BOOLEAN");
        typeMap.setCharName("char(1)");
        typeMap.setBinaryName("TINYINT");
        typeMap.setSmallIntName("SMALLINT");
        typeMap.setTimeName("TIME");
        typeMap.setTimestampName("TIMESTAMP");
        typeMap.setDateName("DATE");
        typeMap.setDecimalName("DECIMAL(18)");
        typeMap.setVarBinaryName("LONGVARCHAR");
        typeMap.setBlobName("LONGVARBINARY");
        typeMap.addSizedType(255L, "VARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
        typeMap.addSizedType(0x7fffffffffffffffL, "TEXT", TypeMap.TYPE_LONGVARCHAR.intValue(), false);
    }


}
