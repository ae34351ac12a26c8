/*
 * Configures a Sybase dialect that turns off useDefaults, registers its product name and maps type
 * keys to Sybase DDL names. Every length maps to VARCHAR.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * The Sybase dialect.
 */
class SybaseDialect extends AbstractDictionary {
	public SybaseDialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Follows super.initDefaults() so the inherited value is replaced.
		useDefaults=false;
	}
    public void initFunctions() {
        SchemaExecutor.registerProduct(getProductName());
    }
	public String getProductName() {
		return SequenceSettings.SYBASE + "1";
	}
	
	protected void initSpecifics() {
		typeMap.setIntegerName("INT");
		// Both calls write the same key, and this later one wins, so the integer name ends as
		// INTEGER.
		typeMap.setIntegerName("INTEGER");
		typeMap.setDoubleName("DOUBLE");
		typeMap.setCharName("CHAR");
		typeMap.setVarBinaryName("LONGVARCHAR");
		typeMap.setDateName("DATE");
		typeMap.setTimestampName("DATETIME");
		typeMap.setTimeName("TIME");
		typeMap.setDecimalName("DECIMAL");
		typeMap.setTinyIntName("BIT");
		typeMap.setSmallIntName("TINYINT");
		typeMap.setNumericName("BIGINT");
		typeMap.setFloatName("REAL");
		typeMap.setBinaryName("TINYINT");
		typeMap.setBlobName("LONGVARBINARY");
		
		typeMap.addSizedType(Long.MAX_VALUE,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
	}
}
