package com.valbedor.crypto.cipher.mode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A mode of operation over a block cipher. Input that does not fill a block stays buffered;
 * bufferedBytes counts it.
 */
abstract class BlockMode {

    /***************************** Constructors and others *****************************/
    BlockMode(BlockCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
    }

    /** The IV reported before init: one block of zeros. */
    byte[] getDefaultIV() {
        return new byte[blockSize];
    }

    /***************************** Mode specific methods *****************************/
    /** The number of bytes crypt gives for len more input bytes. */
    abstract int getOutputSize(int len);

    abstract void init(boolean encrypt, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    /** Transforms len bytes of in into out and returns the number of bytes written. */
    abstract int crypt(byte[] in, int inOff, int len, byte[] out, int outOff);

    abstract byte[] getIV();

    abstract AlgorithmParameterSpec getParameters();

    /** True for block modes, which need whole blocks; false for stream modes. */
    abstract boolean usesPadding();

    /***************************** Definitions *****************************/
    final BlockCipher cipher;
    final int blockSize;
    int bufferedBytes;
    boolean decrypting;
}
