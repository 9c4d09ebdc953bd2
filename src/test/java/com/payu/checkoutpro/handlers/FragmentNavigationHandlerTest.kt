/*
 * Robolectric test that FragmentNavigationHandler.postFragment runs the fragment-creating lambda
 * off the main thread and hands the result to the ResultListener on the main looper's thread. Each
 * delivery records the fragment together with the thread that received it. The loop waits for each
 * delivery before moving on, so the second round checks that the handler still works after a first
 * delivery.
 */
package com.payu.checkoutpro.handlers

import android.os.Looper
import androidx.fragment.app.Fragment
import com.payu.checkoutpro.listeners.ResultListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentNavigationHandlerTest {

    @Test
    fun eachFragmentIsCreatedOnAWorkerAndDeliveredOnTheMainThread() {
        val main = Looper.getMainLooper().thread
        val delivered = ArrayList<Pair<Fragment, Thread>>()
        val handler = FragmentNavigationHandler(object : ResultListener<Fragment> {
            override fun onResult(result: Fragment) {
                delivered.add(result to Thread.currentThread())
            }
        })
        // The second post comes after the first delivery has quit the worker's looper.
        for (n in 1..2) {
            var creator: Thread? = null
            val fragment = Fragment()
            // The lambda records which thread built the fragment before returning it.
            handler.postFragment { creator = Thread.currentThread(); fragment }
            val deadline = System.currentTimeMillis() + 5000
            // Polls for up to five seconds, idling the main looper so the delivery posted to it
            // can run.
            while (delivered.size < n && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // The n-th delivery must be this very fragment, received on the main thread.
            assertEquals(fragment to main, delivered.getOrNull(n - 1))
            assertNotEquals(main, creator)
        }
    }
}
