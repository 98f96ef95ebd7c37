/*
 * Checkout data combining address, balance text, freight, box items and carriers; has_mobile_card
 * is an Int, not a Boolean.
 */
package com.raltenex.android.blindbox.bean

data class CheckOutResult(
    val address: Address,
    val balance: String,
    val freight: Int,
    val items: List<BoxItem>,
    val has_mobile_card:Int,
    val carriers: List<CarrierItem>
)
