package com.valbedor.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.valbedor.crypto.util.ByteArrays;

public class HexUtilTest {

    @Test
    public void convertsBothWays() {
        byte[] bytes = {0, 1, (byte) 0xAB, (byte) 0xFF, 0x7F};
        assertEquals("0001ABFF7F", HexUtil.toHex(bytes));
        assertEquals("0001ABFF7F", ByteArrays.toHex(bytes));
        assertArrayEquals(bytes, HexUtil.fromHex("0001abFF7f"));
        // an odd length reads the first digit alone
        assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, HexUtil.fromHex("ABC"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsNonHexDigit() {
        HexUtil.fromHex("0G");
    }
}
