package com.valbedor.crypto.cipher.mode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

public class PaddingTest {

    /** An 8-byte block cipher that XORs each block with 0x5A: its own inverse. */
    private static final BlockCipher XOR = new BlockCipher() {
        public void init(Key key, boolean encrypt) {
        }

        public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            for (int i = 0; i < 8; i++) {
                out[outOff + i] = (byte) (in[inOff + i] ^ 0x5A);
            }
        }

        public int getBlockSize() {
            return 8;
        }
    };

    /** The same XOR, for the stream modes: they run the block cipher forward in both directions. */
    private static final BlockCipher XOR_FORWARD = new BlockCipher() {
        public void init(Key key, boolean encrypt) throws InvalidKeyException {
            if (!encrypt) {
                throw new InvalidKeyException("set up to decrypt");
            }
        }

        public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            XOR.processBlock(in, inOff, out, outOff);
        }

        public int getBlockSize() {
            return 8;
        }
    };

    @Test
    public void pkcs7RoundTripsThroughEcb() throws Exception {
        byte[] message = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        ECBMode encrypt = new ECBMode(XOR);
        encrypt.init(true, null, null, null);
        byte[] padded = new PKCS7Padding(encrypt).pad(message, message.length);
        assertEquals(16, padded.length);
        assertEquals(5, padded[15]);
        byte[] encrypted = new byte[16];
        assertEquals(16, encrypt.crypt(padded, 0, 16, encrypted, 0));

        ECBMode decrypt = new ECBMode(XOR);
        decrypt.init(false, null, null, null);
        byte[] decrypted = new byte[16];
        // in two parts: the tail of the first waits in the mode's buffer
        int n = decrypt.crypt(encrypted, 0, 5, decrypted, 0);
        n += decrypt.crypt(encrypted, 5, 11, decrypted, n);
        assertEquals(16, n);
        PKCS7Padding padding = new PKCS7Padding(decrypt);
        assertEquals(message.length, padding.unpad(decrypted, n));
        // a whole block gets a whole block of padding
        assertEquals(16, padding.pad(new byte[8], 8).length);
    }

    /** CBC and CFB both chain from the IV, then from the previous ciphertext: c = p ^ E(chain). */
    @Test
    public void cbcAndCfbChainFromTheIvThroughTheCiphertext() throws Exception {
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] message = "sixteen bytes ok".getBytes("US-ASCII");
        BlockMode[][] modes = {{new CBCMode(XOR), new CBCMode(XOR)}, {new CFBMode(XOR_FORWARD), new CFBMode(XOR_FORWARD)}};
        for (int m = 0; m < modes.length; m++) {
            modes[m][0].init(true, null, new IvParameterSpec(iv), null);
            byte[] encrypted = new byte[16];
            assertEquals(16, modes[m][0].crypt(message, 0, 16, encrypted, 0));
            for (int i = 0; i < 16; i++) {
                byte chain = i < 8 ? iv[i] : encrypted[i - 8];
                assertEquals("mode " + m + " byte " + i, (byte) (message[i] ^ chain ^ 0x5A), encrypted[i]);
            }
            modes[m][1].init(false, null, new IvParameterSpec(iv), null);
            byte[] decrypted = new byte[16];
            modes[m][1].crypt(encrypted, 0, 16, decrypted, 0);
            assertArrayEquals("mode " + m, message, decrypted);
        }
    }

    /** One-byte segments: a new init starts from the IV again, and a long stream keeps going. */
    @Test
    public void cfbWithOneByteSegmentsRestartsOnInitAndRunsOnALongStream() throws Exception {
        IvParameterSpec iv = new IvParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        CFBMode fresh = new CFBMode(XOR_FORWARD, 8);
        fresh.init(true, null, iv, null);
        byte[] expected = new byte[16];
        fresh.crypt(new byte[16], 0, 16, expected, 0);

        CFBMode used = new CFBMode(XOR_FORWARD, 8);
        used.init(true, null, iv, null);
        byte[] chunk = new byte[1 << 20];
        // 250 MB: more than 2^31 register steps of one per byte and eight per segment
        for (int i = 0; i < 250; i++) {
            used.crypt(chunk, 0, 3, chunk, 0);
            used.crypt(chunk, 0, chunk.length, chunk, 0);
        }
        used.init(true, null, iv, null);
        byte[] again = new byte[16];
        used.crypt(new byte[16], 0, 16, again, 0);
        assertArrayEquals(expected, again);
    }

    @Test
    public void rejectsBadPaddingAndUnalignedBlocks() throws Exception {
        PKCS7Padding pkcs7 = new PKCS7Padding(new ECBMode(XOR));
        try {
            pkcs7.unpad(new byte[] {9, 9, 9, 9, 9, 3, 2, 3}, 8);
            fail("wrong pad bytes accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new NoPadding(new ECBMode(XOR)).pad(new byte[5], 5);
            fail("a block mode took a partial block");
        } catch (IllegalBlockSizeException expected) {
        }
        // a stream mode takes any length
        OFBMode ofb = new OFBMode(XOR_FORWARD);
        ofb.init(true, null, new IvParameterSpec(new byte[8]), null);
        assertArrayEquals(new byte[5], new NoPadding(ofb).pad(new byte[5], 5));
    }
}
