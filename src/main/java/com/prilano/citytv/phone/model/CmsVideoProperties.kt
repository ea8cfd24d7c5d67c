/*
 * Reads id, account_id and reference_id through Model's optStringFromJson from a possibly null
 * object.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class CmsVideoProperties(jsonObject: JSONObject?) : Model(jsonObject) {
    init {
        optStringFromJson("id")
        optStringFromJson("account_id")
        optStringFromJson("reference_id")
    }
}
