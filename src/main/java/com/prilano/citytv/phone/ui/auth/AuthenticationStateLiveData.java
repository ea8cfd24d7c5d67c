/*
 * Live data for the sign-in state whose getValue never returns null, giving a fresh
 * NoAuthentication when nothing is set.
 */
package com.prilano.citytv.phone.ui.auth;

import androidx.lifecycle.MutableLiveData;

public class AuthenticationStateLiveData extends MutableLiveData<AuthenticationState> {

	@Override
	public AuthenticationState getValue() {

		return super.getValue() != null ? super.getValue() : new AuthenticationState.NoAuthentication();
	}

}
