/*
 * Checks whether a string is a '#' followed by exactly six hex digits in either case, so "#1A2b3C"
 * passes and "#FFF" fails.
 */
package com.payu.threeDS2.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

object ColorValidator {

    private var hexPattern: Pattern? = null
    private var hexMatcher: Matcher? = null

    fun isHexColor(hexColor: String?): Boolean {

        val trimmed = hexColor?.trim()

        if (trimmed == null || trimmed.isEmpty()) {
            return false
        }

        hexPattern = Pattern.compile("^#([A-Fa-f0-9]{6})$")

        // The trimmed value only decides the blank case; the match runs on the untrimmed input, so
        // surrounding spaces make it fail.
        hexMatcher = hexPattern!!.matcher(hexColor)

        return hexMatcher!!.matches()
    }
}
