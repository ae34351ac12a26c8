/*
 * PostgreSQL dialect: after the inherited defaults it sets maxLength to 30 and turns forUpdate on,
 * and it reports support for locking and subqueries. The type map sends generic types to
 * PostgreSQL names, including BYTEA for blobs and BIT VARYING(8) for binary, with sized VARCHAR at
 * 255 and TEXT at Long.MAX_VALUE. initFunctions passes getProductName to SchemaExecutor.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class PostgreSqlDialect2 extends AbstractDictionary
{

    public PostgreSqlDialect2()
    {
    }

    protected void initDefaults()
    {
        super.initDefaults();
        maxLength = 30;
        forUpdate = true;
    }

    

    public void initFunctions()
    {
        SchemaExecutor.execute(getProductName());
    }

    public String getProductName()
    {
        return (new StringBuffer()).append(SequenceSettings.POSTGRESQL).append("1").toString();
    }

    /**
     * An empty string here means this dialect contributes no primary-key text of its own.
     */
    public String getPrimaryKeyClause()
    {
        return "";
    }

    public boolean supportsLocking()
    {
        return true;
    }

    protected void initSpecifics()
    {
        typeMap.setCharName("CHAR(1)");
        typeMap.setTinyIntName("BOOLEAN");
        typeMap.setDoubleName("DOUBLE PRECISION");
        typeMap.setFloatName("REAL");
        typeMap.setIntegerName("INTEGER");
        typeMap.setNumericName("BIGINT");
        typeMap.setSmallIntName("SMALLINT");
        typeMap.setBinaryName("BIT VARYING(8)");
        typeMap.setDecimalName("DECIMAL");
        typeMap.setDateName("DATE");
        typeMap.setTimeName("TIME");
        typeMap.setTimestampName("TIMESTAMP");
        typeMap.setBlobName("BYTEA");
        typeMap.addSizedType(255L, "VARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
        typeMap.addSizedType(0x7fffffffffffffffL, "TEXT", TypeMap.TYPE_LONGVARCHAR.intValue(), false);
    }

	public boolean supportsSubqueries()
	{
		return true;
	}
    
}
