package com.payu.base.models

/** What the checkout's toolbar shows with a payment: the amount text, additional charge included. */
class ToolbarType(val amountText: String?)
