package com.valbedor.crypto.cipher.mode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Stream mode over a block cipher. Output has the same length as input, and the keystream is
 * refreshed after each segment of segmentSize bytes.
 */
class CFBMode extends BlockMode 
{
    
    /***************************** Constructors and others *****************************/
     CFBMode(BlockCipher blockCipher) 
     { 
         super(blockCipher);
         keystream = new byte[blockSize];
         shiftRegister = new byte[blockSize];
         segmentSize = blockSize;
     }

     CFBMode(BlockCipher blockCipher, int fbSize) throws NoSuchAlgorithmException 
     { 
         super(blockCipher);
         // fbSize is in bits. It must be a multiple of 8 and give 1 to blockSize bytes; 64 bits on
         // a 16-byte block means 8-byte segments.
         if(fbSize == 0 || fbSize%8 != 0)
             throw new NoSuchAlgorithmException("Feedback size is 0 or not a multiple of 8 bits.");
         int segSize = fbSize / 8;
         if(segSize < 1 || segSize > blockSize)
             throw new NoSuchAlgorithmException("Feedback size <1 or >CIPHER_BLOCK_SIZE");
         keystream = new byte[blockSize];
         shiftRegister = new byte[blockSize];
         segmentSize = segSize;
     }

     private void shiftIn(byte value) 
     {
         // shiftRegister is circular. shiftPos points at the slot of the oldest byte, which the
         // new byte replaces.
         shiftRegister[shiftPos++ % blockSize] = value;
         byteCount++;
         if(isBlockBoundary())
             updateKeystream();
     }

     private void updateKeystream() 
     { 
        // Copies the register oldest byte first. Advancing shiftPos by a full blockSize leaves its
        // position modulo blockSize unchanged; it is then brought back below blockSize, so it cannot
        // overflow on a long stream.
        for(int i = 0; i < blockSize; i++)
            keystream[i] = shiftRegister[shiftPos++ % blockSize];
        shiftPos %= blockSize;
        
         cipher.processBlock(keystream, 0, keystream, 0);
         // Because segmentSize is at most blockSize, bufferPos never runs past the keystream
         // before this reset.
         bufferPos = 0;
    }

     protected boolean isBlockBoundary() { return byteCount % segmentSize == 0L; }
     
     /***************************** Mode specific methods *****************************/
     final int getOutputSize(int len) { return len; }
     
     void init(boolean b, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) throws InvalidKeyException, InvalidAlgorithmParameterException 
     { 
         // Both directions run the block cipher forward, on the shift register.
         cipher.init(key, true);
         encrypting = b;
         // Any spec other than IvParameterSpec fails with ClassCastException. The IV must be
         // exactly blockSize bytes.
         IvParameterSpec ivparameterspec = (IvParameterSpec)algorithmparameterspec;
         iv = ivparameterspec.getIV();
         int i = iv.length;
         if(i != blockSize)
             throw new InvalidAlgorithmParameterException("Invalid IV specified, incorrect length.");
         byteCount = 0L;
         shiftPos = 0;
         System.arraycopy(iv, 0, shiftRegister, 0, i);
         // The first keystream block is produced here, so crypt can use it at once.
         updateKeystream();
     }

     int crypt(byte in[], int inOff, int len, byte out[], int outOff) 
     { 
         int i = len; 
         while(i-- > 0)
         {
            // Each byte is XORed with the current keystream byte. The ciphertext byte, the output
            // when encrypting and the input when decrypting, is fed back; shiftIn may refresh the
            // keystream before the next byte.
            byte bytk = keystream[bufferPos++];
            byte bt = in[inOff++];
            byte bt2 = (byte)(bt ^ bytk);
            shiftIn(encrypting ? bt2 : bt);
            out[outOff++] = bt2;
         }

         return len;
     }

     final byte[] getIV() { return iv; }

     final AlgorithmParameterSpec getParameters() 
     { 
         // Before init there is no IV, so the default IV is reported.
         if(iv == null) 
             return new IvParameterSpec(getDefaultIV());
         else
             return new IvParameterSpec(iv);
     }

     final boolean usesPadding() { return false; }

    private int segmentSize;
    private int shiftPos;
    private final byte shiftRegister[];
    private final byte keystream[];
    protected long byteCount;
    private int bufferPos;
    private boolean encrypting;
    private byte[] iv = null;
  
     

}
