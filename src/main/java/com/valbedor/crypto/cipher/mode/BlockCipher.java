package com.valbedor.crypto.cipher.mode;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * A raw block cipher under a mode: transforms one block of getBlockSize() bytes at a time.
 */
interface BlockCipher {

    /** Sets the key; encrypt is true to encrypt, false to decrypt. */
    void init(Key key, boolean encrypt) throws InvalidKeyException;

    /** Transforms the block at in[inOff] into out[outOff]; in and out may be the same array. */
    void processBlock(byte[] in, int inOff, byte[] out, int outOff);

    int getBlockSize();
}
