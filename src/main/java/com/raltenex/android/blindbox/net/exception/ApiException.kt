/*
 * Pairs an optional numeric code with either a wrapped cause or a plain message.
 */
package com.raltenex.android.blindbox.net.exception

/**
 * API 接口异常
 */
class ApiException : RuntimeException {

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(code: Int? = null, message: String) : super(message) {
        this.code = code
    }

    private var code: Int? = null
}
