/*
 * Electronic codebook mode: each full block goes through the BlockCipher on its own, and bytes
 * short of a block wait in buffer until later input fills it. No IV is used.
 */
package com.valbedor.crypto.cipher.mode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

final class ECBMode extends BlockMode
{

    /***************************** Constructors and others *****************************/ 
    ECBMode(BlockCipher blockCipher)
    // create buffers for this object
    {
        super(blockCipher); 
        
        buffer = new byte[blockSize];
    }
    
    /***************************** Mode specific methods *****************************/
    final int getOutputSize(int len)
    {
        return ((bufferedBytes+len)/blockSize)*blockSize;
    }

    final void init(boolean flag, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Only the key and direction reach the cipher; params and random are ignored.
        cipher.init(key, flag);
    }

    int crypt(byte[] in, int inOff, int len,byte[] out, int outOff)
    {
        int blocksProcessed;
        byte[] temp;
        int i, j;
        int buffOff;

        buffOff = outOff;
        // The increment runs after the body has reset bufferedBytes, so it adds a full blockSize
        // each time. With blockSize 8, 3 bytes buffered and len 13, the first pass copies 5 bytes
        // and the second 8, and 16 is returned.
        for(blocksProcessed = 0; len >= blockSize - bufferedBytes; blocksProcessed += blockSize - bufferedBytes) 
        {
            System.arraycopy(in, inOff, buffer, bufferedBytes, blockSize - bufferedBytes);
            
            cipher.processBlock(buffer, 0, out, buffOff);
            len -= blockSize - bufferedBytes;
            inOff += blockSize - bufferedBytes;
            buffOff += blockSize;
            bufferedBytes = 0;
        }

        j = len;
        i = inOff;
        temp = in;
        // The remainder, which is less than a block, is appended after the bytes already held.
        System.arraycopy(temp, i, buffer, bufferedBytes, j);
        bufferedBytes += len;
        return blocksProcessed;
    }

    final AlgorithmParameterSpec getParameters() { return null; }
    
    final byte[] getIV() { return null; } 
    
    final boolean usesPadding() { return true; }

    private final byte[] buffer;

    
}
