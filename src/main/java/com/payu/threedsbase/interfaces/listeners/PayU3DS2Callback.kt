package com.payu.threedsbase.interfaces.listeners

/**
 * generateHash gets "hashName" and "hashString"; the merchant adds its salt, hashes, and answers
 * the listener with the hash under that name.
 */
interface PayU3DS2Callback : PayU3DS2BaseCallback {
    /**
     * For bin info, BinInfoFetcher gives the merchant 10 seconds to answer before error 107.
     */
    fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGeneratedListener)
}
