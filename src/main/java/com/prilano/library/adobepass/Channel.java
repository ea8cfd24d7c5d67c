/*
 * Wraps one channel entry as an id, a name, an image URL and an enabled flag, and keeps the
 * backing JSONObject in step so the channel can be written back as JSON. Missing keys read as
 * empty strings or false. Equality and hashing rest on the id alone.
 */
package com.prilano.library.adobepass;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String IMAGE_URL_KEY = "image_url";

    public final String id;
    public final String name;
    public final String imageUrl;
    public final JSONObject json;

    /**
     * Built from an empty object, so isEmpty() is true. Details.findChannel returns it when no
     * channel matches.
     */
    public static final Channel EMPTY = new Channel((JSONObject) null);

    private boolean enabled;

    public Channel(final JSONObject json) {
        // A null argument becomes an empty object, which gives empty strings for every field and
        // enabled false.
        this.json = json != null ? json : new JSONObject();
        this.id = this.json.optString(ID_KEY, "");
        this.name = this.json.optString(NAME_KEY, "");
        this.imageUrl = this.json.optString(IMAGE_URL_KEY, "");
        this.enabled = this.json.optBoolean("is_enabled", false);
    }

    public Channel(final String id, final String name, final String logo, final boolean enabled) {
        this.id = id;
        this.name = name;
        this.imageUrl = logo;
        this.enabled = enabled;

        // The JSON mirrors the four fields under the same keys the JSON constructor reads, so new
        // Channel(c.json) rebuilds a channel equal to c.
        this.json = new JSONObject();
        try {
            this.json.put(ID_KEY, this.id);
            this.json.put(NAME_KEY, this.name);
            this.json.put(IMAGE_URL_KEY, this.imageUrl);
            this.json.put("is_enabled", this.enabled);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Channel) {
            final Channel channel = (Channel) o;
            return id.equals(channel.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isEmpty() {
        return json.length() == 0 || TextUtils.isEmpty(id);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        // The field changes only after the JSON write succeeds, so json and isEnabled() stay in
        // agreement. A repeat call with the same value writes nothing.
        if (this.enabled != enabled) {
            try {
                json.put("is_enabled", enabled);
                this.enabled = enabled;
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
