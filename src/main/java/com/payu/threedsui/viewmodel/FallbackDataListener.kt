/*
 * Forwards generated fallback post data to the view model and clears loading, using postValue so
 * any thread may call it.
 */
package com.payu.threedsui.viewmodel

import com.payu.threedsbase.interfaces.listeners.FallbackPostDataListener

internal class FallbackDataListener(val viewModel: ThreeDsViewModel) : FallbackPostDataListener {

    override fun onFallbackPostDataGenerated(fallbackPostData: String) {
        viewModel.loading.postValue(false)
        viewModel.fallbackPostData.postValue(fallbackPostData)
    }
}
