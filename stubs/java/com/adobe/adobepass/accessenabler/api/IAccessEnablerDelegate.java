/* Stand-in for the Adobe Pass AccessEnabler SDK: no TV-provider sign-in service here. Choosing a provider signs in as it; entitlements are a paid subscription, so it answers unpaid. Answers go to the current delegate on the main looper. */
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {
    void setRequestorComplete(int status);

    void setAuthenticationStatus(int status, String errorCode);

    void selectedProvider(Mvpd mvpd);

    void preauthorizedResources(ArrayList<String> resources);

    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    void navigateToUrl(String url);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    void setMetadataStatus(MetadataKey key, MetadataStatus status);
}
