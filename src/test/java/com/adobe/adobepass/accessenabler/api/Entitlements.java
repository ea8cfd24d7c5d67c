package com.adobe.adobepass.accessenabler.api;

import java.util.Arrays;

/**
 * Tests alone pay for the TV subscription: the stand-in's user is then entitled to these resources.
 */
public final class Entitlements {

    private Entitlements() {
    }

    public static void grant(String... resources) {
        AccessEnabler.entitledResources.addAll(Arrays.asList(resources));
    }

    public static void revoke() {
        AccessEnabler.entitledResources.clear();
    }
}
