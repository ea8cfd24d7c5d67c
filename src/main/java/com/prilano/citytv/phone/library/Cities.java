/*
 * Maps each top-level key of a JSON object to the "utc_offset" of its nested object. Keys whose
 * value is not a non-empty object are skipped, and a missing offset reads as 0.
 */
package com.prilano.citytv.phone.library;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Cities extends Model {
    public static final Cities EMPTY = new Cities(null);

    /**
     * Holds relationship between city and its UTC offset.
     */
    public final Map<String, Integer> citiesMap;

    /**
     * True if there are no cities available
     */
    public final boolean isEmpty;

    public Cities(JSONObject model) {
        super(model);
        citiesMap = new HashMap<>(json.length());

        for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
            final String lang = iterator.next();
            final JSONObject langJson = model.optJSONObject(lang);

            if (langJson == null || langJson.length() == 0)
                continue;

            citiesMap.put(lang, langJson.optInt("utc_offset"));
        }

        // Counts raw JSON keys, not map entries, so {"a":5} gives an empty map with isEmpty false.
        isEmpty = json.length() == 0;
    }
}
