/*
 * Holds the minimum API and app version numbers as a plain data class.
 */
package com.prilano.citytv.phone.model

data class Killswitch(
    val min_api_version: Int,
    val min_app_version: Int
)
