/*
 * Configures a Hypersonic SQL dialect with for-update off, no identity support, an empty null
 * clause and a NOT NULL PRIMARY KEY clause, plus its DDL type names. It does not override
 * initTypes, so date literal formats come from the inherited behavior.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * The Hypersonic SQL dialect.
 */
class HypersonicSqlDialect extends AbstractDictionary {
	public HypersonicSqlDialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Must follow super.initDefaults(), or the inherited value would win.
		forUpdate=false;
	}
	
	public void initFunctions() {
		SchemaExecutor.registerProduct(getProductName());
	}

	public String getProductName() {
		return SequenceSettings.HYPERSONIC_SQL + "1";
	}
	
	public boolean supportsIdentity () {
		return false;
	}
	
    public String getNullClause() {
        return "";
    }

    public String getPrimaryKeyClause() {
    	return "NOT NULL PRIMARY KEY";
    }
	protected void initSpecifics() {
		typeMap.setIntegerName("INT");
		typeMap.setFloatName("FLOAT");
		typeMap.setDoubleName("DOUBLE PRECISION");
		typeMap.setNumericName("NUMERIC(18)");
		typeMap.setTinyIntName("SMALLINT");
		typeMap.setCharName("char(1)");
		typeMap.setBinaryName("SMALLINT");
		typeMap.setBlobName("BLOB");
		typeMap.setSmallIntName("SMALLINT");
		typeMap.setTimeName("TIME");
		typeMap.setTimestampName("DATE");
		typeMap.setDateName("DATE");		
		typeMap.setDecimalName("DECIMAL(18)");
		typeMap.setVarBinaryName("VARCHAR(32664)");
		// Lengths up to 32767 get the variable VARCHAR entry; longer ones get the fixed BLOB
		// entry, which still carries the varchar type code.
		typeMap.addSizedType(32767,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
		typeMap.addSizedType(Long.MAX_VALUE,"BLOB",TypeMap.TYPE_VARCHAR.intValue(),false);
		
	}
}
