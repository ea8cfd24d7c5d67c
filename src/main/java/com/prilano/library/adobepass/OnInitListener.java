/*
 * Callback that is told, as one boolean, whether initialisation succeeded.
 */
package com.prilano.library.adobepass;

public interface OnInitListener {
    void onInit(boolean success);
}
