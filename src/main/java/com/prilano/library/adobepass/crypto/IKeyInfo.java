/*
 * Interface for a holder of a private key, with a check of whether the key is valid.
 */
package com.prilano.library.adobepass.crypto;

import java.security.PrivateKey;

public interface IKeyInfo {
    boolean isValid();

    PrivateKey getPrivateKey();
}
