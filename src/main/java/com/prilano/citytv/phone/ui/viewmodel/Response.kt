/*
 * Parses a JSON response, exposing its videocms array as videocmsData items and its adobe object.
 */
package com.prilano.citytv.phone.ui.viewmodel

import org.json.JSONObject

class Response(json: String) : JSONObject(json){
    val videocms = optJSONArray("videocms")?.let{ videojsonList -> (0 until videojsonList.length())
            .map { i -> videojsonList.optJSONObject(i) }
            .map { videocmsData(it.toString())}}
    val adobe = optJSONObject("adobe")

}
