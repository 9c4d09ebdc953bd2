package com.payu.checkoutpro.handlers

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.fragment.app.Fragment
import com.payu.checkoutpro.listeners.ResultListener

/**
 * Creates the fragment on a background thread and hands it to the listener on the main thread.
 * The background looper is quit once the fragment has been delivered.
 */

class FragmentNavigationHandler(@JvmField var listener: ResultListener<in Fragment>?) {
    @JvmField
    var workerHandler: Handler? = null
    @JvmField
    var mainHandler = Handler(Looper.getMainLooper())
    fun postFragment(create: () -> Fragment) {
        // One HandlerThread is created on first use and reused by later posts while workerHandler
        // is set.
        if (workerHandler == null) {
            val thread = HandlerThread("payu_navigation_handler")
            thread.start()
            workerHandler = Handler(thread.looper)
        }
        workerHandler?.post { createFragmentOnWorker(create, this) }
    }

    companion object {
        /**
         * create runs off the main thread, so it must not touch views.
         */
        private fun createFragmentOnWorker(create: () -> Fragment, handler: FragmentNavigationHandler) {
            val fragment = create()
            handler.mainHandler.post { deliverFragment(handler, fragment) }
        }

        private fun deliverFragment(handler: FragmentNavigationHandler, fragment: Fragment) {
            // The listener always runs on the main thread.
            handler.listener?.onResult(fragment)
            // quitSafely first finishes messages already due, so creations posted before this
            // still run.
            handler.workerHandler?.looper?.quitSafely()
            handler.workerHandler = null
        }
    }
}
