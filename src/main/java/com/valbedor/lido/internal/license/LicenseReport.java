package com.valbedor.lido.internal.license;

import com.valbedor.license.LicenseManager;

/**
  * Class that wraps up license information and the host ID in a user friendly text format.
  */

public class LicenseReport {
    private String licensePath;
	private String heading;
    /**
     * @param newLicensePath The license path to produce report on
     * @param message The first line of the report
     */
    public LicenseReport(String newLicensePath, String message) {
		licensePath = newLicensePath;
		heading = message;
		// Built once here, so the report reflects the host ID at construction time.
		buildReport();
	}

    /**
     * Holds everything except the host ID, which toString appends at the end.
     */
    private StringBuffer report;
    private String hostId;
	/**
	 * Build the report using a StringBuffer internally 
	 */
	private void buildReport() {
		report = new StringBuffer();
        report.append("Acmesys License Information\n");
		report.append(heading).append('\n');
        report.append("If you need a license send your hostid and the modules you want to enable to your Acmesys representative (sales@acmesys.example)").append('\n');
        report.append("Your HostID is : ");
        // Uses the same host ID source as LicenseDialog, so both show the same value.
        hostId = String.valueOf(LicenseManager.newInstance());
	}

    public String toString(){
        report.append(hostId);
        return report.toString();
    }

}
