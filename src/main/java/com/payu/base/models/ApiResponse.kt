package com.payu.base.models

/** The api layer's answer to an eligibility check. */
class ApiResponse(val status: Boolean?)
