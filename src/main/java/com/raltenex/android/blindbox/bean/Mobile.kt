/*
 * Mutable holder for one nullable mobile string, null until assigned.
 */
package com.raltenex.android.blindbox.bean

class Mobile {
    var mobile: String? = null
}
