/*
 * Callback that receives the provider, a status code and error details.
 */
package com.prilano.library.adobepass;

public interface OnAuthNListener {
    void onAuthN(Provider provider, int spStatusCode, String errorDetails);
}
