/*
 * Reads a carousel's id, title, description and count keys, each as a string, through
 * optStringFromJson.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class Carousel(jsonObject: JSONObject) : Model(jsonObject) {
    init {
        optStringFromJson("id")
        optStringFromJson("title")
        optStringFromJson("description")
        optStringFromJson("count")
    }
}
