/*
 * Reads an actor's id, name, description, imdb_url and twitter_handle keys through Model's
 * optStringFromJson, then walks the optional images array of strings.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONException
import org.json.JSONObject

class Actor @Throws(JSONException::class) constructor(jsonObject: JSONObject) : Model(jsonObject) {
    init {
        optStringFromJson("id")
        optStringFromJson("name")
        optStringFromJson("description")
        optStringFromJson("imdb_url")
        optStringFromJson("twitter_handle")
        val images = jsonObject.optJSONArray("images")
        // A missing or non-array images key gives null and skips the loop.
        if (images != null) {
            for (i in 0 until images.length()) {
                val image = images.getString(i)
            }
        }
    }
}
