/*
 * Wraps one featured-content JSON entry: title and image strings, call-to-action type and value,
 * logo URLs with integer offsets, and the days it is active. The days come from one of two shapes.
 * A non-empty "live_schedule" object supplies both its "days" array and its "times" object.
 * Otherwise the top-level "days_active" array supplies the days and liveBroadcastTimes stays null.
 */
package com.prilano.citytv.phone.library.content;

import com.prilano.citytv.phone.library.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Featured extends Model {
    public static final String NULL_VALUE = "null";

    public final String title;
    public final String phonePortraitImageUrl;
    public final String tabletAllImageUrl;
    public final String androidPhoneFeaturedImage;
    public final String androidPhoneFeaturedLogo;
    public final String subtext;
    public final String ctaType;
    public final String ctaValue;
    public final String showId;
    public final String phoneLogoUrl;
    public final String tabletLogoUrl;

    public final int phoneLogoXOffset;
    public final int phoneLogoYOffset;
    public final int tabletLogoXOffset;
    public final int tabletLogoYOffset;
    public final JSONArray daysActive;

    public final JSONObject liveSchedule;
    public final JSONObject liveBroadcastTimes;

    public Featured(JSONObject object) {
        super(object);

        this.title = optStringFromJson("title");
        this.phonePortraitImageUrl = optStringFromJson("phone_portrait_image_url");
        this.tabletAllImageUrl = optStringFromJson("tablet_all_image_url");
        // Unlike the fields around them, these two keys are read with plain optString and an empty
        // default rather than through optStringFromJson.
        this.androidPhoneFeaturedImage = this.json.optString("android_phone_featured_image", "");
        this.androidPhoneFeaturedLogo = this.json.optString("android_phone_featured_logo", "");

        this.subtext = optStringFromJson("subtext");
        this.ctaType = optStringFromJson("cta_type");
        this.ctaValue = optStringFromJson("cta_value");
        this.showId = optStringFromJson("show_id");
        this.phoneLogoUrl = optStringFromJson("phone_logo_url");
        this.tabletLogoUrl = optStringFromJson("tablet_logo_url");
        // optInt without a default gives 0 when the key is missing or not numeric, so a missing
        // offset and an offset of 0 look the same.
        this.phoneLogoXOffset = this.json.optInt("phone_logo_x_offset");
        this.phoneLogoYOffset = this.json.optInt("phone_logo_y_offset");
        this.tabletLogoXOffset = this.json.optInt("tablet_logo_x_offset");
        this.tabletLogoYOffset = this.json.optInt("tablet_logo_y_offset");

        this.liveSchedule = this.json.optJSONObject("live_schedule");
        // An empty live_schedule object {} is handled the same as an absent one and falls back to
        // days_active.
        if (liveSchedule == null || liveSchedule.length() == 0) {
            // daysActive can still be null here if "days_active" is missing or is not an array.
            this.daysActive = this.json.optJSONArray("days_active");
            this.liveBroadcastTimes = null;
        } else {
            // Either field can be null if live_schedule lacks "days" or "times", or if they have
            // the wrong JSON type.
            this.daysActive = liveSchedule.optJSONArray("days");
            this.liveBroadcastTimes = liveSchedule.optJSONObject("times");
        }
    }

}
