/*
 * Interface for a holder of a certificate and its chain, with a validity check and the "PKCS12"
 * keystore type name.
 */
package com.prilano.library.adobepass.crypto;

import java.security.cert.Certificate;

public interface ICertificateInfo {
    String KEYSTORE_PKCS12 = "PKCS12";

    boolean isValid();

    Certificate getCertificate();

    Certificate[] getCertificateChain();
}
