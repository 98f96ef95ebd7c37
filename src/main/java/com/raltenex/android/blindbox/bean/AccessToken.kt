/*
 * Holds access-token response fields, each defaulting to zero or an empty string.
 */
package com.raltenex.android.blindbox.bean

class AccessToken {
    var expires_in: Long = 0
    var access_token: String = ""
    var refresh_token: String = ""
    var openid: String = ""
    var scope: String = ""
    var unionid: String = ""
}
