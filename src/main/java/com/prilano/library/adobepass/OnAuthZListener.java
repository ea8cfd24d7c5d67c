/*
 * Callback that receives the provider, channel, token, status code and error details.
 */
package com.prilano.library.adobepass;

public interface OnAuthZListener {
    void onAuthZ(Provider provider, Channel channel, String token, int spStatusCode, String errorDetails);
}
