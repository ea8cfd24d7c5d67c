/*
 * Maps one broadcast entry's text fields, its episode and season numbers, its new flag and its
 * nested show from json; listofschedule is a shared list of entries.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class BroadcastSchedule(jsonObject: JSONObject) : Model(jsonObject) {
    companion object {
        var listofschedule : MutableList<BroadcastSchedule> = mutableListOf<BroadcastSchedule>()
    }

    val title: String = json.optString("title")
    val date: String = json.optString("date")
    val start_time: String = json.optString("start_time")
    val duration: String = json.optString("duration")
    val episode = json.optInt("episode")
    val season = json.optInt("season")
    /**
     * A missing flags key falls back to an empty object, so new reads false.
     */
    var flag: JSONObject = json.optJSONObject("flags") ?: JSONObject()
    var new = flag.optBoolean("new")
    var show = ShowModel(json.optJSONObject("show"))
}
