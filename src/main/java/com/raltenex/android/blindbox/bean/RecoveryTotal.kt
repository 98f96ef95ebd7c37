/*
 * Mutable count and total pair, both nullable and zero by default; the setters only store the
 * value.
 */
package com.raltenex.android.blindbox.bean

class RecoveryTotal(num: Int? = 0, total: Double? = 0.0) {
    var num: Int? = num
        set(value) {
            field = value
        }

    var total: Double? = total
        set(value) {
            field = value
        }
}
