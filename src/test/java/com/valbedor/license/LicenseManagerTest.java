package com.valbedor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.valbedor.lido.internal.license.LicenseConstants;
import com.valbedor.lido.internal.resource.Resource;

public class LicenseManagerTest {

    private static LicenseManager managerOn(String content) {
        return new LicenseManager(new Resource.ClasspathResource("test.lic",
                new ByteArrayInputStream(content.getBytes())));
    }

    @Test
    public void refusesWithoutMatchingEntry() {
        // a licence resource holding no "key." entry
        LicenseManager manager = managerOn("# no licence here\nowner=nobody\n");
        try {
            manager.findEntry(LicenseConstants.hypersonicCode + "1");
            fail("a module without entry was found");
        } catch (LicenseException e) {
            assertEquals(LicenseConstants.moduleMissingMessage, e.getMessage());
        }
    }

    @Test
    public void refusesUnreadableEntry() {
        try {
            managerOn("key.1=00FF\n");
            fail("an entry that is no RSA block was read");
        } catch (LicenseException e) {
            assertEquals(LicenseConstants.licenseReadError, e.getMessage());
        }
    }

    @Test
    public void validatesExpiryDateAndHost() {
        LicenseManager manager = managerOn("");
        // year, month - 1, day
        assertTrue(manager.validate(null, 2999, (byte) 0, (byte) 1));
        assertFalse(manager.validate(null, 2001, (byte) 11, (byte) 31));
        assertFalse(manager.validate("not-this-host", 2999, (byte) 0, (byte) 1));
        assertTrue(manager.validate(manager.toString(), 2999, (byte) 0, (byte) 1));
    }
}
