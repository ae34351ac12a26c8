/*
 * Configures a MySQL dialect with for-update on and no identity support. It uses JDBC escape
 * literals {d}, {ts} and {t} without milliseconds, and a ladder of text types chosen by length.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * The MySQL dialect.
 */
class MySqlDialect extends AbstractDictionary {
	
	public MySqlDialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Set after super.initDefaults() so it overrides the inherited value.
		forUpdate = true;
	}
	
	public void initFunctions() {
		SchemaExecutor.registerProduct(getProductName());
	}
	
	public String getProductName() {
		return SequenceSettings.MYSQL + "1";
	}
	
	protected void initTypes() {
		dateType = new DateLiteralFormat("'{d' ''","yyyy-MM-dd","'''}'");
		timestampType = new DateLiteralFormat("'{ts' ''","yyyy-MM-dd HH:mm:ss","'''}'");
		timeType = new DateLiteralFormat("'{t' ''","HH:mm:ss","'''}'");
	}

	protected void initSpecifics() {
		typeMap.setVarBinaryName("LONGTEXT");
		typeMap.setTinyIntName("CHAR(1)");
		typeMap.setBinaryName("TINYINT");
		typeMap.setFloatName("FLOAT");
		typeMap.setDoubleName("DOUBLE");
		typeMap.setDateName("DATETIME");
		typeMap.setTimestampName("DATETIME");
		typeMap.setTimeName("TIME");
		typeMap.setIntegerName("INT");
		typeMap.setSmallIntName("SMALLINT");
		typeMap.setBlobName("LONGBLOB");
		// A lookup takes the first bound not below the length: 200 gives VARCHAR, 1000 gives TEXT,
		// 100000 gives MEDIUMTEXT, and anything above 16777215 gives LONGTEXT. Only VARCHAR is
		// marked variable, and the L suffix below is needed because 4294967295 exceeds the int
		// range.
		typeMap.addSizedType(255,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
		typeMap.addSizedType(65535,"TEXT",TypeMap.TYPE_LONGVARCHAR.intValue(),false);
		typeMap.addSizedType(16777215,"MEDIUMTEXT",TypeMap.TYPE_LONGVARCHAR.intValue(),false);
		typeMap.addSizedType(4294967295L,"LONGTEXT",TypeMap.TYPE_VARBINARY.intValue(),false);
	}
	public boolean supportsIdentity() {
		return false;
	}
}
