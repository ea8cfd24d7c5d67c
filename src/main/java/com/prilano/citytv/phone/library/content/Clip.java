/*
 * Builds a clip from one JSON object, reading each field with a default so that a missing key
 * gives an empty string, zero or false rather than an exception.
 */
package com.prilano.citytv.phone.library.content;

import com.prilano.citytv.phone.library.Model;

import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class Clip extends Model {
    public final String referenceId;
    public final String brightcoveId;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final int durationMillis;
    public final String permalink;
    public final boolean isDrmProtected;
    public final boolean isDrmAccount;

    public Clip(JSONObject object) {
        super(object);

        // The replace call removes the substring "null" wherever it appears, not only when it is
        // the whole value, so a JSON null read back as the text "null" becomes empty, and
        // "Annulled" becomes "Aned".
        this.referenceId = this.json.optString("referenceId", "").replace("null", "");
        // Of the string fields here, only this one skips the "null" stripping.
        this.brightcoveId = this.json.optString("brightcove_id", "");
        this.title = this.json.optString("title", "").replace("null", "");
        this.description = this.json.optString("description", "").replace("null", "");
        this.imageUrl = this.json.optString("image_url", "").replace("null", "");
        // The stored value is in whole seconds and is scaled to milliseconds, so 90 becomes 90000.
        // Values above 2147483 seconds overflow the int.
        this.durationMillis = this.json.optInt("duration", 0) * 1000;
        this.permalink = this.json.optString("permalink", "").replace("null", "");
        // Any value other than exactly "none" counts as protected, and that includes a missing
        // key, which reads as "".
        this.isDrmProtected = !this.json.optString("drm", "").equals("none");
        // True only when "account" is exactly "default".
        this.isDrmAccount = this.json.optString("account", "").equals("default");
    }
}
