package com.valbedor.lido.internal.product;

import com.valbedor.lido.internal.license.LicenseChecker;

/**
 * Runs the licence check for a database product. The argument is a licence product code
 * followed by its revision (for example "LP11041"). Without a valid licence entry for it,
 * LicenseChecker refuses with a LicenseException.
 */
public final class SchemaExecutor {

	private SchemaExecutor() {
	}

	public static void execute(String productCode) {
		LicenseChecker.findLicense(productCode);
	}

	public static void registerProduct(String productCode) {
		execute(productCode);
	}

	public static void register(String productCode) {
		execute(productCode);
	}
}
