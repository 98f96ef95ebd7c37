/*
 * Holds the outcome of a VIP order, every field nullable.
 */
package com.raltenex.android.blindbox.bean

/**
 * All three fields default to 0, so absent values still read as numbers.
 */
data class VIPOrderResult(
    var status: Int? = 0,
    var vip: Int? = 0,
    var vip_expire_at: Int? = 0
)
