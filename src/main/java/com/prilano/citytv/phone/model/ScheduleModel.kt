/*
 * Reads the tv_air_date, online_start_datetime and :online_end_datetime keys through
 * optStringFromJson from a possibly null object.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONObject

class ScheduleModel(jsonObject: JSONObject?) : Model(jsonObject) {
    init {
        optStringFromJson("tv_air_date")
        optStringFromJson("online_start_datetime")
        optStringFromJson(":online_end_datetime")
    }
}
