/*
 * Immutable pair of a client_mblogid string and a mapi_request Boolean, compared by value.
 */
package com.raltenex.android.blindbox.bean

data class Annotation(
    val client_mblogid: String,
    val mapi_request: Boolean
)
