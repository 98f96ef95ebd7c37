/*
 * Mutable address record whose fields are all nullable with empty or zero defaults, so any may be
 * omitted.
 */
package com.raltenex.android.blindbox.bean

data class AddressItem(
    var address: String? = "",
    var address_id: Long? = 0,
    var city_id: Int? = 0,
    var default: Int? = 0,
    var district_id: Int? = 0,
    var mobile: String? = "",
    var name: String? = "",
    var province_id: Int? = 0,
    var street: String? = "",
    var user_id: Int? = 0
)
