/*
 * Holds metadata settings (file name, location, resource, backup suffix, and enabled and verbose
 * flags), with the file name falling back to the jdo.metadata property of a ConfigContext.
 */
package com.valbedor.lido.internal;

public class MetadataConfig {

    public MetadataConfig(ConfigContext pmfConfig) {
	context = pmfConfig;
    }

    public MetadataConfig() {
	// With no context given, a PropertiesConfigContext with a null factory is built, which reads
	// the resource bundle and lido. and jdo. system properties.
	context = new PropertiesConfigContext(null);
    }

    public boolean hasLocation() {
	// A null or empty location both count as no location; a string of spaces still counts as set.
	if (location == null) {
	    return false;
	} else {
	    return !location.equals("");
	}
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean theEnabled) {
	enabled = theEnabled;
    }

    /**
     * Returns metadata file, read from "jdo.metadata" when not set.
     */
    public String getMetadataFile() {
	if (metadataFile == null) {
	    // Read once and then kept: later changes to jdo.metadata are not seen until
	    // setMetadataFile(null) clears the field; with the property absent the name is
	    // metadata.jdo.
	    metadataFile = context.getProperty("jdo.metadata", "metadata.jdo");
	}
	return metadataFile;
    }

    public void setMetadataFile(String theMetadataFile) {
	metadataFile = theMetadataFile;
	metadataLoaded = false;
    }

    public String getResource() {
	return resource;
    }

    public void setResource(String theResource) {
	resource = theResource;
    }

    /**
     * @return context
     */
    public ConfigContext getContext() {
	return context;
    }

    /**
     * @return verbose
     */
    public boolean isVerbose() {
	return verbose;
    }

    /**
     * @param verbose Sets verbose to the specified value.
     */
    public void setVerbose(boolean verbose) {
	this.verbose = verbose;
	    }

    /**
     * @return backupSuffix
     */
    public String getBackupSuffix() {
	return backupSuffix;
    }

    /**
     * @param backupSuffix Sets backupSuffix to the specified value.
     */
    public void setBackupSuffix(String backupSuffix) {
	this.backupSuffix = backupSuffix;
	    }

    public String getLocation() {
	return location;
    }

    public void setLocation(String theLocation) {
	location = theLocation;
    }

    private String backupSuffix = "bak";
    private String location = null;
    private String metadataFile = null;
    private String resource = null;
    private boolean enabled = false;
    private boolean verbose = false;
    private boolean metadataLoaded = false;

    /**
     * The context from which properties are read.
     */
    private ConfigContext context = null;
}
