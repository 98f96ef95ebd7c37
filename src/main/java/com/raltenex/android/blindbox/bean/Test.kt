/*
 * Mutable wrapper holding one optional Order, null until a caller assigns it.
 */
package com.raltenex.android.blindbox.bean

class Test {
    var order: Order? = null
}
