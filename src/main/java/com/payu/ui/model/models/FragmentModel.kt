package com.payu.ui.model.models

import androidx.fragment.app.Fragment

/** A screen to show, under its tag. */
class FragmentModel {
    /**
     * Both may be null. A null fragment is not shown, and the tag becomes the back-stack name.
     */
    var fragment: Fragment? = null
    var tag: String? = null
}
