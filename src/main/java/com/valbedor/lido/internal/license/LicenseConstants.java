package com.valbedor.lido.internal.license;

import java.util.HashMap;
import java.util.Map;

/** 
 * Constant values for license messages and product codes.
*/
public class LicenseConstants {

	/**
	 Product name to product code.
	 */
	public static Map productCodes = new HashMap();

	/**
	 Product code to product name, used by LicenseChecker.
	 */
	public static Map codeProducts = new HashMap();

	/**
	* The LiDO product code.
	*/
	public static String liDoCode = "LP1000";
	/**
	* The Versant Product Code
	*/
	public static String versantCode = "LP1500";

	/**
	* The FDB Product Code
	*/
	public static String fdbCode = "LP1501";

	/**
	 * The Oracle Product code.
	 */
	public static String oracleCode = "LP1001";
	/**
	 * The Informix Product code.
	 */
	public static String informixCode = "LP1002";
	/**
	 * The Sybase Product code.
	 */
	public static String sybaseCode = "LP1003";
	/**
	 * The SQLServer Product code.
	 */
	public static String sqlServerCode = "LP1004";
	/**
	 * The Db2 Product code.
	 */
	public static String db2Code = "LP1005";
	/**
	 * The PointBase Product code.
	 */
	public static String pointBaseCode = "LP1006";
	/**
	 * The Cloudscape Product code.
	 */
	public static String cloudscapeCode = "LP1007";
	/**
	 * Not registered in the static block, so codeProducts holds no name for it.
	 */
	public static String extraCode1 = "LP1008";
	public static String extraCode2 = "LP1009";

	/**
   * The generic ODBC driver
   */
	public static String odbcCode = "LP1050";
	/**
   * The mySQL database product
   */
	public static String mySqlCode = "LP1100";
	/**
   * The InstantDB database product
   */
	public static String instantDbCode = "LP1101";
	/**
   * The PostgreSQL database product
   */
	public static String postgreSqlCode = "LP1102";
	/**
   * The InterBase database product
   */
	public static String interbaseCode = "LP1103";
	/**
   * The HypersonicSQL database product
   */
	public static String hypersonicCode = "LP1104";
	/**
	 * Not registered, so a lookup of this code in codeProducts gives null.
	 */
	public static String reservedCode = "LP1105";
	/**
	 * The Navilis Product code
	 */
	public static String navilisCode = "LP2000";

	/**
	 * Fills both maps. A repeated name or code replaces the earlier mapping in that direction
	 * only.
	 */
	static void register(String name, String code) {
		productCodes.put(name, code);
		codeProducts.put(code, name);
	}
	//  Other constants:
	/**
	This message should be used to separate license message bloc
	 */
	public static String licenseDeniedBanner =
		"####-------------------------------------------------------####\n"
			+ "####                                                       ####\n"
			+ "#### Acmesys License doesn't allow to use this feature     ####\n"
			+ "#### please contact your Acmesys representative.           ####\n"
			+ "####                                                       ####\n"
			+ "####-------------------------------------------------------####\n";
	/**
	 * The file name where a valid key exists
	 */
	public static String licenseFileName = "valbedor.lic";
	/**
	 * The message to display if user just want to print his licence's info
	 */
	public static String licenseInfoRequest = "You have requested your license info";

	/**
	 * The message to display if we don't find licence file
	 */

	public static String licenseFilePrefix = "Licence file ";
	/**
	 * Appended after licenseFilePrefix and the file name, giving "Licence file valbedor.lic should
	 * be in your classpath".
	 */
	public static String classpathHint = " should be in your classpath";

	/**
	 * Message of the LicenseException that LicenseChecker.fail always throws.
	 */
	public static String featureDeniedMessage = "Acmesys License doesn't allow to use this feature";
	/**
	 * Followed by the product name from codeProducts, which may be null for unregistered codes.
	 */
	public static String noLicenseMessagePrefix = "Can't find a valid license for ";
	public static String instanceLimitMessage =
		"Your license has a limited number of PersistenceManager instances";
	/**
	 * Names are the keys of productCodes and the values of codeProducts; each must be registered
	 * below with its code.
	 */
	public static String sybaseName = "DS - Sybase";
	public static String sqlServerName = "DS - SQLServer";
	public static String db2Name = "DS - DB2";
	public static String oracleName = "DS - Oracle";
	public static String informixName = "DS - Informix";
	public static String pointBaseName = "DS - PointBase";
	public static String versantName = "DS - Versant";
	public static String fdbName = "DS - FDB";
	public static String liDoName = "LiDO";
	public static String odbcName = "DS - ODBC";
	public static String mySqlName = "DS - MySQL";
	public static String instantDbName = "DS - InstantDB";
	public static String postgreSqlName = "DS - PostgreSQL";
	public static String cloudscapeName = "DS - Cloudscape";
	public static String interbaseName = "DS - Interbase";
	public static String hypersonicName = "DS - HypersonicSQL";
	public static String navilisName = "Navilis";

	/**
	The mode of this release: Developer, Runtime
	 */
	public static String[] modeNames = { "Developer", "Runtime" };

	/**
	 * Ordered from highest to lowest. LicenseChecker treats an entry's reserved value as the
	 * lowest index it accepts.
	 */
	public static String[] editionNames =
		{ "Enterprise", "Profesionnal", "Standard", "Community" };

	public static String licenseDeniedSuffix = " license doesn't allow this";
	public static String editionRequiredSuffix = " edition is required";
	public static String invalidEditionMessage = "Invalid edition identifier";
	/** 
	 MessageFormat pattern with three numeric arguments.
	 */

	public static String licenseLimitFormat = " license limited to {0,number,0000}.{1,number,00}.{2,number,00}";
	/**
	 * Constants below this point are not used by LicenseChecker.
	 */
	public static String moduleMissingMessage = " Module not present";
	public static String licenseExceptionBanner = "##### LICENSE EXCEPTION #####\n";
	public static String licenseReadError = "Error while reading licenses";
	public static String licenseKeyPrefix = "key.";

	static {
		// This static block comes after all the field initialisers, and Java runs them in textual
		// order. Moving it above them would register null names and codes.
		register(liDoName, liDoCode);
		register(versantName, versantCode);
		register(fdbName, fdbCode);
		register(oracleName, oracleCode);
		register(informixName, informixCode);
		register(sybaseName, sybaseCode);
		register(sqlServerName, sqlServerCode);
		register(db2Name, db2Code);
		register(pointBaseName, pointBaseCode);
		register(cloudscapeName, cloudscapeCode);
		register(odbcName, odbcCode);
		register(mySqlName, mySqlCode);
		register(instantDbName, instantDbCode);
		register(postgreSqlName, postgreSqlCode);
		register(interbaseName, interbaseCode);
		register(hypersonicName, hypersonicCode);
		register(navilisName, navilisCode);
	}

}
