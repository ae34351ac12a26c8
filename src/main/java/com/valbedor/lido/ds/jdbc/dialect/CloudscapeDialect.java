/*
 * Describes the Cloudscape SQL dialect as an AbstractDictionary subclass: it lowers maxLength to
 * 30 after the inherited defaults, maps each generic column type to a Cloudscape type name, and
 * reports no locking but subquery support. Its product name, a SequenceSettings constant followed
 * by "1", is the string initFunctions hands to SchemaExecutor.execute.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class CloudscapeDialect extends AbstractDictionary
{

    public CloudscapeDialect()
    {
    }

    protected void initDefaults()
    {
        // The parent's defaults run first so that the value set below replaces the inherited one
        // instead of being overwritten by it.
        super.initDefaults();
        maxLength = 30;
    }

    public void initFunctions()
    {
        SchemaExecutor.execute(getProductName());
    }

    public String getProductName()
    {
        return (new StringBuffer()).append(SequenceSettings.CLOUDSCAPE).append("1").toString();
    }

    public boolean supportsLocking()
    {
        return false;
    }

    protected void initSpecifics()
    {
        typeMap.setVarBinaryName("LONG VARCHAR");
        typeMap.setBlobName("LONG VARBINARY");
        typeMap.setTinyIntName("SMALLINT");
        typeMap.setBinaryName("SMALLINT");
        typeMap.setFloatName("FLOAT");
        typeMap.setDoubleName("DOUBLE PRECISION");
        typeMap.setIntegerName("INTEGER");
        typeMap.setNumericName("LONGINT");
        typeMap.setSmallIntName("SMALLINT");
        typeMap.addSizedType(0x7fffffffffffffffL, "VARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
    }

    public boolean supportsSubqueries()
    {
        return true;
    }
}
