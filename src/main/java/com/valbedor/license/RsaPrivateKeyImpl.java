/*
 * Minimal RSAPrivateKey that holds a modulus, a private exponent and a raw encoded form. Loading
 * the class registers the crypto provider with java.security.Security. The algorithm and format
 * strings are fixed.
 */
package com.valbedor.license;

import com.valbedor.crypto.cipher.CryptoProvider;

import java.math.BigInteger;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;

class RsaPrivateKeyImpl implements RSAPrivateKey {

    public RsaPrivateKeyImpl(byte[] keyValue, byte[] modbytes, byte[] expbytes) {
        this.encoded = keyValue;
        // Bytes are read as signed two's complement, so a value with its top bit set needs a
        // leading zero byte to stay positive.
        modulus = new java.math.BigInteger(modbytes);
        privateExponent = new java.math.BigInteger(expbytes);
    }

    public String getAlgorithm() {
        return RsaPrivateKeyImpl.ALGORITHM;
    }

    public String getFormat() {
        return "Cryptix";
    }

    public byte[] getEncoded() {
        // Returns a copy, so callers cannot change the stored encoding.
        return (byte[]) encoded.clone();
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    private final byte[] encoded;
    private java.math.BigInteger modulus;
    private java.math.BigInteger privateExponent;
    public static final String LABEL = HexUtil.hexToString("43727970746F");
    public static final String PUBLIC_ALGORITHM = HexUtil.hexToString("5253412F4543422F504B43532331");
    private static final String ALGORITHM = HexUtil.hexToString("5253412F4543422F504B43532331");

    static {
        // Runs once, at class load, before any instance exists.
        Security.addProvider(new CryptoProvider());
    }

}
