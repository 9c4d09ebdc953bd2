package com.payu.threedsui

import com.payu.threedsbase.data.BaseApiLayer

/**
 * Set by the merchant before the 3DS screen starts: the API layer to drive and where results go.
 */
object SdkUiInitializer {
    /**
     * ThreeDsStartActivity reads it with !!, so set it before starting that screen.
     */
    var apiLayer: BaseApiLayer? = null
    var callback: PayU3DS2UiCallback? = null
}
