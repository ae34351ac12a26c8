/*
 * Converts between the standard RSA key specs and two minimal key classes that hold a modulus and
 * one exponent. Each generate method accepts only the spec type it needs. engineGetKeySpec reads
 * the pair back out of any RSA key, and engineTranslateKey copies any RSA key into the local
 * classes. RsaKeyPairGenerator builds its pairs from the same nested classes, and RsaCipher's
 * engineWrap refuses them because they return no encoding.
 */
package com.valbedor.crypto.cipher.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * The KeyFactory.RSA service of CryptoProvider: turns RSAPublicKeySpec and RSAPrivateKeySpec into
 * keys and back. Its keys hold the modulus and exponent only and have no encoded form.
 */
public class RsaKeyFactory extends KeyFactorySpi {

    /***************************** Constructors and others *****************************/
    public RsaKeyFactory() {
    }

    /***************************** KeyFactory methods *****************************/
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Only the modulus and the public exponent are taken, and their values are not checked
        // here.
        if (!(keySpec instanceof RSAPublicKeySpec)) {
            throw new InvalidKeySpecException("RSAPublicKeySpec expected");
        }
        RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;
        return new RsaPublicKey(spec.getModulus(), spec.getPublicExponent());
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // Any RSAPrivateKeySpec subclass, such as RSAPrivateCrtKeySpec, passes this test, but only
        // the modulus and the private exponent are kept.
        if (!(keySpec instanceof RSAPrivateKeySpec)) {
            throw new InvalidKeySpecException("RSAPrivateKeySpec expected");
        }
        RSAPrivateKeySpec spec = (RSAPrivateKeySpec) keySpec;
        return new RsaPrivateKey(spec.getModulus(), spec.getPrivateExponent());
    }

    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // isAssignableFrom lets a caller ask for the spec class itself or a supertype such as
        // KeySpec. A subclass such as RSAPrivateCrtKeySpec matches neither branch and ends in the
        // exception.
        if (key instanceof RSAPublicKey && keySpec.isAssignableFrom(RSAPublicKeySpec.class)) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            return new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent());
        }
        if (key instanceof RSAPrivateKey && keySpec.isAssignableFrom(RSAPrivateKeySpec.class)) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            return new RSAPrivateKeySpec(rsaKey.getModulus(), rsaKey.getPrivateExponent());
        }
        throw new InvalidKeySpecException("Unsupported key or key spec");
    }

    /**
     * Any RSA key, local or not, is copied into a new local key.
     */
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            return new RsaPublicKey(rsaKey.getModulus(), rsaKey.getPublicExponent());
        }
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            // The private copy keeps only the modulus and the private exponent; any other values
            // the source key holds are dropped.
            return new RsaPrivateKey(rsaKey.getModulus(), rsaKey.getPrivateExponent());
        }
        throw new InvalidKeyException("RSA key expected");
    }

    /***************************** Keys *****************************/
    static final class RsaPublicKey implements RSAPublicKey {
        /**
         * Both values are stored as given, with no validation.
         */
        RsaPublicKey(BigInteger modulus, BigInteger exponent) {
            this.modulus = modulus;
            this.exponent = exponent;
        }
        public BigInteger getModulus() { return modulus; }
        public BigInteger getPublicExponent() { return exponent; }
        public String getAlgorithm() { return "RSA"; }
        /**
         * With no format and no encoding, these keys cannot be passed to RsaCipher's engineWrap.
         */
        public String getFormat() { return null; }
        public byte[] getEncoded() { return null; }
        private final BigInteger modulus;
        private final BigInteger exponent;
    }

    /**
     * Same shape as the public key, holding the private exponent in place of the public one.
     */
    static final class RsaPrivateKey implements RSAPrivateKey {
        RsaPrivateKey(BigInteger modulus, BigInteger exponent) {
            this.modulus = modulus;
            this.exponent = exponent;
        }
        public BigInteger getModulus() { return modulus; }
        public BigInteger getPrivateExponent() { return exponent; }
        public String getAlgorithm() { return "RSA"; }
        public String getFormat() { return null; }
        public byte[] getEncoded() { return null; }
        private final BigInteger modulus;
        private final BigInteger exponent;
    }
}
