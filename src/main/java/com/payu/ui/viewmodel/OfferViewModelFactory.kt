/*
 * Inherits ViewModelFactory unchanged, building view models whose constructor takes (Application,
 * Map).
 */
package com.payu.ui.viewmodel

import android.app.Application

class OfferViewModelFactory(application: Application, params: Map<String, Any?>) :
    ViewModelFactory(application, params)
