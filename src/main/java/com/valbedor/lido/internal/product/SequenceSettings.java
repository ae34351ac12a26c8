package com.valbedor.lido.internal.product;

import com.valbedor.lido.internal.license.LicenseConstants;

/**
 * The licence product codes of the database dialects. Each dialect's getProductName appends the
 * revision "1" to one of these six-character codes.
 */
public interface SequenceSettings {
	public static final String productPrefix = LicenseConstants.oracleCode;
	public static final String ORACLE = LicenseConstants.oracleCode;
	public static final String INFORMIX = LicenseConstants.informixCode;
	public static final String SYBASE = LicenseConstants.sybaseCode;
	public static final String SQL_SERVER = LicenseConstants.sqlServerCode;
	public static final String DB2 = LicenseConstants.db2Code;
	public static final String POINTBASE = LicenseConstants.pointBaseCode;
	public static final String CLOUDSCAPE = LicenseConstants.cloudscapeCode;
	public static final String MS_ACCESS = LicenseConstants.odbcCode;
	public static final String MYSQL = LicenseConstants.mySqlCode;
	public static final String INSTANT_DB = LicenseConstants.instantDbCode;
	public static final String POSTGRESQL = LicenseConstants.postgreSqlCode;
	public static final String HYPERSONIC_SQL = LicenseConstants.hypersonicCode;
	/**
	 * Mckoi has no code of its own; the unregistered reserved code is used.
	 */
	public static final String MCKOI = LicenseConstants.reservedCode;
}
