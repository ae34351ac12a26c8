/*
 * Configures a PointBase dialect with a 30-character maxLength, locking reported as unsupported
 * and subqueries as supported, and its DDL type names. Every length maps to a single VARCHAR
 * entry.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * PointBase Database.
 */
class PointbaseDialect extends AbstractDictionary {
    
	public PointbaseDialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Placed after super.initDefaults() so the inherited value is overridden.
		maxLength=30;
	}
	public void initFunctions() {
		SchemaExecutor.registerProduct(getProductName());
	}
	public String getProductName() {
		return SequenceSettings.POINTBASE + "1";
	}
	
	public boolean supportsLocking() {
		return false;
	}
	protected void initSpecifics() {
		typeMap.setCharName("CHARACTER");
		typeMap.setTinyIntName("BOOLEAN");
		typeMap.setDoubleName("DOUBLE PRECISION");
		typeMap.setFloatName("REAL");
		typeMap.setIntegerName("INTEGER");
		typeMap.setNumericName("NUMERIC");
		typeMap.setSmallIntName("SMALLINTEGER");
		typeMap.setBinaryName("BLOB");
		typeMap.setDateName("DATE");
		typeMap.setTimeName("TIME");
		typeMap.setTimestampName("TIMESTAMP");
		typeMap.setBlobName("BLOB");
		// Long.MAX_VALUE bounds every possible length, so lookups always stop at this entry.
		typeMap.addSizedType(Long.MAX_VALUE,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
	}
	public boolean supportsSubqueries() {
		return true;
	}
	
}
