/*
 * Configures an IBM DB2 dialect with an 18-character maxLength, no identity support, an empty null
 * clause, subquery support and a unique primary-key clause. Literals use DATE (...), TIMESTAMP
 * (...) and TIME (...) forms, with milliseconds for time and timestamp. initFunctions registers
 * its product name.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

/**
 * The IBM DB2 dialect.
 */
class Db2Dialect extends com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary {
    
	public Db2Dialect() {}

	protected void initDefaults () {
		super.initDefaults();
		// Overrides the inherited value, so it must follow super.initDefaults().
		maxLength=18;
	}
	public boolean supportsIdentity () {
		return false;
	}


    public void initFunctions() {
        SchemaExecutor.registerProduct(getProductName());
    }
    
	public String getProductName() {
		return SequenceSettings.DB2 + "1";
	}
	
    public String getNullClause() {
        return "";
    }
	public boolean supportsSubqueries() {
		return true;
	}
	
	
	protected void initTypes() {
        // The quoting makes the output read DATE ('...'), with the formatted value in single
        // quotes inside the parentheses.
        dateType = new DateLiteralFormat("'DATE (' ''","yyyy-MM-dd","''')'");
        timestampType = new DateLiteralFormat("'TIMESTAMP (' ''","yyyy-MM-dd HH:mm:ss.SSS","''')'");
        timeType = new DateLiteralFormat("'TIME (' ''","HH:mm:ss.SSS","''')'");
	}
	protected void initSpecifics() {
		typeMap.setIntegerName("INTEGER");
		typeMap.setTinyIntName("SMALLINT");
		typeMap.setBinaryName("SMALLINT");
		typeMap.setFloatName("REAL");
		typeMap.setDoubleName("DOUBLE");
		typeMap.setDateName("DATE");
		typeMap.setTimeName("TIME");
		typeMap.setTimestampName("TIMESTAMP");
		typeMap.setCharName("CHAR(1)");
		typeMap.setVarBinaryName("CLOB");
		typeMap.setBlobName("LONG VARCHAR FOR BIT DATA");
		typeMap.setNumericName("BIGINT");
		// Sized entries are matched by the smallest bound not below the length: 200 picks VARCHAR,
		// 300 picks LONGVARCHAR, and 5000 picks TEXT, whose type code is the varbinary one.
		typeMap.addSizedType(254,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
		typeMap.addSizedType(4000,"LONGVARCHAR",TypeMap.TYPE_LONGVARCHAR.intValue(),true);
		typeMap.addSizedType(Long.MAX_VALUE,"TEXT",TypeMap.TYPE_VARBINARY.intValue(),false);
	}
	public String getPrimaryKeyClause() {
		return "NOT NULL UNIQUE PRIMARY KEY";
	}
}
