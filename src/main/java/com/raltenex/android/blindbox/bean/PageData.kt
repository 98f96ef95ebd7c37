/*
 * Wraps one page of typed results with the total page count.
 */
package com.raltenex.android.blindbox.bean

class PageData<T> {
    var data: T? = null
    var totalPage: Int = 0
    var enable_dan: Int = 0
}
