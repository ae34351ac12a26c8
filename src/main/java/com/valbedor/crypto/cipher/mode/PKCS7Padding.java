/*
 * PKCS#7 padding: pad appends n bytes that each hold the value n, where n from getPadLength fills
 * out the last block. unpad checks those bytes and strips them.
 */
package com.valbedor.crypto.cipher.mode;

import javax.crypto.IllegalBlockSizeException;

final class PKCS7Padding extends Padding 
{
    
    /***************************** Constructors and others *****************************/
    PKCS7Padding(BlockMode blockMode) { 
        super(blockMode);
    }
    
    /***************************** Padder specific methods *****************************/
    final byte[] pad(byte[] in, int len) throws IllegalBlockSizeException 
    { 
        Object obj = in;
        
        if(obj==null) obj = new byte[0];
        int i = getPadLength(len);
        byte[] buffer = new byte[i + len];
        System.arraycopy(obj, 0, buffer, 0, len);

        for(int j = 0; j < i; j++)
            buffer[len + j] = (byte)i;
    
        return buffer;
    }

    final int unpad(byte[] in, int len) 
    { 
        if(len < 1 || len > in.length)
            throw new IllegalArgumentException("Invalid padding");
        int i = in[len - 1] & 0xff;
        // The pad byte must be between 1 and the smaller of len and the block size.
        if(i < 1 || i > len || i > getBlockSize())
            throw new IllegalArgumentException("Invalid padding");
        int diff = 0;
        // Every pad byte is checked by OR-ing the differences, without stopping at the first
        // mismatch; any nonzero result means the padding is invalid.
        for(int j = len - i; j < len; j++)
            diff |= (in[j] & 0xff) ^ i;
        if(diff != 0)
            throw new IllegalArgumentException("Invalid padding");
        return len - i;
    }
    
    final int getPadLength(int len) 
    { 
        int i = getBlockSize();
        // With blockSize 16, 3 bytes buffered and len 10, 13 % 16 gives a pad of 3. Aligned input
        // gets a whole block of 16, so the pad is never 0.
        return i - (len + getBufferedLength()) % i;
    }
}
