/*
 * Holds VIP membership details, with every field nullable and mutable.
 */
package com.raltenex.android.blindbox.bean

/**
 * Each field has a non-null default, so a no-argument instance can be built.
 */
data class VIPInfo(
    var coupon_price: String? = "",
    var vip: Int? = 0,
    var vip_allow_renewal: String? = "",
    var vip_day: String? = "",
    var vip_expire_at: Int? = 0,
    var vip_price: String? = ""
)
