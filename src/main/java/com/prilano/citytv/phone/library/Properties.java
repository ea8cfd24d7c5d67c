/*
 * Parses the app configuration JSON: "general" into General, and android.kill_switch and
 * android.whats_new into KillSwitch and WhatsNew. General falls back to the shared General.EMPTY
 * when absent. The other two are always built, from an empty object when missing, so all three
 * fields are non-null and their numbers default to 0.
 */
package com.prilano.citytv.phone.library;

import org.json.JSONObject;

/**
 * Model object represents different properties needed for various app configurations.
 */
public class Properties extends Model {

    /**
     * Built from null, so it holds General.EMPTY and a zeroed KillSwitch and WhatsNew.
     */
    public static final Properties EMPTY = new Properties(null);

    /**
     * Contains app kill switch properties, read from android.kill_switch:
     * min_app_version_allowed - minimum app version allowed.
     * for_min_api_version - android API version the above applies to
     *
     * 'kill_switch': {
     * 'min_app_version_allowed': 600,
     * 'for_min_api_version': 19,
     * }
     */
    public final KillSwitch killSwitch;

    /**
     * 'whats_new' : {
     * 'for_app_version': 600,
     * 'description': '...',
     * 'button_text': '...'
     * },
     */
    public final WhatsNew whatsNew;

    /**
     * Holds general app properties
     */
    public final General general;

    public Properties(JSONObject model) {
        super(model);
        final JSONObject generalJson = json.optJSONObject("general");
        if (generalJson != null)
            general = new General(generalJson);
        else general = General.EMPTY;
        final JSONObject androidJson = json.optJSONObject("android");
        // A missing "android" object skips both lookups, which gives zero versions in both.
        final JSONObject switchJson = androidJson != null ? androidJson.optJSONObject("kill_switch") : null;

        killSwitch = new KillSwitch(switchJson);

        final JSONObject whatsNewJson = androidJson != null ? androidJson.optJSONObject("whats_new") : null;

        whatsNew = new WhatsNew(whatsNewJson);
    }

    /**
     * Every string goes through optStringFromJson, so text is trimmed and absent or "null" values
     * become "".
     */
    public static class General extends Model {

        public static final General EMPTY = new General(null);

        /**
         * Update interval in minutes
         */
        public final String updateInMinutes;

        public final String website;

        public final String liveScheduleUrl;

        public final String resourceIds;

        public final String email;

        /**
         * Holds url to FAQ page
         */
        public final String faqUrl;

        /**
         * Text for my list
         */
        public final String myListText;

        public final int maxPlaylistItems;

        /**
         * Provider selector header text
         */
        public final String providerHeader;

        /**
         * Provider selector footer text
         */
        public final String providerFooter;

        public General(JSONObject model) {
            super(model);
            updateInMinutes = optStringFromJson("update_in_minutes");
            website = optStringFromJson("website");
            liveScheduleUrl = optStringFromJson("live_schedule_url");
            resourceIds = optStringFromJson("resource_ids");
            email = optStringFromJson("email");
            faqUrl = optStringFromJson("faq_url");
            myListText = optStringFromJson("my_list_text");
            // Defaults to 10 when absent or not a number.
            maxPlaylistItems = json.optInt("max_playlist_items", 10);
            providerHeader = optStringFromJson("provider_selector_header_text");
            providerFooter = optStringFromJson("provider_selector_footer_text");
        }
    }

    public static final class WhatsNew extends Model {

        public final int forAppVersion;

        public final String description;
        public final String buttonText;

        /**
         * Unlike General, these strings use optString directly, so they are not trimmed and a
         * literal "null" value is kept.
         */
        public WhatsNew(JSONObject model) {
            super(model);
            // optInt yields 0 when the key is absent, so a missing block reads as app version 0.
            forAppVersion = json.optInt("for_app_version");
            description = json.optString("description", "");
            buttonText = json.optString("button_text", "");
        }
    }

    /**
     * 'kill_switch': {
     * 'min_app_version_allowed': 600,
     * 'for_min_api_version': 19,
     * },
     */
    public static final class KillSwitch extends Model {

        public final int minAppVersionAllowed;
        public final int forMinApiVersion;

        /**
         * Both values default to 0 when absent or not readable as ints.
         */
        public KillSwitch(JSONObject model) {
            super(model);
            minAppVersionAllowed = json.optInt("min_app_version_allowed");
            forMinApiVersion = json.optInt("for_min_api_version");
        }
    }
}
