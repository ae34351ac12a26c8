/*
 * Reads license entries from a properties resource, decrypting each value whose key has the
 * license prefix. findEntry parses a product code and asks each entry to match. A match calls back
 * into validate, which checks the host id and passes the levels through setLevels into the
 * registers before reading the checksum register. The host id is computed once per instance.
 * getInstance keeps the first instance in an unsynchronised static field.
 */
package com.valbedor.license;

import com.valbedor.license.support.Register;
import com.valbedor.lido.internal.license.LicenseConstants;
import com.valbedor.lido.internal.resource.Resource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class LicenseManager {

    /**
     * Loads no entries, so entries stays null and findEntry throws NullPointerException.
     */
    public static final LicenseManager newInstance() {
        return new LicenseManager();
    }

    public static LicenseManager getInstance(com.valbedor.lido.internal.resource.Resource rscs) {
        if (instance == null) {
            instance = new LicenseManager(rscs);
        }
        return instance;
    }

    public LicenseManager(Resource rscs) {
        this();
        // Field initialisers, including the host id command, run before loadEntries.
        loadEntries(rscs);
    }

    public LicenseManager() {
    }

    /**
     * Writes production to register 1, serial to 2 and revision to 5, then applies the checksum
     * register to the register set. updateChecksum's return value is ignored.
     */
    private void setLevels(int production, byte serial, byte revision) {
        setRegister(1, production);
        setRevision(serial, revision);
    }

    private final void setRegister(int index, int value) {
        registers.set(index, value);
    }

    private final void setRevision(byte serialLevel, byte revLevel) {
        setRegister(2, serialLevel);
        updateFlag(revLevel);
    }

    private final int updateChecksum() {
        checksum.apply(registers);
        return 1;
    }

    private void updateFlag(byte lid) {
        setRegister(5, lid);
        updateChecksum();
    }

    private void loadEntries(Resource rscs) {
        
        // Properties.keys follows hash order, so entries is not in file order. One bad entry
        // aborts the whole load with a single LicenseException.
        entries = new ArrayList();
        try {
            Properties p = new Properties();
            LicenseDecryptor dec = null;
            InputStream is = rscs.getStream();
            p.load(is);
            Enumeration e = p.keys();
            dec = new LicenseDecryptor();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                if (name.startsWith(LicenseConstants.licenseKeyPrefix)) {
                    String keyStr = (String) p.getProperty(name);
                    entries.add(dec.readLicense(keyStr));

                }
            } //while has more...

        } catch (Exception e) {
            throw new LicenseException(LicenseConstants.licenseReadError, e);
        }
    }

        public LicenseEntry findEntry(String productCode) {
        // The first six characters are the product name and the rest must be a decimal revision,
        // so "ABCDEF12" gives "ABCDEF" and 12. Shorter codes throw
        // StringIndexOutOfBoundsException, and a non-numeric tail throws NumberFormatException.
        String productName = productCode.substring(0, 6);
        int revision = Integer.parseInt(productCode.substring(6));
        Iterator i = entries.iterator();
            while (i.hasNext()) {
                LicenseEntry entry = (LicenseEntry) i.next();
                if (entry.matches(productName, this, revision)) {
                    return entry;
                }
            }
        throw new LicenseException(LicenseConstants.moduleMissingMessage);
    }

    public final boolean validate(String licenseHostId, int production, byte serial, byte revision) {
        // A null licenseHostId skips the host comparison, leaving the result to the checksum
        // register reading 1.
        if ((licenseHostId != null) && !hostId.equals(licenseHostId)) {
            return false;
        }
        setLevels(production, serial, revision);
        return (checksum.value() == 1);
    }
    
    public String toString() {
        return hostId;
    }

    private Register registers = new Register();
    private Register checksum = new Register();
    private static LicenseManager instance;
    private String hostId = HostIdGenerator.computeHostId();
    private List entries;


}
