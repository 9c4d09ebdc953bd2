package com.payu.ui.view

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.ui.R
import com.payu.ui.model.adapters.SkuDetailsAdapter
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.BackPressHandler
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Hosts the checkout screens: NetBankingFragment for the options in the intent's extras (they are
 * its arguments), then each screen PaymentViewModel asks for. Back goes to the api layer through
 * BackPressHandler. The action bar shows the payable amount, and a sheet the applied offer's SKU
 * entries when a screen asks for them. SdkUiInitializer.apiLayer must be set before it starts.
 */
class CheckoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paymentViewModel = ViewModelProvider(this)[PaymentViewModel::class.java]
        // Only content not yet handled is shown, so a replayed event does not show the screen
        // again.
        paymentViewModel.fragmentModel.observe(this) { event ->
            event.contentIfNotHandled?.let { model -> model.fragment?.let { show(it, model.tag) } }
        }
        // WalletFragment talks to the CheckoutViewModel, the option lists to the PaymentViewModel.
        for (viewModel in listOf(paymentViewModel, ViewModelProvider(this)[CheckoutViewModel::class.java])) {
            // A null amount clears the subtitle. Both view models write the same subtitle, and the
            // latest value wins.
            viewModel.payableAmount.observe(this) { amount ->
                supportActionBar?.subtitle = amount?.let { Utils.getFormattedAmount(it, this) }
            }
            // False is ignored; it does not close an open sheet.
            viewModel.showOfferDetails.observe(this) { if (it) showSkuDetails() }
        }
        // Only on first creation. After recreation, the fragment manager restores the shown
        // screen.
        if (savedInstanceState == null) show(NetBankingFragment().also { it.arguments = intent.extras }, null)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // This callback is always enabled, so back always goes through BackPressHandler
                // with the screen now shown.
                val model = FragmentModel().also { it.fragment = currentScreen() }
                BackPressHandler(model).onBackPressed()
            }
        })
    }

    /**
     * Screens sit directly in android.R.id.content.
     */
    fun currentScreen(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)

    private fun showSkuDetails() {
        // No sheet without a selected offer and its offer map. The values are copied into a list
        // for the adapter.
        val offers = ArrayList(InternalConfig.selectedOfferInfo?.offerMap?.values ?: return)
        val sheet = RoundedCornerBottomSheet.newInstance(R.layout.sku_details_bottom_sheet)
        sheet.setListener(object : RoundedCornerBottomSheet.OnBottomSheetListener {
            override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
                view.findViewById<RecyclerView>(R.id.rvSkuDetails).apply {
                    layoutManager = LinearLayoutManager(this@CheckoutActivity)
                    adapter = SkuDetailsAdapter(this@CheckoutActivity, offers)
                }
            }

            override fun bottomSheetAttach() {
            }

            override fun bottomSheetDetach() {
            }

            override fun handleBottomSheetClose() {
            }
        })
        // Shown on the activity's manager, so it outlives a screen change underneath it.
        sheet.show(supportFragmentManager, "SkuDetails")
    }

    private fun show(fragment: Fragment, backStackName: String?) {
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment)
        // A screen that hands over before it was ever shown (UPI collect with no UPI app) is not
        // come back to.
        if (currentScreen()?.isResumed == true) transaction.addToBackStack(backStackName)
        // The new screen appears after this returns, not at once.
        transaction.commit()
    }
}
