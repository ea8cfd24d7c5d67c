/*
 * Carries one requested change to authentication: either a login or a logout.
 */
package com.prilano.library.adobepass;

public class ModifyAuthenticationEvent {

    public final Action action;

    public ModifyAuthenticationEvent(final Action action) {
        this.action = action;
    }

    public enum Action { LOGIN, LOGOUT }

}
