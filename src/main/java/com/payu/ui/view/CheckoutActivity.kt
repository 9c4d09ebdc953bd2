package com.payu.ui.view

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.view.customViews.BackPressHandler
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Hosts the checkout screens: NetBankingFragment for the options in the intent's extras (they are
 * its arguments), then each screen PaymentViewModel asks for. Back goes to the api layer through
 * BackPressHandler. SdkUiInitializer.apiLayer must be set before it starts.
 */
class CheckoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this)[PaymentViewModel::class.java].fragmentModel.observe(this) { event ->
            event.contentIfNotHandled?.let { model -> model.fragment?.let { show(it, model.tag) } }
        }
        if (savedInstanceState == null) show(NetBankingFragment().also { it.arguments = intent.extras }, null)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val model = FragmentModel().also { it.fragment = currentScreen() }
                BackPressHandler(model).onBackPressed()
            }
        })
    }

    fun currentScreen(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)

    private fun show(fragment: Fragment, backStackName: String?) {
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment)
        // A screen that hands over before it was ever shown (UPI collect with no UPI app) is not
        // come back to.
        if (currentScreen()?.isResumed == true) transaction.addToBackStack(backStackName)
        transaction.commit()
    }
}
