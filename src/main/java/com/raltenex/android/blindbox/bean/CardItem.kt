/*
 * Plain class, not a data class: both read-only fields start empty, with no generated equals or
 * copy.
 */
package com.raltenex.android.blindbox.bean

class CardItem {
    val card_id:String = ""
    val pwd:String = ""
}
