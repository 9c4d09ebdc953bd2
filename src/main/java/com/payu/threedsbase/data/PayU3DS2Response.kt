package com.payu.threedsbase.data

/**
 * Status 0 means success and result then holds the value; any other status carries errorMessage.
 */
class PayU3DS2Response(val status: Int, val result: Any? = null, val errorMessage: String? = null)
