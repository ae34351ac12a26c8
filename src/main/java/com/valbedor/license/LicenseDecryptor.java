/*
 * Decrypts hex-encoded license strings with an RSA private key built from embedded constants, and
 * parses the plaintext into a LicenseEntry. The constructor sets up and initialises the cipher
 * once. Each later readLicense call reuses that cipher for a single doFinal.
 */
package com.valbedor.license;

import com.valbedor.crypto.cipher.CryptoCipher;
import com.valbedor.crypto.cipher.CryptoProvider;
import com.valbedor.crypto.cipher.rsa.RsaCipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.security.interfaces.RSAPrivateKey;

class LicenseDecryptor {

    LicenseDecryptor() throws LicenseException {
        try {
            // The key keeps keyEncoded only for getEncoded and turns modulus and privateExponent
            // into BigIntegers. The static arrays are already set here, because static
            // initialisers finish at class load.
            privateKey = new RsaPrivateKeyImpl(keyEncoded, modulus, privateExponent);
            cipher = new CryptoCipher(new RsaCipher(), new CryptoProvider(), "RSA/ECB/PKCS#1");
            // mode 2: decrypt
            cipher.init(2, privateKey);
        } catch (Exception e) {
            // Any failure while building the key or the cipher reaches callers as a
            // LicenseException.
            throw new LicenseException(e);
        }
    }

    LicenseEntry readLicense(String str) throws LicenseException {
        try {
            // Hex decoding, decryption and parsing share one try, so a bad hex digit or a
            // decryption failure comes out as a LicenseException wrapping the cause.
            byte[] enc = HexUtil.fromHex(str);
            byte[] dec = cipher.doFinal(enc);
            ByteArrayInputStream bi = new ByteArrayInputStream(dec);
            DataInputStream di = new DataInputStream(bi);
            return new LicenseEntry(di);
        } catch (Exception e) {
            throw new LicenseException(e);
        }
    }

    private RSAPrivateKey privateKey;
    private CryptoCipher cipher;
    private static final byte[] modulus = HexUtil.fromHex("00AAF013A098BB41CA79DE2283C5507B8B45AE3ECF4391E3AE199C0055571BC6DA3DBEDAB9315F626B8A9A194EB5DE3569B49675F1C6239A3610DE972730B6D65F");
    private static final byte[] privateExponent = HexUtil.fromHex("743164E6116B98390DC5D52845038437135272176912CDF5162B587EAA0B938AC11D9F19D9F246F6FFBF30D3533B329AF08D89FE97A763A5D4939BA416B2B7E1");
    private static final byte[] keyEncoded = HexUtil.fromHex("30820155020100300D06092A864886F70D01010105000482013F3082013B020100024100AAF013A098BB41CA79DE2283C5507B8B45AE3ECF4391E3AE199C0055571BC6DA3DBEDAB9315F626B8A9A194EB5DE3569B49675F1C6239A3610DE972730B6D65F02030100010240743164E6116B98390DC5D52845038437135272176912CDF5162B587EAA0B938AC11D9F19D9F246F6FFBF30D3533B329AF08D89FE97A763A5D4939BA416B2B7E1022100DB7AEEB92A4D956C2EC758540EB52BEEA0253532FAB08CF2DABE60DE2AA1A82D022100C7616988375D01D60373671C53E9722BF721C62E4ADFF73044F19E065981E43B0221009C0DEE8B4DDED82D919D3FDA949290E81C8A18276543FF13F6208333B4503909022024CFB37056E871225658C43CD2B1534712C5C5955E75A369E210CA2059FE45690221009732A32DDFCB5DD87CA9D9422D82797F789022BE9F88F9FFC727F5E862F15D81");

}
