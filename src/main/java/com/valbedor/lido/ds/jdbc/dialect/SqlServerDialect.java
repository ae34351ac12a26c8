/*
 * Configures a SQL Server dialect with a maxLength of 30 set in the constructor and subquery
 * support. Date, time and timestamp literals are rendered as plain quoted strings.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * Microsoft SQL Server. 
 */
class SqlServerDialect extends AbstractDictionary {

	public SqlServerDialect() {
		maxLength = 30;
	}

	public void initFunctions() {
		SchemaExecutor.registerProduct(getProductName());
	}
	public String getProductName() {
		return SequenceSettings.SQL_SERVER + "1";
	}
	

    protected void initTypes() {
        // "''" is an escaped single quote, so the output is just the formatted value between
        // single quotes, with no escape keyword.
        dateType = new DateLiteralFormat("''","yyyy-MM-dd","''");
        timestampType = new DateLiteralFormat("''","yyyy-MM-dd HH:mm:ss.SSS","''");
        timeType = new DateLiteralFormat("''","HH:mm:ss.SSS","''");
    }

	protected void initSpecifics() {
		typeMap.setVarBinaryName("TEXT");
		typeMap.setBlobName("IMAGE");
		typeMap.setDateName("DATETIME");
		typeMap.setTinyIntName("TINYINT");
		typeMap.setBinaryName("SMALLINT");
		typeMap.setDoubleName("FLOAT(32)");
		typeMap.setFloatName("FLOAT(16)");
		typeMap.setIntegerName("INT");
		typeMap.setNumericName("NUMERIC(19)");
		typeMap.setSmallIntName("SMALLINT");
		typeMap.setTimestampName("DATETIME");
		typeMap.setTimeName("DATETIME");
		// Lengths up to 255 get the variable VARCHAR entry; anything longer gets the fixed TEXT
		// entry with the long-varchar type code.
		typeMap.addSizedType(255,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
		typeMap.addSizedType(Long.MAX_VALUE,"TEXT",TypeMap.TYPE_LONGVARCHAR.intValue(),false);
	}
	public boolean supportsSubqueries() {
		return true;
	}
}
