/*
 * Every field is nullable and mutable with a default, so BillItem() needs no arguments.
 */
package com.raltenex.android.blindbox.bean

data class BillItem(
    var amount:String? = "",
    var content:String? = "",
    var created_at:Long? = 0)
