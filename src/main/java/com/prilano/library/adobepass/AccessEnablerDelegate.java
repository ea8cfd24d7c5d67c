/*
 * Implements the nine AccessEnabler delegate callbacks with empty bodies. A subclass can then
 * override just the callbacks its flow needs, and every other callback that the AccessEnabler
 * sends does nothing. No state is kept here.
 */
package com.prilano.library.adobepass;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

/**
 * A delegate that ignores every answer: each flow overrides only the answers it waits for.
 */
public class AccessEnablerDelegate implements IAccessEnablerDelegate {

    @Override
    public void setRequestorComplete(final int status) {
    }

    /**
     * Authentication results, errors included, go nowhere unless a subclass overrides this.
     */
    @Override
    public void setAuthenticationStatus(final int status, final String errorCode) {
    }

    @Override
    public void selectedProvider(final Mvpd mvpd) {
    }

    @Override
    public void preauthorizedResources(final ArrayList<String> resources) {
    }

    /**
     * Without an override no provider picker is shown, so the flow cannot go on to provider
     * selection.
     */
    @Override
    public void displayProviderDialog(final ArrayList<Mvpd> mvpds) {
    }

    @Override
    public void navigateToUrl(final String url) {
    }

    /**
     * The token for a resource reaches the app only through an override of this or of
     * tokenRequestFailed.
     */
    @Override
    public void setToken(final String token, final String resourceId) {
    }

    /**
     * Failures are dropped as silently as successes unless a subclass overrides this.
     */
    @Override
    public void tokenRequestFailed(final String resourceId, final String errorCode, final String errorDescription) {
    }

    @Override
    public void setMetadataStatus(final MetadataKey key, final MetadataStatus status) {
    }
}
