/*
 * Connects a provider picker for one channel to AdobePassManager. Clicks pass through a one-second
 * guard, cancel clears the manager's selection, and subclasses receive provider lists and
 * completion.
 */
package com.prilano.library.adobepass;

import android.content.Context;

import java.util.List;

public abstract class Providers {

    private final AdobePassManager adobePassManager;
    public final Channel channel;
    private long lastClickTimestamp = 0;

    public Providers(final AdobePassManager adobePassManager, final Channel channel) {
        this.adobePassManager = adobePassManager;
        this.channel = channel;
    }

    public abstract void onUpdate(final List<Provider> providers);

    public void onProviderClick(final Context context, final Provider provider) {
        final long timestamp = System.currentTimeMillis();
        // Clicks less than 1000 ms after the last accepted one are ignored. For example, a click
        // at 5000 is accepted, one at 5800 is dropped and one at 6100 is accepted.
        if (timestamp - lastClickTimestamp < 1000) return;
        lastClickTimestamp = timestamp;
        adobePassManager.onProviderClick(context, this, provider, channel);
    }

    public void onCancel() {
        adobePassManager.resetSelectedProvider();
    }

    public abstract void onProviderAuthenticationCompleted();
}
