/*
 * Reads the device name and version, the minimum app and API versions from killswitch, and app_id
 * and endpoint from concurrency_monitoring. It falls back to 0 or empty strings when a sub-object
 * is missing; currentDeviceModel is a shared instance.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONException
import org.json.JSONObject

class DeviceModel(jsonObject: JSONObject?) : Model(jsonObject) {
    companion object {
        var currentDeviceModel = DeviceModel(JSONObject())
    }

    val name: String = json.optString("name")
    val version = json.optInt("version")
    var killswitch = json.optJSONObject("killswitch")
    var min_app_version = 0
    var min_api_version = 0

    var concurrencymonitoring = json.optJSONObject("concurrency_monitoring")
    lateinit var app_id : String
    lateinit var endpoint : String

    init {
        if(killswitch!=null) {
            try {
                // getInt throws on a missing or non-numeric key, and any minimum not yet set keeps
                // its initial 0, so a missing min_app_version also leaves min_api_version at 0.
                min_app_version = killswitch.getInt("min_app_version")
                min_api_version = killswitch.getInt("min_api_version")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }else{
            min_app_version = 0
            min_api_version = 0
        }
        if(concurrencymonitoring!=null){
            try {
                app_id = concurrencymonitoring.optString("app_id")
                endpoint = concurrencymonitoring.optString("endpoint")
            }catch (e: JSONException) {
                e.printStackTrace()
            }

        }else{
            app_id = ""
            endpoint = ""
        }
    }
}
