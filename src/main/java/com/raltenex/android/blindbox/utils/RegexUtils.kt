package com.raltenex.android.blindbox.utils

object RegexUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** Mainland mobile number: 11 digits starting with 13–19. */
    fun isMobilePhoneNumber(input: String?): Boolean = input != null && MOBILE.matches(input)
}
