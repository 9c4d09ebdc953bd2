/*
 * Turns OkHttp callbacks into NetworkResponseListener calls, always delivered on the main looper.
 * Transport failures, including a body read that fails, become error code 1. A 504 is reported as
 * a gateway timeout and any other 5xx as 500. Otherwise only a 200 whose body parses as a JSON
 * object, as judged by NetworkClient.isJsonResponse, is delivered as success. Every outcome
 * reports the milliseconds elapsed since startTime.
 */
package com.payu.threeDS2.network

import android.os.Handler
import android.os.Looper
import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * startTime is the wall-clock time NetworkClient.execute captured before enqueueing, so the
 * reported durations include queueing and connect time.
 */
class CallbackDispatcher(val payUAsyncTaskResponse: NetworkResponseListener, val startTime:Long, val networkClient: NetworkClient): Callback {
    override fun onFailure(call: Call, e: IOException) {
        // OkHttp calls this on its worker thread, so delivery is posted to the main looper and
        // listeners may touch UI state.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            deliverFailure(payUAsyncTaskResponse,startTime)
        }
    }

    override fun onResponse(call: Call, response: Response) {

        // Read on the OkHttp thread before posting; the body can be consumed only once. A read
        // that fails midway is a transport failure.
        val responseBody = try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            deliverResponse(response,payUAsyncTaskResponse,startTime, networkClient, responseBody)
        }
    }

    companion object {
        private fun deliverResponse(response: Response,payUAsyncTaskResponse: NetworkResponseListener,startTime:Long, networkClient: NetworkClient, responseBody:String?) {

            // Example: 503 falls to the second branch and reports 500; 404 reaches else, fails the
            // 200 check and also reports 500.
            when (response.code) {
                504 -> {
                    payUAsyncTaskResponse.onError(
                        504,
                        "Gateway timeout.",System.currentTimeMillis() - startTime
                    )
                }

                in 500..Int.MAX_VALUE -> {
                    payUAsyncTaskResponse.onError(
                        500,
                        "Something went wrong, please try again",System.currentTimeMillis() - startTime
                    )
                }

                else -> {
                    // Both conditions are needed, so a 201 with a JSON body, or a 200 with an HTML
                    // body, is reported as error 500.
                    if (networkClient.isJsonResponse(responseBody) && response.code == 200) {
                        payUAsyncTaskResponse.onResponse(responseBody.orEmpty(),System.currentTimeMillis() - startTime)
                    } else {
                        payUAsyncTaskResponse.onError(
                            500,
                            "Something went wrong, please try again",System.currentTimeMillis() - startTime
                        )
                    }
                }
            }
        }

        /**
         * The IOException itself is not passed on, so callers see only code 1 and a generic
         * message.
         */
        private fun deliverFailure(payUAsyncTaskResponse: NetworkResponseListener,startTime: Long) {
            payUAsyncTaskResponse.onError(
                1,
                "Something went wrong, please try again",System.currentTimeMillis() - startTime
            )
        }
    }

}
