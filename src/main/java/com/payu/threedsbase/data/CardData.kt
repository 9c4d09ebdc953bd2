package com.payu.threedsbase.data

/**
 * The card a 3DS transaction is made for: its number picks the directory server; messageVersion is
 * the one its bin info gave.
 */
class CardData(val cardNumber: String, val messageVersion: String)
