/* Stand-in for the Adobe Pass AccessEnabler SDK: no TV-provider sign-in service here. Choosing a provider signs in as it; entitlements are a paid subscription, so it answers unpaid. Answers go to the current delegate on the main looper. */
package com.adobe.adobepass.accessenabler.models;

public class Mvpd {
    private final String id;
    private final String displayName;

    public Mvpd(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
