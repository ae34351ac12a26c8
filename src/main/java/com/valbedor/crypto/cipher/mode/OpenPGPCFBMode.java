/*
 * A CFB variant whose keystream refresh points, with blockSize 8 and prefixLength 10, fall after
 * bytes 8 and 10 and then every 8 bytes counted from byte 2: 18, 26, and so on.
 */
package com.valbedor.crypto.cipher.mode;

class OpenPGPCFBMode extends CFBMode 
{

    
    /***************************** Constructors and others *****************************/
    OpenPGPCFBMode(BlockCipher blockCipher) 
    { 
        super(blockCipher);
        prefixLength = blockSize + 2;
    }
    
    /***************************** Mode specific methods *****************************/
    protected boolean isBlockBoundary() 
    {
        if(byteCount > prefixLength)
            return (byteCount - 2L) % blockSize == 0L;
        else
            return super.isBlockBoundary() || byteCount == prefixLength;
    }

    private final long prefixLength;
}
