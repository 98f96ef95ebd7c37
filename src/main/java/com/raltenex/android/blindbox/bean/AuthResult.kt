package com.raltenex.android.blindbox.bean

/**
 * An Alipay auth result: resultStatus, memo and result, where result is "k=v&k=v" holding
 * result_code and auth_code. With removeBrackets the values lose their surrounding quotes.
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val resultCode: String?
    val authCode: String?

    init {
        val fields = (rawResult?.get("result") ?: "").split("&").associate {
            val kv = it.split("=", limit = 2)
            val value = kv.getOrElse(1) { "" }
            kv[0] to if (removeBrackets) value.removeSurrounding("\"") else value
        }
        resultCode = fields["result_code"]
        authCode = fields["auth_code"]
    }
}
