/*
 * Encrypts personal data with the collector's RSA public key (base64 X.509 SubjectPublicKeyInfo,
 * as sent in the config server's "sank" field); the cipher text is returned in base64.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

class RSAEncryption {
    private final String publicKey;

    RSAEncryption(String publicKey) {
        this.publicKey = publicKey;
    }

    String encrypt(String plainText) throws GeneralSecurityException {
        byte[] der = Base64.getMimeDecoder().decode(publicKey.replaceAll("-----[A-Z ]+-----", ""));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }
}
