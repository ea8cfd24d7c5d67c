package com.prilano.citytv.phone.library;

import java.io.Serializable;

import org.json.JSONObject;

public class Model implements Serializable {
    public static final String NULL_VALUE = "null";

    // Left out when the model is serialized (JSONObject is not Serializable); the parsed fields
    // stay.
    public final transient JSONObject json;

    public Model(JSONObject model) {
        // A null model becomes an empty object, so subclasses can read fields without null checks.
        this.json = model == null ? new JSONObject() : model;
    }

    public String optStringFromJson(String key) {
        // A whole "null" value counts as empty; "null" inside a word, as in "Annulled", stays.
        final String value = json.optString(key, "").trim();
        return NULL_VALUE.equals(value) ? "" : value;
    }

}
