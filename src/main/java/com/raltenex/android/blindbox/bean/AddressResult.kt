/*
 * Holds one address record as immutable fields; timestamps are Int, and every id except address_id
 * is a String.
 */
package com.raltenex.android.blindbox.bean

data class AddressResult(
    val address: String,
    val address_id: Int,
    val city_id: String,
    val created_at: Int,
    val default: String,
    val district_id: String,
    val mobile: String,
    val name: String,
    val province_id: String,
    val street: String,
    val updated_at: Int,
    val user_id: String
)
