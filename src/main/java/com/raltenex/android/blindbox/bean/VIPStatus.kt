/*
 * Holds a VIP flag and expiry value, both required and non-null.
 */
package com.raltenex.android.blindbox.bean

/**
 * Unlike VIPOrderResult, both fields are read-only and must be supplied at construction.
 */
data class VIPStatus(
    val vip: Int,
    val vip_expire_at: Int
)
