package com.payu.base.models

/** The merchant's look for the checkout; colours are "#RRGGBB" strings. */
class CheckoutConfig(var primaryColor: String? = null, var baseTextColor: String? = null)
