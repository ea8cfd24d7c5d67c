package com.prilano.library.adobepass.crypto;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Signs the requestor id with the private key of a PKCS12 keystore (SHA256withRSA, Base64), as
 * the Adobe Pass requestor signature.
 */
public final class SignatureGenerator implements ICertificateInfo, IKeyInfo {

    private final PrivateKey privateKey;
    private final Certificate[] certificateChain;

    private SignatureGenerator(final PrivateKey privateKey, final Certificate[] certificateChain) {
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
    }

    /**
     * Reads the first key entry of the keystore; throws when the stream, the password or the
     * keystore is bad, or when it holds no key.
     */
    public static SignatureGenerator getInstance(final InputStream pkcs12, final String password) throws Exception {
        final KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PKCS12);
        keyStore.load(pkcs12, password.toCharArray());
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return new SignatureGenerator((PrivateKey) keyStore.getKey(alias, password.toCharArray()), keyStore.getCertificateChain(alias));
            }
        }
        throw new IllegalArgumentException("The keystore holds no key");
    }

    public String generateSignature(final String requestorId) throws Exception {
        final Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(requestorId.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Override
    public boolean isValid() {
        return privateKey != null && certificateChain != null && certificateChain.length > 0;
    }

    @Override
    public Certificate getCertificate() {
        return isValid() ? certificateChain[0] : null;
    }

    @Override
    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
