package com.prilano.citytv.phone.model

import org.json.JSONException
import org.json.JSONObject

/** Live stream model; all values come from VideoModel. */
class LiveModel @Throws(JSONException::class) constructor(jsonObject: JSONObject) : VideoModel(jsonObject) {
}
