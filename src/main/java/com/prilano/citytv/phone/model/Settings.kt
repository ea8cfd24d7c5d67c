/*
 * Parses one settings record from JSON into a type and a value string, then parses the value as
 * its own JSON object to fill seven lateinit fields. The companion keeps a shared list of records
 * that getElement searches by type.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.library.Model
import org.json.JSONException
import org.json.JSONObject

class Settings @Throws(JSONException::class)
constructor(jsonObject: JSONObject) : Model(jsonObject) {

    val type: String
    val sVal: String
    lateinit var uri: String
    lateinit var plaintext: String
    lateinit var packagename: String
    lateinit var server_url: String
    lateinit var comscoreId: String
    lateinit var secret: String
    lateinit var c3: String

    companion object {
        var settingsModelList = ArrayList<Settings>()

        fun getElement(s: String): Settings? {
            for (model in settingsModelList) {
                // Case is ignored, the first record in list order wins, and null means no record
                // has that type.
                if (model.type.toLowerCase().equals(s, ignoreCase = true)) {
                    return model
                }
            }
            return null
        }
    }


    init {
        type = optStringFromJson("type")
        sVal = optStringFromJson("value")
        // Throws JSONException out of the constructor when the value text is not a JSON object.
        val jsonObj = JSONObject(sVal)
        // This only checks that the key names appear somewhere in the raw text; when it fails, the
        // seven fields stay unset and reading any of them throws
        // UninitializedPropertyAccessException.
        if (sVal.contains("uri") && sVal.contains("plaintext") && sVal.contains("package_name")
                && sVal.contains("server_url") && sVal.contains("id") && sVal.contains("secret") && sVal.contains("c3")) {
            uri = jsonObj.getString("uri")
            plaintext = jsonObj.getString("plaintext")
            packagename = jsonObj.getString("package_name")
            server_url = jsonObj.getString("server_url")
            comscoreId = jsonObj.getString("id")
            secret = jsonObj.getString("secret")
            c3 = jsonObj.getString("c3")
        }
    }
}
