/*
 * Immutable address record whose fields are all required and non-null.
 */
package com.raltenex.android.blindbox.bean

data class Address(
    val address: String,
    val address_id: Long,
    val city_id: Int,
    val district_id: Int,
    val mobile: String,
    val name: String,
    val province_id: Int
)
