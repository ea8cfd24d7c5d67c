/*
 * Holds an image's type, url (read from the uri key), width and height as strings; getElement
 * picks an image by type from a list.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject
import java.util.Locale

class ImageModel(jsonObject: JSONObject?) : Model(jsonObject) {
    companion object {
        fun getElement(listing: List<ImageModel?>?, key: String): ImageModel? {
            if (listing != null) {
                for (imageModel in listing) {
                    if (imageModel != null) {
                        // Null lists and null entries are skipped, and case is ignored, so key
                        // "THUMB" matches type "thumb"; the first match wins.
                        if (imageModel.type.toLowerCase(Locale.ROOT).equals(key, true)) {
                            return imageModel
                        }
                    }
                }
            }
            return null
        }
    }

    val type: String = optStringFromJson("type")
    val url: String = optStringFromJson("uri")
    val width: String = optStringFromJson("width")
    val height: String = optStringFromJson("height")
}
