/*
 * Performs one RSA operation per doFinal with PKCS#1 v1.5 type-2 padding, behind the CipherSpi
 * interface. engineInit picks the exponent from the key according to the mode and fixes the
 * modulus length. engineUpdate only collects bytes in a shared buffer. engineDoFinal takes the
 * whole buffer, clears it and passes it to encrypt or decrypt, both of which use toBlock to get a
 * big-endian array of the modulus length. engineWrap and engineUnwrap run a key's encoding through
 * doFinal, and a doFinal before the first init fails with IllegalStateException.
 */
package com.valbedor.crypto.cipher.rsa;

import com.valbedor.crypto.cipher.CryptoCipher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA in ECB mode with PKCS#1 v1.5 padding (block type 2): encrypts with an RSAPublicKey and
 * decrypts with an RSAPrivateKey, one block per doFinal. The engine methods are public because
 * CryptoCipher calls them from another package.
 */
public class RsaCipher extends CipherSpi {

    /***************************** Constructors and others *****************************/
    public RsaCipher() {
    }

    /***************************** Mode and padding *****************************/
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Mode names are compared case-insensitively, and ECB is the only one accepted; accepting
        // it changes no state.
        if (!mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException("Unsupported mode " + mode);
        }
    }

    public void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Both spellings name the same type-2 padding, which is always applied, so accepting
        // either changes nothing.
        if (!padding.equalsIgnoreCase("PKCS#1") && !padding.equalsIgnoreCase("PKCS1Padding")) {
            throw new NoSuchPaddingException("Unsupported padding " + padding);
        }
    }

    public int engineGetBlockSize() {
        // A block size of 0 tells CipherSpi callers that this is not a block cipher.
        return 0;
    }

    public int engineGetOutputSize(int inputLen) {
        // inputLen is ignored because one doFinal yields at most one modulus-length block, for
        // example 128 bytes for a 1024-bit key; the value is 0 before init.
        return modulusLength;
    }

    /**
     * RSA here has no IV and no parameters, so both this method and engineGetParameters report
     * null.
     */
    public byte[] engineGetIV() {
        return null;
    }

    public AlgorithmParameters engineGetParameters() {
        return null;
    }

    /******************************** Init methods ********************************/
    public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // WRAP_MODE counts as encrypting, so wrapping needs the public key, and every other mode,
        // unwrapping included, needs the private key.
        encrypting = opmode == CryptoCipher.ENCRYPT_MODE || opmode == CryptoCipher.WRAP_MODE;
        if (encrypting && key instanceof RSAPublicKey) {
            exponent = ((RSAPublicKey) key).getPublicExponent();
        } else if (!encrypting && key instanceof RSAPrivateKey) {
            exponent = ((RSAPrivateKey) key).getPrivateExponent();
        } else {
            throw new InvalidKeyException("Wrong RSA key for mode " + opmode);
        }
        // Both RSAPublicKey and RSAPrivateKey extend RSAKey, so this cast holds once one of the
        // branches above has matched.
        modulus = ((RSAKey) key).getModulus();
        // The bit length is rounded up to whole bytes: a 1024-bit modulus gives 128 and a 1025-bit
        // one gives 129.
        modulusLength = (modulus.bitLength() + 7) / 8;
        // Only encrypt draws from this source, for the non-zero padding bytes.
        this.random = random != null ? random : new SecureRandom();
        // A new init drops any bytes left over from an earlier operation that never reached
        // doFinal.
        buffer.reset();
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Both parameter overloads accept only null and then defer to the key-only init.
        if (params != null) {
            throw new InvalidAlgorithmParameterException("RSA takes no parameters");
        }
        engineInit(opmode, key, random);
    }

    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("RSA takes no parameters");
        }
        engineInit(opmode, key, random);
    }

    /****************************** Update methods ********************************/
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // Nothing is transformed here: input only accumulates until doFinal, so this returns an
        // empty array and the other overload reports 0 bytes written.
        if (inputLen > 0) {
            buffer.write(input, inputOffset, inputLen);
        }
        return new byte[0];
    }

    public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        engineUpdate(input, inputOffset, inputLen);
        return 0;
    }

    /****************************** doFinal methods ********************************/
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        // modulus is set only by engineInit, so this check catches a doFinal that comes before the
        // first init.
        if (modulus == null) {
            throw new IllegalStateException("Cipher not initialized");
        }
        engineUpdate(input, inputOffset, inputLen);
        byte[] data = buffer.toByteArray();
        // The buffer is emptied before the RSA step, so the input is gone even when encrypt or
        // decrypt throws, and the next operation starts empty.
        buffer.reset();
        return encrypting ? encrypt(data) : decrypt(data);
    }

    public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] result = engineDoFinal(input, inputOffset, inputLen);
        // The result is computed and the buffer cleared before this space check, so when the
        // output array is too short that result is lost.
        if (output.length - outputOffset < result.length) {
            throw new ShortBufferException("Output buffer too short");
        }
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    /****************************** key methods ********************************/
    public byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        // Keys made by RsaKeyFactory or RsaKeyPairGenerator return no encoding and are refused
        // here.
        byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Key has no encoding");
        }
        try {
            // The encoding is handled as ordinary data, so it must fit in modulusLength - 11 bytes
            // or IllegalBlockSizeException comes out.
            return engineDoFinal(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            byte[] encoded = engineDoFinal(wrappedKey, 0, wrappedKey.length);
            // Each key kind is matched by either the Cipher or the CryptoCipher constant. Public
            // keys are parsed as X.509 and private keys as PKCS#8 by the KeyFactory of the named
            // algorithm, whose NoSuchAlgorithmException passes through.
            switch (wrappedKeyType) {
                case Cipher.SECRET_KEY:
                case CryptoCipher.SECRET_KEY:
                    return new SecretKeySpec(encoded, wrappedKeyAlgorithm);
                case Cipher.PUBLIC_KEY:
                case CryptoCipher.PUBLIC_KEY:
                    return KeyFactory.getInstance(wrappedKeyAlgorithm).generatePublic(new X509EncodedKeySpec(encoded));
                case Cipher.PRIVATE_KEY:
                case CryptoCipher.PRIVATE_KEY:
                    return KeyFactory.getInstance(wrappedKeyAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
                default:
                    throw new InvalidKeyException("Unknown key type " + wrappedKeyType);
            }
        } catch (IllegalBlockSizeException e) {
            // Size, padding and key-spec failures all surface as InvalidKeyException that keeps
            // the original message.
            throw new InvalidKeyException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new InvalidKeyException(e.getMessage());
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /****************************** RSA ********************************/
    /** EM = 00 02 PS 00 M, PS being at least 8 random non-zero bytes. */
    private byte[] encrypt(byte[] data) throws IllegalBlockSizeException {
        // The 11 bytes are 00, 02, at least eight padding bytes and the 00 separator, so a
        // 128-byte modulus carries at most 117 data bytes.
        if (data.length > modulusLength - 11) {
            throw new IllegalBlockSizeException("Data must not be longer than " + (modulusLength - 11) + " bytes");
        }
        // block[0] stays 0 from array creation, which keeps the number below the modulus;
        // block[separator] also stays 0 and marks the end of the padding.
        byte[] block = new byte[modulusLength];
        block[1] = 2;
        // Example: a 128-byte block with 100 data bytes gives separator 27, so random bytes fill
        // indexes 2 to 26 and the data occupies 28 to 127.
        int separator = modulusLength - data.length - 1;
        for (int i = 2; i < separator; i++) {
            // Zero draws are repeated, because a zero inside the padding would be taken for the
            // separator on decryption.
            do {
                block[i] = (byte) random.nextInt(256);
            } while (block[i] == 0);
        }
        System.arraycopy(data, 0, block, separator + 1, data.length);
        // Signum 1 makes the bytes read as a positive number, and toBlock restores the full width
        // that the modPow result may lack.
        return toBlock(new BigInteger(1, block).modPow(exponent, modulus));
    }

    /** The block is read as an unsigned number, so leading zero bytes do not count. */
    private byte[] decrypt(byte[] data) throws BadPaddingException {
        BigInteger c = new BigInteger(1, data);
        // A value at or above the modulus is not a valid ciphertext for this key and is refused
        // before exponentiation.
        if (c.compareTo(modulus) >= 0) {
            throw new BadPaddingException("Message is larger than the modulus");
        }
        byte[] block = toBlock(c.modPow(exponent, modulus));
        // After toBlock a correct decryption starts with 00 02; any other pair of bytes means the
        // wrong key or damaged input.
        if (block[0] != 0 || block[1] != 2) {
            throw new BadPaddingException("Wrong block type");
        }
        int separator = 2;
        // The first zero after the two header bytes ends the padding.
        while (separator < block.length && block[separator] != 0) {
            separator++;
        }
        // Reaching the end means there is no separator. A separator below index 10 means fewer
        // than eight padding bytes, since those occupy indexes 2 to 9.
        if (separator == block.length || separator < 10) {
            throw new BadPaddingException("Wrong padding");
        }
        // Everything after the separator is the message; with a 128-byte block and the separator
        // at 10, that is 117 bytes.
        byte[] result = new byte[block.length - separator - 1];
        System.arraycopy(block, separator + 1, result, 0, result.length);
        return result;
    }

    /** The value as an unsigned big-endian array of the modulus length. */
    private byte[] toBlock(BigInteger value) {
        // toByteArray may add a leading sign byte (modulusLength + 1 bytes) or give fewer bytes
        // for a small value. The copy keeps the low-order bytes right-aligned and leaves the rest
        // zero.
        byte[] bytes = value.toByteArray();
        byte[] block = new byte[modulusLength];
        int length = Math.min(bytes.length, modulusLength);
        System.arraycopy(bytes, bytes.length - length, block, modulusLength - length, length);
        return block;
    }

    /****************************** Definitions ********************************/
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Set from the opmode by engineInit; doFinal uses it to choose encrypt or decrypt.
     */
    private boolean encrypting;
    /**
     * Null until the first init, which is what engineDoFinal checks.
     */
    private BigInteger modulus;
    /**
     * The public exponent when encrypting, the private exponent otherwise.
     */
    private BigInteger exponent;
    private int modulusLength;
    private SecureRandom random;
}
