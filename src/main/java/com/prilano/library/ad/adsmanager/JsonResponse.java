/*
 * Parses the ad service's JSON once in the constructor into a settings object and a map from
 * screen name to that screen's ads. Readers never touch the stored ads: getArrangedScreenAds
 * clones each one into fresh arrays on every call. empty() gives an instance with default settings
 * and no ads, so isEmpty is true for it.
 */
package com.prilano.library.ad.adsmanager;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app settings of the ad service: {"settings":{"obleno_disabled":..},"ads":[ad, ..]}. The ads
 * are arranged by screen name, each screen's ads keyed by their slot, in the order given; each
 * arrangement holds its own copies, so every screen shown loads its own ad views.
 */
public class JsonResponse {
    /**
     * Screen name to that screen's ads, keyed 0, 1, 2 in the order they appear in "ads"; never
     * handed out directly.
     */
    private final Map<String, SparseArray<Ad>> arrangedScreenAds = new HashMap<>();
    private final Settings settings;

    public static JsonResponse empty() {
        return new JsonResponse();
    }

    private JsonResponse() {
        settings = new Settings(new JSONObject());
    }

    public JsonResponse(final JSONObject json) throws JSONException {
        // An absent "settings" object reads as an empty one, so every switch keeps its default.
        settings = new Settings(json.optJSONObject("settings") != null ? json.optJSONObject("settings") : new JSONObject());
        // Throws when "ads" is missing or not an array, so a response without ads fails to parse
        // instead of giving an empty instance.
        final JSONArray ads = json.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            final Ad ad = new Ad(ads.getJSONObject(i).toString());
            // Ads that report themselves empty are dropped and take no slot, so the next ad of
            // that screen gets the key this one would have had.
            if (ad.isEmpty()) {
                continue;
            }
            SparseArray<Ad> screenAds = arrangedScreenAds.get(ad.getScreenName());
            if (screenAds == null) {
                screenAds = new SparseArray<>();
                arrangedScreenAds.put(ad.getScreenName(), screenAds);
            }
            // The key is the count so far: a screen's first ad goes at 0, its second at 1, and so
            // on.
            screenAds.put(screenAds.size(), ad);
        }
    }

    public Map<String, SparseArray<Ad>> getArrangedScreenAds() {
        // Each call builds a new map with cloned ads under the same keys, so callers may change or
        // load what they get without touching the parsed set.
        final Map<String, SparseArray<Ad>> copies = new HashMap<>();
        for (final Map.Entry<String, SparseArray<Ad>> screen : arrangedScreenAds.entrySet()) {
            final SparseArray<Ad> ads = new SparseArray<>();
            for (int i = 0; i < screen.getValue().size(); i++) {
                ads.put(screen.getValue().keyAt(i), screen.getValue().valueAt(i).clone());
            }
            copies.put(screen.getKey(), ads);
        }
        return copies;
    }

    public boolean isEmpty() {
        return arrangedScreenAds.isEmpty();
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The service's switches.
     */
    public static class Settings {
        private final boolean oblenoDisabled;

        /**
         * A missing or non-boolean "obleno_disabled" counts as false.
         */
        Settings(final JSONObject json) {
            oblenoDisabled = json.optBoolean("obleno_disabled", false);
        }

        public boolean isOblenoDisabled() {
            return oblenoDisabled;
        }
    }
}
