/*
 * Callback with no arguments, used for the login success and cancel events.
 */
package com.prilano.citytv.phone.ui.auth;

public interface OnEventListener {

	void onEvent();

}
