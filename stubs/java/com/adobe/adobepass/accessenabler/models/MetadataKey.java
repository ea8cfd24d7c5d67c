/* Stand-in for the Adobe Pass AccessEnabler SDK: no TV-provider sign-in service here. Choosing a provider signs in as it; entitlements are a paid subscription, so it answers unpaid. Answers go to the current delegate on the main looper. */
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class MetadataKey {
    public static final int USER_META = 3;

    private final int key;
    private final List<SerializableNameValuePair> arguments = new ArrayList<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    public void addArgument(SerializableNameValuePair argument) {
        arguments.add(argument);
    }
}
