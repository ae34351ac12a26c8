package com.valbedor.crypto.cipher.mode;

import javax.crypto.IllegalBlockSizeException;

/**
 * A padding scheme for the blocks of a mode.
 */
abstract class Padding {

    /***************************** Constructors and others *****************************/
    Padding(BlockMode mode) {
        this.mode = mode;
    }

    int getBlockSize() {
        return mode.blockSize;
    }

    /** The bytes the mode still holds from earlier input. */
    int getBufferedLength() {
        return mode.bufferedBytes;
    }

    /***************************** Padder specific methods *****************************/
    /** Returns the first len bytes of in followed by the padding. */
    abstract byte[] pad(byte[] in, int len) throws IllegalBlockSizeException;

    /** Returns the length of the first len bytes of in without their padding. */
    abstract int unpad(byte[] in, int len);

    /** The number of padding bytes pad adds to len bytes. */
    abstract int getPadLength(int len);

    /***************************** Definitions *****************************/
    private final BlockMode mode;
}
