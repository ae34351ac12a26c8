package com.valbedor.lido.internal.license;

import com.valbedor.license.LicenseEntry;
import com.valbedor.license.LicenseException;
import com.valbedor.license.LicenseManager;
import com.valbedor.lido.internal.resource.ClassResolver;
import com.valbedor.lido.internal.resource.Resource;

/** 
 * This Class allow to check the product license.
 * The main entries of this class are checkLicense, findLicense and fail.
 */
public class LicenseChecker {
    /**
     * Loaded once by getEngine and reused by every later check.
     */
    private static LicenseManager engine;
    /**
     * Set only by getEngine, so it stays null until the first check or info request.
     */
    private static String licenseFile;

    /** 
     * verify that the license for the feature given (what) allows
     * the feature for this mode and edition.
     * 
     * @param what must be a license code like oracleCode, db2Code
     * @param forWhat the mode for the feature, an index into modeNames
     * @param forEdition the edition for the feature, an index into editionNames
     * @return the license entry.
     */
    public static LicenseEntry checkLicense(String what, int forWhat, int forEdition) {
        LicenseEntry thisLicense = null;
        try {
            thisLicense = getEngine().findEntry(what);
            // fail never returns normally, so the entry is not dereferenced when it is null.
            if (thisLicense == null)
                fail(licenseFile, what);
            // A flags value of -1 allows any mode; otherwise it must equal forWhat and also
            // indexes modeNames (0 Developer, 1 Runtime).
            if (thisLicense.flags != -1)
                if (thisLicense.flags != forWhat)
                    fail(licenseFile, LicenseConstants.modeNames[thisLicense.flags] + LicenseConstants.licenseDeniedSuffix);
            // Lower edition indexes are higher editions. With reserved 1 (Profesionnal), requests
            // for editions 1, 2 and 3 pass, and a request for 0 (Enterprise) fails.
            if (thisLicense.reserved <= forEdition)
                return thisLicense;
            if (forEdition < LicenseConstants.editionNames.length)
                fail(licenseFile, LicenseConstants.editionNames[forEdition] + LicenseConstants.editionRequiredSuffix);
            else
                fail(licenseFile, LicenseConstants.invalidEditionMessage);
        }
        catch (LicenseException ex) {
            // The first six characters of what are looked up as a product code, so what must be at
            // least six characters long.
            fail(licenseFile, LicenseConstants.noLicenseMessagePrefix + LicenseConstants.codeProducts.get(what.substring(0, 6)) + ex.getMessage());
        }
        // Only here to satisfy the compiler; every path above returns or goes through fail, which
        // throws.
        return null;
    }

    /** 
     * verify that the license for the feature given (what) exists.
     * 
     * @param what is the feature code
     * @return the license entry
     */
    public static LicenseEntry findLicense(String what) {
        LicenseEntry thisLicense = null;
        try {
            thisLicense = getEngine().findEntry(what);
            if (thisLicense == null)
                fail(licenseFile, what);
        }
        catch (LicenseException ex) {
            fail(licenseFile, LicenseConstants.noLicenseMessagePrefix + LicenseConstants.codeProducts.get(what.substring(0, 6)) + " " + ex.getMessage());
            thisLicense = null;
        }
        return thisLicense;
    }

    /** 
     * Loads the license manager from the license file found in the classpath
     * on first use.
     */
    private static LicenseManager getEngine() {
        // Initialised lazily; this also sets licenseFile, which the failure messages and dialogs
        // rely on.
        if (engine == null) {
            licenseFile = LicenseConstants.licenseFileName;
            ClassResolver itsCLR = new ClassResolver();
            Resource res = itsCLR.loadResource(licenseFile);
            if (res == null) {
                // A null file name makes the dialog show no license lines. Because fail throws,
                // getInstance is not reached with a null resource.
                fail(null, LicenseConstants.licenseFilePrefix + LicenseConstants.licenseFileName + LicenseConstants.classpathHint);
            }
            engine = LicenseManager.getInstance(res);
        }
        return engine;
    }

    /** 
     * Should Be called for each license check failure: prints the message,
     * shows the license dialog and throws a LicenseException.
     *
     * @param licenseFile the actual license file
     * @param msg the error message
     */
    public static void fail(String licenseFile, String msg) {
        System.err.println(LicenseConstants.licenseDeniedBanner);
        if (msg != null)
            System.err.println(msg);
        // The dialog is modal, so this blocks until the user closes it and only then throws.
        new LicenseDialog(licenseFile, msg).setVisible(true);
        throw new LicenseException(LicenseConstants.featureDeniedMessage);
    }

    /**
     * Shows the license dialog, then exits.
     */
    public static void showInfoDialog() {
        // Called for the side effect of setting licenseFile; it fails here if the license file is
        // not on the classpath.
        getEngine();
        new LicenseDialog(licenseFile, LicenseConstants.licenseInfoRequest).setVisible(true);
        System.exit(-1);
    }

    /**
     * Prints the report to stdout instead of showing the dialog, then exits with status -1.
     */
    public static void printInfoAndExit() {
        getEngine();
        LicenseReport info = new LicenseReport(licenseFile, LicenseConstants.licenseInfoRequest);
        System.out.println(info);
        System.exit(-1);
    }

}
