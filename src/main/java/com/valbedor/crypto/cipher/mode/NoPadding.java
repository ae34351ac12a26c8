/*
 * Padding that adds and strips nothing. When the mode's usesPadding is true, as for ECB or CBC,
 * pad rejects input that would leave a partial block; otherwise any length passes. pad returns a
 * copy of the first len bytes.
 */
package com.valbedor.crypto.cipher.mode;

import javax.crypto.IllegalBlockSizeException;

final class NoPadding extends Padding 
{
    
    
    /***************************** Constructors and others *****************************/
    NoPadding(BlockMode blockMode) 
    { 
        super(blockMode);
        padRequired = blockMode.usesPadding();
    }
    
    /***************************** Padder specific methods *****************************/
    final byte[] pad(byte[] in, int len) throws IllegalBlockSizeException 
    { 
        Object obj = in;
        
        // A null input counts as empty, so only len 0 can then succeed.
        if(obj==null) obj = new byte[0];
        
        if((getBufferedLength() != 0 || len%getBlockSize() != 0) && padRequired)
            throw new IllegalBlockSizeException("Input buffer not a multiple of BlockSize");
        byte[] buffer = new byte[len];
        System.arraycopy(obj, 0, buffer, 0, len);
        return buffer;
    }

    final int unpad(byte[] in, int len)  { return len; }
    final int getPadLength(int i)  { return 0; }

    private final boolean padRequired;
    
    
    
}
