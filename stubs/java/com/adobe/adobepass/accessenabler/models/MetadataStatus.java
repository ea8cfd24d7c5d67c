/* Stand-in for the Adobe Pass AccessEnabler SDK: no TV-provider sign-in service here. Choosing a provider signs in as it; entitlements are a paid subscription, so it answers unpaid. Answers go to the current delegate on the main looper. */
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus {
    private final Object userMetadataResult;

    public MetadataStatus(Object userMetadataResult) {
        this.userMetadataResult = userMetadataResult;
    }

    public Object getUserMetadataResult() {
        return userMetadataResult;
    }
}
