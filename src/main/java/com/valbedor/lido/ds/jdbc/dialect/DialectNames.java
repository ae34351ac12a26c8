/*
 * Holds dialect keys as lowercase string constants; as interface fields they are implicitly
 * public, static and final.
 */
package com.valbedor.lido.ds.jdbc.dialect;

interface DialectNames {
	public String INSTANT_DB="instantdb";
	public String ORACLE="oracle";
	public String HYPERSONIC_SQL="hypersonicsql";
	public String INFORMIX="informix";
	public String INTERBASE="interbase";
	public String MYSQL="mysql";
	public String SQL_SERVER="sqlserver";
	public String SQL_SERVER_UNICODE="sqlserverunicode";
	public String DB2="db2";
	public String SYBASE="sybase";
	public String POINTBASE="pointbase";
	public String POSTGRESQL="postgresql";
	public String MS_ACCESS="msaccess";
	public String CLOUDSCAPE="cloudscape";	
	public String MCKOI="mckoi";	
	public String UNISYS="unisys";	
	
	
	
}
