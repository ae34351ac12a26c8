/*
 * Generates RSA key pairs by drawing two probable primes until their product has exactly the
 * requested bit length and 65537 is invertible modulo (p-1)(q-1). It then returns that product
 * with 65537 and its inverse as RsaKeyFactory keys. Calling initialize is optional: without it the
 * generator makes 1024-bit keys from a new SecureRandom.
 */
package com.valbedor.crypto.cipher.rsa;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;

/**
 * The KeyPairGenerator.RSA service of CryptoProvider: RSA key pairs of the given modulus size with
 * the public exponent 65537, as RsaKeyFactory's keys.
 */
public class RsaKeyPairGenerator extends KeyPairGeneratorSpi {

    /***************************** Constructors and others *****************************/
    public RsaKeyPairGenerator() {
    }

    /***************************** KeyPairGenerator methods *****************************/
    public void initialize(int keysize, SecureRandom random) {
        this.keysize = keysize;
        this.random = random;
    }

    public KeyPair generateKeyPair() {
        // A null random, whether from initialize or from never calling it, gets a new SecureRandom
        // on each call.
        SecureRandom rnd = random != null ? random : new SecureRandom();
        BigInteger p, q, n, phi;
        do {
            // For keysize 1024 both primes get 512 bits; for 1025, p gets 512 and q gets 513. The
            // product can come out one bit short, and the loop condition retries that case.
            p = BigInteger.probablePrime(keysize / 2, rnd);
            q = BigInteger.probablePrime(keysize - keysize / 2, rnd);
            n = p.multiply(q);
            phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        } while (n.bitLength() != keysize || !PUBLIC_EXPONENT.gcd(phi).equals(BigInteger.ONE));
        // The loop exits only when the gcd is 1, so this inverse always exists.
        BigInteger d = PUBLIC_EXPONENT.modInverse(phi);
        return new KeyPair(new RsaKeyFactory.RsaPublicKey(n, PUBLIC_EXPONENT),
                new RsaKeyFactory.RsaPrivateKey(n, d));
    }

    /***************************** Definitions *****************************/
    private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);
    private int keysize = 1024;
    private SecureRandom random;
}
