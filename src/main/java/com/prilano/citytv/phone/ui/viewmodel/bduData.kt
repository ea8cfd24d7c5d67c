/*
 * Reads four fields from a JSON object; missing keys give an empty string or 0.
 */
package com.prilano.citytv.phone.ui.viewmodel

import org.json.JSONObject

class bduData(json: String) : JSONObject(json){
    val id = optString("id")
    val account_id = optInt("account_id")
    val cms_id = optInt("cms_id")
    val default_player_id = optString("default_player_id")
}
