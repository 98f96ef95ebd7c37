/*
 * Wraps one integer status code for a delivery order; this type gives no meaning to its values.
 */
package com.raltenex.android.blindbox.bean

data class DeliverOrderStatus(
    val status: Int
)
