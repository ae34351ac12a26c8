/*
 * Configures a PostgreSQL dialect with a 30-character maxLength, for-update on and subquery
 * support. Time and timestamp values are written as JDBC escape literals with millisecond
 * precision.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * The PostgreSQL dialect.
 */
class PostgreSqlDialect extends AbstractDictionary {

	public PostgreSqlDialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Both values replace inherited ones, so super.initDefaults() must run first.
		maxLength = 30;
		forUpdate = true;
	}
	
    public void initFunctions() {
        SchemaExecutor.registerProduct(getProductName());
    }

    public String getProductName() {
        return SequenceSettings.POSTGRESQL + "1";
    }
	
    protected void initTypes() {
        dateType = new DateLiteralFormat("'{d' ''","yyyy-MM-dd","'''}'");
        // The SSS part adds milliseconds, so the timestamp literal reads {ts '...'} with a
        // fractional-second part.
        timestampType = new DateLiteralFormat("'{ts' ''","yyyy-MM-dd HH:mm:ss.SSS","'''}'");
        timeType = new DateLiteralFormat("'{t' ''","HH:mm:ss.SSS","'''}'");
    }

	protected void initSpecifics() {
		typeMap.setSmallIntName("SMALLINT");
		typeMap.setIntegerName("INTEGER");
		typeMap.setDoubleName("DOUBLE PRECISION");
		typeMap.setFloatName("REAL");
		typeMap.setDateName("DATE");
		typeMap.setTimestampName("TIMESTAMP");
		typeMap.setTimeName("TIME");		
		typeMap.setBlobName("CHARACTER");
		typeMap.setTinyIntName("SMALLINT");
		typeMap.setNumericName("NUMERIC");
		typeMap.setBinaryName("SMALLINT");
		// One entry with the largest bound, so every length resolves to CHARACTER with the varchar
		// type code.
		typeMap.addSizedType(Long.MAX_VALUE,"CHARACTER",TypeMap.TYPE_VARCHAR.intValue(),true);
	}
    
    public boolean supportsSubqueries() {
        return true;
    }


}
