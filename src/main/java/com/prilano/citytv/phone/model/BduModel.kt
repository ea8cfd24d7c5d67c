/*
 * Holds a bdu's id plus the type and url of its nested image; getBduElement searches the shared
 * bduModelList.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class BduModel(jsonObject: JSONObject?) : Model(jsonObject) {
    companion object {
        val bduModelList = mutableListOf<BduModel>()
        fun getBduElement(key: String): BduModel? {
            for (bduModel in bduModelList) {
                // Case is ignored, so key "ABC" matches id "abc"; the first match wins.
                if (bduModel.id.toLowerCase().equals(key, true)) {
                    return bduModel
                }
            }
            return null
        }
    }

    val id: String = optStringFromJson("id")
    val imageObj: JSONObject = jsonObject!!.optJSONObject("image")
    val type: String = imageObj.optString("type")
    val url: String = imageObj.optString("url")
}
