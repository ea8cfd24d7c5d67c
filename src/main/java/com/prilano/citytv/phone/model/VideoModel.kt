package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONException
import org.json.JSONObject

/** A video of the content API: its title, tier and Brightcove id (cmsinfo.id). */
open class VideoModel @Throws(JSONException::class) constructor(jsonObject: JSONObject) : Model(jsonObject) {
    val title: String = optStringFromJson("title")
    val tier: String = optStringFromJson("tier")
    val bc_id: String = json.optJSONObject("cmsinfo")?.optString("id", "")?.replace(NULL_VALUE, "") ?: ""
}
