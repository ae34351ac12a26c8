/*
 * A Cipher-like front end that forwards every operation to one RsaCipher engine and also holds the
 * Provider and transformation name it was built with. Callers init it with a mode and key, then
 * call update any number of times and doFinal, or use wrap and unwrap for keys. The only state
 * kept here is whether any init overload has completed. Only wrap and unwrap check that state;
 * every other call reaches the engine as is.
 */
package com.valbedor.crypto.cipher;

import com.valbedor.crypto.cipher.rsa.RsaCipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class CryptoCipher {

    /*********************************** Operating modes **********************************/
    public static final int ENCRYPT_MODE = 1;
    /**
     * These values match javax.crypto.Cipher's mode constants, and each init overload passes
     * opmode to the engine unchanged.
     */
    public static final int DECRYPT_MODE = 2;
    public static final int WRAP_MODE = 3;
    public static final int UNWRAP_MODE = 4;

    /***************************** Constructors and others *****************************/
    public CryptoCipher(RsaCipher spi, Provider provider, String transformation) {
        // No argument is checked, so a null spi shows up as NullPointerException on the first
        // forwarded call.
        this.spi = spi;
        this.provider = provider;
        this.transformation = transformation;
    }

    /**
     * Built with "RSA/ECB/PKCS#1", this yields "Cipher object: RSA/ECB/PKCS#1".
     */
    public String toString()
    {
        return "Cipher object: " + transformation;
    }

    /********************************* Getters ************************************/

    public final Provider getProvider() { 
        return provider; 
    }

    public final String getAlgorithm() { 
        return transformation; 
    }

    public final int getBlockSize() { 
        return spi.engineGetBlockSize(); 
    }

    public final int getOutputSize(int inputLen) throws IllegalStateException {
        // A negative length fails here with IllegalArgumentException before it reaches the engine;
        // zero is passed on.
        if (inputLen < 0) {
            throw new IllegalArgumentException("Input size must be >= 0");
        }
        return spi.engineGetOutputSize(inputLen);
    }

    public final byte[] getIV() { 
        return spi.engineGetIV(); 
    }

    public final AlgorithmParameters getParameters() { 
        return spi.engineGetParameters(); 
    }

    /******************************** Init methods ********************************/
    public final void init(int opmode, Key key) throws InvalidKeyException {
        // The overloads without a SecureRandom create a new one on each call.
        spi.engineInit(opmode, key, new SecureRandom());
        // Set only after engineInit returns, so an init that throws leaves the flag unchanged;
        // once true it is never reset.
        initialized = true;
    }

    public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        spi.engineInit(opmode, key, random);
        initialized = true;
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, new SecureRandom());
        initialized = true;
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, random);
        initialized = true;
    }

    public final void init(int opmode, Key key, AlgorithmParameters params) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, new SecureRandom());
        initialized = true;
    }

    public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, random);
        initialized = true;
    }

    /****************************** Update methods ********************************/
    public final byte[] update(byte[] input) throws IllegalStateException {
        // Only this overload rejects a null array, with IllegalArgumentException; the other update
        // overloads pass their arguments straight through.
        if (input == null) throw new IllegalArgumentException();
        return spi.engineUpdate(input, 0, input.length);
    }

    public final byte[] update(byte[] input, int inputOffset, int inputLen) 
            throws IllegalStateException {
        return spi.engineUpdate(input, inputOffset, inputLen);
    }

    public final int update(byte[] input, int inputOffset, int inputLen, byte[] output) 
            throws IllegalStateException, ShortBufferException {
        // The output is written starting at index 0 of output.
        return spi.engineUpdate(input, inputOffset, inputLen, output, 0);
    }

    public final int update(byte[] input, int inputOffset, int inputLen, byte[] output,
            int outputOffset) throws IllegalStateException, ShortBufferException {
        return spi.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    }

    /****************************** doFinal methods ********************************/
    public final byte[] doFinal() 
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
        // A null array with length 0 gives the engine no new input to finish with.
        return spi.engineDoFinal(null, 0, 0);
    }

    public final int doFinal(byte[] output, int outputOffset) 
            throws IllegalStateException, IllegalBlockSizeException, ShortBufferException, 
            BadPaddingException {
        return spi.engineDoFinal(null, 0, 0, output, outputOffset);
    }

    public final byte[] doFinal(byte[] input) 
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
        // input.length is read here, so a null input throws NullPointerException before the engine
        // is called.
        return spi.engineDoFinal(input, 0, input.length);
    }

    public final byte[] doFinal(byte[] input, int inputOffset, int inputLen) 
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
        return spi.engineDoFinal(input, inputOffset, inputLen);
    }

    public final int doFinal(byte[] input, int inputOffset, 
            int inputLen, byte[] output) 
            throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, 
            BadPaddingException {
        // As with the matching update, output is written from index 0.
        return spi.engineDoFinal(input, inputOffset, inputLen, output, 0);
    }

    public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, 
            int outputOffset) 
            throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, 
            BadPaddingException {
        return spi.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    /****************************** key methods ********************************/
    public final byte[] wrap(Key key) 
            throws IllegalStateException, IllegalBlockSizeException, InvalidKeyException {
        // wrap and unwrap need a prior init that completed, in any mode; the mode itself is not
        // checked here.
        if (!initialized) {
            throw new IllegalStateException("Cipher not initialized!");
        }
        return spi.engineWrap(key);
    }

    public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) 
            throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
        if (!initialized) {
            throw new IllegalStateException("Cipher not initialized!");
        }
        return spi.engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
    }

    /****************************** Definitions ********************************/
    private final RsaCipher spi;
    private final Provider provider;
    private final String transformation; // a.k.a algorithm
    private boolean initialized = false;

    public static final int PUBLIC_KEY = 5;
    public static final int PRIVATE_KEY = 6;
    public static final int SECRET_KEY = 7;
}
