/*
 * Reads a call-to-action's label and url keys through Model's optStringFromJson.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class CallToAction(jsonObject: JSONObject) : Model(jsonObject) {
    init {
        optStringFromJson("label")
        optStringFromJson("url")
    }
}
