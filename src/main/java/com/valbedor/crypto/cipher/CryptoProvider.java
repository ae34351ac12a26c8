/*
 * Registers this library's RSA key factory, key pair generator and cipher under a JCA provider
 * named "Crypto", version 1.0. Each entry maps a service name to a class name, and the constructor
 * creates one instance of each class only to read that name.
 */
package com.valbedor.crypto.cipher;

import com.valbedor.crypto.cipher.rsa.RsaKeyPairGenerator;
import com.valbedor.crypto.cipher.rsa.RsaCipher;
import com.valbedor.crypto.cipher.rsa.RsaKeyFactory;

import java.security.Provider;

public final class CryptoProvider extends Provider {

    /***************************** Constructors ***********************************/
    public CryptoProvider() {
        super(PROVIDER_NAME, VERSION, INFO_NAME);

        put("KeyFactory.RSA", new RsaKeyFactory().getClass().getName());
        put("KeyPairGenerator.RSA", new RsaKeyPairGenerator().getClass().getName());
        put("Cipher.RSA/ECB/PKCS#1", new RsaCipher().getClass().getName());
    }


    /***************************** Definitions ***********************************/
    private static final String PROVIDER_NAME = "Crypto";
    private static final String INFO_NAME = "Crypto";
    private static final double VERSION = 1.0;

}
