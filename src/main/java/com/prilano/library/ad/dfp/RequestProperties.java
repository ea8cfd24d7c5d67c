/*
 * Gathers what goes into one ad request; only the network extras can be added to here, and every
 * getter returns the stored object itself.
 */
package com.prilano.library.ad.dfp;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What an ad request carries: AdMob network extras, targeting (location, gender, birthday,
 * keywords) and test devices. Unset targeting stays null or empty.
 */
public class RequestProperties {
    /**
     * Values are kept as Bundle strings under their keys.
     */
    private final Bundle adMobNetworkKeyValues = new Bundle();
    private final List<String> keywords = new ArrayList<>();
    private final List<String> testDevices = new ArrayList<>();
    private Location location;
    /**
     * Stays 0 until set; location and birthday stay null.
     */
    private int gender;
    private Date birthday;

    /**
     * Putting a key again replaces its earlier value.
     */
    public RequestProperties addAdMobNetworkKeyValue(final String key, final String value) {
        adMobNetworkKeyValues.putString(key, value);
        return this;
    }

    public Bundle getAdMobNetworkKeyValues() {
        return adMobNetworkKeyValues;
    }

    public Location getLocation() {
        return location;
    }

    public int getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * The list itself, typed as Iterable so callers read it without the list's add methods.
     */
    public Iterable<String> getKeywords() {
        return keywords;
    }

    public Iterable<String> getTestDevices() {
        return testDevices;
    }
}
