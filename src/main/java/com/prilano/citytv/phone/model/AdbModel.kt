/*
 * Parses provider settings: prompt and statement strings, a resource_ids array, and a bdus array
 * whose entries become BduModel items in listBdus. The shared currentAdbModel starts from an empty
 * JSON object until it is reassigned.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class AdbModel(jsonObject: JSONObject?) : Model(jsonObject) {
    companion object {
        var currentAdbModel = AdbModel(JSONObject())
    }

    val requestor_id: String = optStringFromJson("requestor_id")
    val header_prompt: String = optStringFromJson("header_prompt")
    val footer_prompt: String = optStringFromJson("footer_prompt")
    val software_statement: String = optStringFromJson("software_statement")
    val resource_ids = jsonObject?.optJSONArray("resource_ids")
    val listBdus = mutableListOf<BduModel>()

    init {
        // A null resource_ids counts as length zero, so the loop runs no times.
        for (i in 0 until (resource_ids?.length() ?: 0)) {
            val resourceId = resource_ids?.getString(i)
            println("VAl of Resource Id----->>>$resourceId")
        }
        val bdus = jsonObject?.optJSONArray("bdus")
        if (bdus != null) {
            for (i in 0 until bdus.length()) {
                // An entry that is not an object gives null, and BduModel's constructor then
                // throws a NullPointerException on it.
                val bdu = bdus.optJSONObject(i)
                listBdus.add(BduModel(bdu))
            }
        }
    }
}
