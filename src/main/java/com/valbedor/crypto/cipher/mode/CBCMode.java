/*
 * Cipher block chaining over a BlockCipher that accepts input in any amounts and holds a partial
 * block between calls. Encryption keeps the last ciphertext block, starting with the IV, in buffer
 * and XORs plaintext into it as the plaintext arrives. Decryption collects ciphertext in buffer
 * and XORs each decrypted block with prevCipherBlock. init must run before crypt.
 */
package com.valbedor.crypto.cipher.mode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

final class CBCMode extends BlockMode {

    /***************************** Constructors and others *****************************/
    CBCMode(BlockCipher algorithm) {
        super(algorithm);    // create buffers for this object
        buffer          = new byte[blockSize];
        prevCipherBlock = new byte[blockSize];
    }
    
    /***************************** Mode specific methods *****************************/
    final int getOutputSize(int len) {
        // Counts only whole blocks: with blockSize 16, 5 bytes buffered and len 30, (35/16)*16
        // gives 32, and 3 bytes stay buffered.
        return ((bufferedBytes+len)/blockSize)*blockSize;
    }

    final void init(boolean enc, Key key, AlgorithmParameterSpec params, SecureRandom random) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(key, enc);
        decrypting = !enc;
        if (enc) { 
            iv = ((IvParameterSpec)params).getIV();
            // The IV length is not checked, so an IV shorter than blockSize throws
            // IndexOutOfBoundsException from the copy. Encryption chains through buffer.
            System.arraycopy(iv, 0, buffer, 0, blockSize);
            bufferedBytes = 0;
        } else { 
            iv = ((IvParameterSpec)params).getIV();
            // Decryption starts its chain from the IV in prevCipherBlock, because buffer holds
            // incoming ciphertext. Both branches drop any partial block left from an earlier use.
            System.arraycopy(iv, 0, prevCipherBlock, 0, blockSize);
            bufferedBytes = 0;
        }        
    }

    int crypt(byte[] in, int inOff, int len, byte[] out, int outOff) {
        int blocksProcessed=0;
        int chunk;
        if (decrypting) { // DECRYPTION
            // Each pass fills buffer up to a full block. With blockSize 16 and 5 bytes buffered,
            // len 30 runs passes of 11 and 16 bytes, keeps 3, and returns 32.
            while (len >= (chunk = blockSize-bufferedBytes)) {
                for (int i=0; i < chunk; i++) {
                    buffer[bufferedBytes ++] = in[inOff++];
                }
                cipher.processBlock(buffer, 0, out, outOff);
                for (int i=0; i < blockSize; i++) {
                    out[outOff++] ^= prevCipherBlock[i];
                }
                // This save must come after the XOR above, which still needs the previous
                // ciphertext block.
                System.arraycopy(buffer, 0, prevCipherBlock, 0, blockSize);
                len -= chunk;
                blocksProcessed+=blockSize;
                bufferedBytes = 0;
            }
            for (int i=0;i<len;i++) {
                buffer[bufferedBytes++] = in[inOff++];
            }
        } else { // ENCRYPTION
            while (len >= (chunk = blockSize-bufferedBytes)) {
                for (int i=0; i < chunk; i++) {
                    // buffer holds the last ciphertext block, so XORing plaintext into it forms
                    // the chained input. The block is then encrypted in place and stays in buffer
                    // to chain the next block.
                    buffer[bufferedBytes ++] ^= in[inOff++]; 
                }
                cipher.processBlock(buffer, 0, buffer, 0);
                System.arraycopy(buffer, 0, out, outOff, blockSize);
                len -= chunk;
                outOff += blockSize;
                blocksProcessed+=blockSize;
                bufferedBytes = 0;
            }
            for (int i=0;i<len;i++) {
                buffer[bufferedBytes++] ^= in[inOff++];
            }
        }       
        return blocksProcessed;
    }

    final byte[] getIV() { return iv; }

    final AlgorithmParameterSpec getParameters() {
        if (iv == null) {
            return new IvParameterSpec(getDefaultIV());
        } else {
            return new IvParameterSpec(iv);
        }
    }
    
    final boolean usesPadding() {return true;}
    
    private final byte[] buffer;
    private final byte[] prevCipherBlock;
    private byte[] iv = null;
    
    
    
}
