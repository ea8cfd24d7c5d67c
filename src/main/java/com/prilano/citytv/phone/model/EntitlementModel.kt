/*
 * Walks the optional entitlements array, reading each entry with optJSONObject; a null source
 * object or a missing array skips the loop.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class EntitlementModel(jsonObject: JSONObject?) : Model(jsonObject) {
    init {
        val entitlements = jsonObject?.optJSONArray("entitlements")
        if (entitlements != null) {
            for (i in 0 until entitlements.length()) {
              val  network = entitlements.optJSONObject(i)
            }
        }
    }
}
