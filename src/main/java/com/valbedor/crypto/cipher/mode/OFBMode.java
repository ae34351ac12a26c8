/*
 * Output feedback mode: the block cipher repeatedly encrypts its own output, starting from the IV,
 * and the resulting keystream is XORed with the data. Nothing is buffered, so each call outputs as
 * many bytes as it takes in.
 */
package com.valbedor.crypto.cipher.mode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

final class OFBMode extends BlockMode
{
    
    /***************************** Constructors and others *****************************/
    OFBMode(BlockCipher blockCipher) 
    { 
        super(blockCipher); 
        keystream = new byte[blockSize];
    }
     
    /***************************** Mode specific methods *****************************/
    final int getOutputSize(int len) { return len; }     
            
    void init(boolean flag, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The same keystream serves both directions, so flag is ignored and the block cipher runs forward.
        cipher.init(key, true);
        iv = ((IvParameterSpec)algorithmparameterspec).getIV();
        // The IV must hold at least blockSize bytes or this copy throws. The first keystream block
        // is produced here so that crypt can use it at once.
        System.arraycopy(iv, 0, keystream, 0, blockSize);
        cipher.processBlock(keystream, 0, keystream, 0);
        keystreamPos = 0;
    }

    final int crypt(byte[] in, int inOff, int len, byte[] out, int outOff) 
    {
        int i = len;
        for(; i-- > 0;)
        {
            // A new block is made only when the next byte needs one. With blockSize 8, 10 bytes
            // use positions 0 to 7, refresh, then use 0 and 1, which leaves keystreamPos at 2.
            if(keystreamPos >= blockSize)
            {
                cipher.processBlock(keystream, 0, keystream, 0);
                keystreamPos = 0;
            }
            out[outOff++] = (byte)(in[inOff++] ^ keystream[keystreamPos++]);
        }
        return len;
    }

    final byte[] getIV() { return iv; }
    
    final AlgorithmParameterSpec getParameters() 
    {
        if(iv == null)
            return new IvParameterSpec(getDefaultIV());
        else
            return new IvParameterSpec(iv); 
    }
    
    final boolean usesPadding() { return false; }
           
    private int keystreamPos;
    private final byte[] keystream;
    private byte[] iv = null;

       
}
