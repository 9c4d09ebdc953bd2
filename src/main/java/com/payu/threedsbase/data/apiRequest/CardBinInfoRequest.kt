package com.payu.threedsbase.data.apiRequest

/**
 * Asks for the bin info of the card in the payment params.
 */
class CardBinInfoRequest
