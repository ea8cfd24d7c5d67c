/*
 * Reads a trimmed "region" string from the JSON. getChannelByRegion ignores it and always returns
 * "5193".
 */
package com.prilano.citytv.phone.library;

import org.json.JSONObject;

public class Location extends Model {
    public static final Location EMPTY = new Location(null);

    public final String region;

    public Location(JSONObject model) {
        super(model);
        region = optStringFromJson("region");
    }

    public String getChannelByRegion(){
        return "5193";
    }
}
