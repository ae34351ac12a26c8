package com.valbedor.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class BigIntegerWriterTest {

    @Test
    public void writesTheMagnitudeAndRefusesNegativeValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BigIntegerWriter writer = new BigIntegerWriter(out);
        writer.writeBigInteger(BigInteger.valueOf(5));
        // 255 is 00 FF in two's complement: the sign byte is dropped
        writer.writeBigInteger(BigInteger.valueOf(255));
        writer.writeBigInteger(BigInteger.valueOf(256));
        assertArrayEquals(new byte[] {5, (byte) 0xFF, 1, 0}, out.toByteArray());
        try {
            writer.writeBigInteger(BigInteger.valueOf(-1));
            fail("a negative value was written");
        } catch (IOException expected) {
        }
    }
}
