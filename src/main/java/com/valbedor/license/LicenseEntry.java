/*
 * Holds one license record. write and read use the same fixed field order, and matches checks the
 * record against a product and revision, then asks LicenseManager to validate its host key and
 * levels. Fields are public and mutable. read and write swallow IOException, so a truncated stream
 * leaves the later fields at their defaults.
 */
package com.valbedor.license;

import com.valbedor.lido.internal.license.LicenseConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

public class LicenseEntry {

    public LicenseEntry(int version, String product, int duration, byte majorVersion, byte minorVersion, boolean hasKey, String authMac, int flags, byte specificValue) {
        this.version = version;
        this.product = product;
        this.duration = duration;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.key = authMac;
        this.hasKey = hasKey;
        this.flags = flags;
        this.reserved = specificValue;
    }

    public LicenseEntry(DataInputStream dis) {
        read(dis);
    }

    /**
     * Field order must match read exactly. product is padded to 6 characters and key to 16, and
     * writeUTF length-prefixes both. spare and maxInstances are never written, and a null key
     * throws NullPointerException from pad.
     */
    public void write(DataOutputStream dos) {
        try {
            dos.writeInt(version);
            dos.writeUTF(pad(product, 6));
            dos.writeBoolean(hasKey);
            dos.writeUTF(pad(key, 16));
            dos.writeInt(duration);
            dos.writeByte(majorVersion);
            dos.writeByte(minorVersion);
            dos.writeInt(flags);
            dos.writeByte(reserved);
        } catch (IOException io) {
        }
    }

    /**
     * Trims, adds 24 spaces and cuts to len, so pad("AB", 6) gives "AB    " and longer text is
     * truncated.
     */
    public String pad(String str, int len) {
        return (str.trim() + "                        ").substring(0, len);
    }

    public void read(DataInputStream dis) {
        try {
            version = dis.readInt();
            // Trimming removes the padding that pad added.
            product = dis.readUTF().trim();
            hasKey = dis.readBoolean();
            key = dis.readUTF().trim();
            duration = dis.readInt();
            majorVersion = dis.readByte();
            minorVersion = dis.readByte();
            flags = dis.readInt();
            reserved = dis.readByte();
        } catch (IOException io) {
        }
    }

    /**
     * Returns false only when the product differs or version is below currentRevision. A record
     * with the same product and a high enough version is passed to validate, together with its key
     * when hasKey is set, and majorVersion lowered by one, so a stored 3 becomes 2. A failed
     * validation throws LicenseException instead of returning false, which ends the search in
     * findEntry.
     */
    public boolean matches(String product, LicenseManager lm, int currentRevision) {
        if (product.equals(this.product) && (version >= currentRevision)) {
            String licenseKey = hasKey ? key : null;
            if (lm.validate(licenseKey, duration, (byte) (majorVersion - 1), minorVersion)) {
                return true;
            } else {
                throw new LicenseException(MessageFormat.format(LicenseConstants.licenseLimitFormat, new Object[]{
                            new Integer(duration), new Integer(majorVersion), new Integer(minorVersion)
                        }));

            }
        }
        return false;
    }

    public byte reserved;
    public byte spare;
    public int version;
    public String product;
    public int flags;
    public int duration;
    public byte majorVersion;
    public byte minorVersion;
    public boolean hasKey;
    public String key;
    /**
     * The number of PersistenceManager instances the licence allows. The record carries no count,
     * so it is not limited.
     */
    public int maxInstances = Integer.MAX_VALUE;
}
