package com.payu.threeDS2.utils

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Each formatField ends in "&", so ("a", "b c") gives "a=b+c&"; sign digests the UTF-8 bytes.
 */
object Utils {

    /** "name=value&" with the value URL-encoded; null gives an empty value. */
    fun formatField(name: String, value: String?): String = name + "=" + URLEncoder.encode(value.orEmpty(), "UTF-8") + "&"

    /** The text followed by its signature field (SHA-256 of the text, hex), which the gateway checks. */
    fun sign(text: String): String? =
        text + "signature=" + MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
