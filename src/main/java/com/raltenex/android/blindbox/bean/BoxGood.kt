/*
 * Holds one goods entry; every field is nullable but defaults to zero or empty.
 */
package com.raltenex.android.blindbox.bean

data class BoxGood(var goods_id:Long? = 0, var image:String? = "", var name:String? = "", var qty:Int? = 0, var series_id:Long? = 0, var type:String? = "")
