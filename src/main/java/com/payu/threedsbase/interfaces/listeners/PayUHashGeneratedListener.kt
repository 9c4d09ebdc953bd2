package com.payu.threedsbase.interfaces.listeners

/**
 * Receives the merchant's hashes, keyed by hash name.
 */
interface PayUHashGeneratedListener {
    fun onHashGenerated(map: HashMap<String, String>)
}
