/*
 * Groups three nullable integer counters, each defaulting to zero when not supplied.
 */
package com.raltenex.android.blindbox.bean

data class BoxInfo( var box:Int? = 0, var wait_receive_order:Int? = 0, var wait_send_order:Int? = 0)
