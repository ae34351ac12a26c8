package com.valbedor.crypto.cipher.rsa;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.Test;

import com.valbedor.crypto.cipher.CryptoCipher;
import com.valbedor.crypto.cipher.CryptoProvider;

/** RSA/ECB/PKCS#1 through CryptoCipher and RsaCipher, checked against the JDK's RSA/ECB/PKCS1Padding. */
public class RsaCipherTest {

    private static final byte[] MESSAGE = "LP1104 record".getBytes();

    private final KeyPair keys = generate();
    private final RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
    private final RSAPrivateKey priv = (RSAPrivateKey) keys.getPrivate();

    private static KeyPair generate() {
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.initialize(512, new SecureRandom());
        return generator.generateKeyPair();
    }

    private static CryptoCipher cipher() {
        return new CryptoCipher(new RsaCipher(), new CryptoProvider(), "RSA/ECB/PKCS#1");
    }

    @Test
    public void roundTripsWithTheStandardPadding() throws Exception {
        KeyFactory jdkKeys = KeyFactory.getInstance("RSA");
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // the JDK encrypts, the project decrypts
        jdk.init(Cipher.ENCRYPT_MODE, jdkKeys.generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent())));
        CryptoCipher decrypt = cipher();
        decrypt.init(CryptoCipher.DECRYPT_MODE, priv);
        assertArrayEquals(MESSAGE, decrypt.doFinal(jdk.doFinal(MESSAGE)));

        // the project encrypts, the JDK decrypts
        CryptoCipher encrypt = cipher();
        encrypt.init(CryptoCipher.ENCRYPT_MODE, pub);
        jdk.init(Cipher.DECRYPT_MODE, jdkKeys.generatePrivate(new RSAPrivateKeySpec(priv.getModulus(), priv.getPrivateExponent())));
        assertArrayEquals(MESSAGE, jdk.doFinal(encrypt.doFinal(MESSAGE)));
    }

    @Test(expected = BadPaddingException.class)
    public void refusesAnotherBlockType() throws Exception {
        // 00 01 FF..FF 00 message: a signature block, not an encryption block
        byte[] block = new byte[64];
        block[1] = 1;
        for (int i = 2; i < block.length - MESSAGE.length - 1; i++) {
            block[i] = (byte) 0xFF;
        }
        System.arraycopy(MESSAGE, 0, block, block.length - MESSAGE.length, MESSAGE.length);
        BigInteger encrypted = new BigInteger(1, block).modPow(pub.getPublicExponent(), pub.getModulus());
        CryptoCipher decrypt = cipher();
        decrypt.init(CryptoCipher.DECRYPT_MODE, priv);
        decrypt.doFinal(encrypted.toByteArray());
    }
}
