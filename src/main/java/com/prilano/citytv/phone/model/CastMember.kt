/*
 * Walks the optional cast array, reading each entry with optJSONObject; a missing cast key skips
 * the loop.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class CastMember(jsonObject: JSONObject) : Model(jsonObject) {
    init {
        val cast = jsonObject.optJSONArray("cast")
        if (cast != null) {
            for (i in 0 until cast.length()) {
                val actor = cast.optJSONObject(i)
            }
        }
    }
}
