package com.payu.base.models

/**
 * A closed-loop wallet or Sodexo card; fetchedStatus is -1 while its balance is fetched, 0 when the
 * fetch failed and 1 once fetched.
 */
class SodexoCardOption : CardOption() {
    /**
     * Defaults to 0 until the balance fetch sets it.
     */
    var fetchedStatus: Int = 0
}
