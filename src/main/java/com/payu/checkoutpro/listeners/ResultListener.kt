package com.payu.checkoutpro.listeners

/**
 * Receives the result of work done off the main thread, such as a fragment built by
 * FragmentNavigationHandler.
 */
interface ResultListener<T> {
    /**
     * The interface fixes no thread; each caller decides where onResult runs.
     */
    fun onResult(result: T)
}
