/*
 * Mutable holder for a single token string, empty until it is set.
 */
package com.raltenex.android.blindbox.bean

class TokenBean {
    var token: String = "";
}
