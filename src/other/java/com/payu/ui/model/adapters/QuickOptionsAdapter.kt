/*
 * Shows a list of payment modes as RecyclerView rows in two layouts: closed-loop wallet rows, and
 * generic quick-option rows for cards, UPI, net banking and SODEXO. Binding reads each PaymentMode
 * and the first entry of its optionDetail. From these it fills the texts and picks bank-down,
 * offer, normal or low-balance styling. It also asks SdkUiInitializer.apiLayer for icons, which
 * arrive later through listener objects that write into the row's icon view. Click handlers in the
 * inner ViewHolder read the mode at bindingAdapterPosition and pass it to the view model, open a
 * fragment or start a payment. The one shared field, selectedPosition, decides which row shows its
 * proceed button.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.a
import com.payu.ui.viewmodel.g

import java.util.ArrayList

/**
 * Item count, view types, bound content and click targets all read quickOptionList when they run,
 * so index i in the list is always adapter position i. The context is nullable: string lookups
 * through context?. then yield null text, and the row-level click handlers still run.
 */
class QuickOptionsAdapter(
    val context: Context?,
    val viewModel: g,
    var quickOptionList: ArrayList<PaymentMode>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means no row is selected. Only setSelection, resetSelection and the single-item
     * auto-select in onBindViewHolder change it. On the next bind, the row whose position matches
     * shows its proceed button.
     */
    private var selectedPosition = -1

    /**
     * viewType comes from getItemViewType. 0 builds a ClosedLoopWalletViewHolder, which gets the
     * context, view model and list. 1 builds the inner ViewHolder. Both layouts are inflated with
     * attachToRoot false, so RecyclerView attaches them itself. getItemViewType returns only 0 or
     * 1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.closed_loop_wallet_list_item, parent, false)
                ClosedLoopWalletViewHolder(view, context, viewModel, quickOptionList)
            }
            1 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.quick_option_list_item, parent, false)
                ViewHolder(view)
            }
            else -> ViewHolder(null)
        }
    }

    /**
     * An empty list gives zero rows, so neither bind path runs.
     */
    override fun getItemCount(): Int {
        return quickOptionList.size
    }

    /**
     * Only CLOSED_LOOP_WALLET maps to 0. Every other type maps to 1, and so does a null type,
     * because null never equals the enum constant.
     */
    override fun getItemViewType(position: Int): Int {
        return if (quickOptionList[position].type == PaymentType.CLOSED_LOOP_WALLET) 0 else 1
    }

    /**
     * Branches on holder.itemViewType rather than re-reading the mode type. Both values come from
     * getItemViewType, so they agree as long as the list has not changed since the holder was
     * made.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            val closedLoopWalletViewHolder = holder as ClosedLoopWalletViewHolder
            // Closed-loop wallet rows must carry a SodexoCardOption as the first optionDetail
            // entry, or this cast fails. A balance or amount string that does not parse becomes
            // null, which sends a fetched row to the tap-to-try-again label further down.
            val sodexoCardOption: SodexoCardOption =
                quickOptionList[position].optionDetail?.get(0) as SodexoCardOption
            val balance = sodexoCardOption.balance?.toDoubleOrNull()
            val paymentAmount =
                SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

            // A non-empty InternalConfig.logo is fetched as a bitmap, and the icon is set later by
            // logoImageListener. Otherwise the config's merchantLogo string is read as a drawable
            // resource id and set at once.
            if (!InternalConfig.logo.isNullOrEmpty()) {
                SdkUiInitializer.apiLayer?.getBitmapImageFormURL(
                    InternalConfig.logo,
                    logoImageListener(closedLoopWalletViewHolder)
                )
            } else {
                SdkUiInitializer.apiLayer?.config?.merchantLogo?.let {
                    context?.let { ctx ->
                        closedLoopWalletViewHolder.ivPaymentOptionIcon.setImageDrawable(ContextCompat.getDrawable(ctx, it.toInt()))
                    }
                }
            }
            // The wallet name is shown in every state, bank down included.
            closedLoopWalletViewHolder.tvWalletName.visibility = View.VISIBLE
            closedLoopWalletViewHolder.tvWalletName.text = quickOptionList[position].name
            if (!quickOptionList[position].isBankDown) {
                // -1: balance is still being fetched, 0: fetching the balance failed
                when (sodexoCardOption.fetchedStatus) {
                    -1 -> {
                        closedLoopWalletViewHolder.tvWalletBalance.visibility = View.VISIBLE
                        closedLoopWalletViewHolder.tvWalletBalance.text = context?.getString(R.string.payu_fetching_details)
                        closedLoopWalletViewHolder.tvWalletBalance.setTextColor(
                            ContextCompat.getColor(context!!, R.color.payu_color_7b7b7b)
                        )
                    }
                    0 -> {
                        closedLoopWalletViewHolder.tvWalletBalance.visibility = View.VISIBLE
                        closedLoopWalletViewHolder.tvWalletBalance.text =
                            context?.getString(R.string.payu_tap_to_try_again_clw)
                        closedLoopWalletViewHolder.tvWalletBalance.setTextColor(
                            ContextCompat.getColor(context!!, R.color.payu_color_7b7b7b)
                        )
                    }
                    else -> {
                        // Both values parsed. For example, balance 700 and amount 650 shows the
                        // balance and the plain proceed button. Balance 500 and amount 650 also
                        // shows the low-balance label and the error button, and renames the button
                        // to recharge_and_pay. The Double is appended to the label, so a balance
                        // of "500" is shown as 500.0.
                        if (balance != null && paymentAmount != null) {
                            if (balance >= paymentAmount) {
                                closedLoopWalletViewHolder.tvWalletBalance.visibility = View.VISIBLE
                                closedLoopWalletViewHolder.tvWalletBalance.text =
                                    context?.getString(R.string.payu_balance) + balance
                                closedLoopWalletViewHolder.btnClosedLoopWalletProceedToPay.visibility = View.VISIBLE
                            } else {
                                closedLoopWalletViewHolder.tvWalletBalance.visibility = View.VISIBLE
                                closedLoopWalletViewHolder.tvWalletBalance.text =
                                    context?.getString(R.string.payu_balance) + balance
                                closedLoopWalletViewHolder.tvLowBalance.visibility = View.VISIBLE
                                closedLoopWalletViewHolder.tvErrorButton.visibility = View.VISIBLE
                                closedLoopWalletViewHolder.btnClosedLoopWalletProceedToPay.visibility = View.VISIBLE
                                closedLoopWalletViewHolder.btnClosedLoopWalletProceedToPay.text =
                                    context?.getString(R.string.recharge_and_pay)
                            }
                        } else {
                            closedLoopWalletViewHolder.tvLowBalance.visibility = View.VISIBLE
                            closedLoopWalletViewHolder.tvLowBalance.text =
                                context?.getString(R.string.payu_tap_to_try_again_clw)
                        }
                    }
                }
            } else {
                // Bank down disables only the icon and the proceed button. The balance views are
                // not touched on this path.
                showBankDownViewForClosedLoopWallet(closedLoopWalletViewHolder)
            }
        } else if (holder.itemViewType == 1) {
            val viewHolder = holder as ViewHolder
            // This name is a default: the UPI and NB branches below replace it with the option's
            // bankName.
            viewHolder.tvPaymentOptionName.text = quickOptionList[position].name
            // Set again by showOfferView, showNormalView or showBankDownView for the types that
            // call them. The UPI branch never shows offer styling, even when the mode has an
            // offer.
            if (quickOptionList[position].isOfferAvailable) {
                viewHolder.tvOfferText.visibility = View.VISIBLE
            } else {
                viewHolder.tvOfferText.visibility = View.GONE
            }
            // A reused holder drops what another row showed: CVV area, verified badge, low
            // balance label and a type hidden while fetching.
            viewHolder.rlCvvQuickOption.visibility = View.GONE
            viewHolder.ivVerified.visibility = View.GONE
            viewHolder.tvLowBalance.visibility = View.GONE
            viewHolder.tvPaymentOptionType.visibility = View.VISIBLE
            // Only the first option is used. Its paymentType is overwritten with the mode's type,
            // and the later image check and single-item selection check rely on that copy.
            val firstOption = quickOptionList[position].optionDetail?.get(0)
            firstOption?.let {
                firstOption.paymentType = quickOptionList[position].type
            }
            when (quickOptionList[position].type) {
                // The bank name is checked against the literal string "null" as well as empty, so
                // either one gives only the card type name. For example, bankName "ABC" with card
                // type "CREDIT" shows "ABC CREDIT".
                PaymentType.CARD -> {
                    firstOption as CardOption
                    if (firstOption.bankName != "null" && firstOption.bankName.isNotEmpty()) {
                        viewHolder.tvPaymentOptionType.text =
                            "${firstOption.bankName} ${firstOption.cardBinInfo?.cardType?.typeName}"
                    } else {
                        viewHolder.tvPaymentOptionType.text =
                            firstOption.cardBinInfo?.cardType?.typeName

                    }
                    // Priority is bank down, then offer, then normal. Card and SODEXO rows check
                    // the mode's isBankDown, while UPI and NB check the first option's isBankDown.
                    if (quickOptionList[position].isBankDown) {
                        showBankDownView(viewHolder)
                    } else if (quickOptionList[position].isOfferAvailable) {
                        showOfferView(viewHolder)
                    } else {
                        showNormalView(viewHolder)
                    }
                    viewHolder.tvPaymentOptionDetail.text = firstOption.cardNumber
                    // The icon for card rows comes only from this request, because the
                    // default-image request below skips CARD. This request passes true, while the
                    // SODEXO and default requests pass false.
                    val imageParam = ImageParam(
                        firstOption,
                        true,
                        R.drawable.payu_cards_placeholder
                    )
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        imageParam,
                        cardImageListener(viewHolder)
                    )
                    // The only branch that shows the CVV area, after the reset above hid it for
                    // every row.
                    viewHolder.rlCvvQuickOption.visibility = View.VISIBLE
                }
                // The bank-down check runs before the cast, so a null option reaches the cast and
                // fails there rather than in the check.
                PaymentType.UPI -> {
                    if (firstOption?.isBankDown == true) {
                        showBankDownView(viewHolder)
                    } else {
                        showNormalView(viewHolder)
                    }
                    val option = firstOption as UPIOption
                    viewHolder.tvPaymentOptionDetail.text = option.vpa
                    viewHolder.tvPaymentOptionName.text = option.bankName
                    viewHolder.ivVerified.visibility = View.VISIBLE
                }
                // The type label and detail line are fixed strings. The option's bankName becomes
                // the row title, and a null option leaves the title empty.
                PaymentType.NB -> {
                    viewHolder.tvPaymentOptionType.text = context?.getString(R.string.payu_netbanking)
                    if (firstOption?.isBankDown == true) {
                        showBankDownView(viewHolder)
                    } else if (quickOptionList[position].isOfferAvailable) {
                        showOfferView(viewHolder)
                    } else {
                        showNormalView(viewHolder)
                    }
                    viewHolder.tvPaymentOptionDetail.text =
                        context?.getString(R.string.pay_using_nb_text)
                    viewHolder.tvPaymentOptionName.text = firstOption?.bankName
                }
                // A bank-down SODEXO row skips all balance and fetch texts. The offer and normal
                // views only re-enable the row. The fetch status then picks the texts.
                PaymentType.SODEXO -> {
                    firstOption as SodexoCardOption
                    viewHolder.tvPaymentOptionName.text = quickOptionList[position].name
                    if (!quickOptionList[position].isBankDown) {
                        if (quickOptionList[position].isOfferAvailable) showOfferView(viewHolder) else showNormalView(viewHolder)
                        when (firstOption.fetchedStatus) {
                            -1 -> {
                                viewHolder.tvPaymentOptionDetail.text =
                                    context?.getString(R.string.payu_fetching_details)
                            }
                            // Paints the type and detail lines red and shows
                            // payu_tap_to_try_again. showFetchingTextForSodexo looks for exactly
                            // this text before it retries.
                            0 -> {
                                viewHolder.tvPaymentOptionType.setTextColor(
                                    ContextCompat.getColor(
                                        context!!,
                                        R.color.payu_color_de350b
                                    )
                                )
                                viewHolder.tvPaymentOptionDetail.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.payu_color_de350b
                                    )
                                )
                                viewHolder.tvPaymentOptionDetail.text =
                                    context.getString(R.string.payu_tap_to_try_again)
                            }
                            else -> {
                                // Rows with a blank card number keep whatever type and detail text
                                // they already had. drop(8) removes the first eight characters, so
                                // a 16-character number shows its last eight.
                                if (firstOption.cardNumber.isNotBlank()) {
                                    viewHolder.tvPaymentOptionType.text =
                                        firstOption.cardNumber.drop(8)
                                    viewHolder.tvPaymentOptionDetail.text =
                                        context?.getString(R.string.payu_balance) + firstOption.balance
                                    val paymentAmount =
                                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                                    val balance = firstOption.balance?.toDoubleOrNull()
                                    // A strictly lower balance greys the row but leaves it
                                    // clickable. For example, balance 99.5 against amount 100
                                    // shows low balance, while 100 against 100 does not.
                                    if (paymentAmount != null && balance != null && balance < paymentAmount)
                                        lowBalanceView(viewHolder)
                                }
                            }
                        }
                    } else {
                        showBankDownView(viewHolder)
                    }
                    val imageParam = ImageParam(
                        firstOption,
                        false,
                        R.drawable.payu_cards_placeholder
                    )
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        imageParam,
                        sodexoImageListener(viewHolder)
                    )
                }
                else -> {}
            }
            // firstOption.paymentType was copied from the mode above, so every non-card row, SODEXO
            // included, also requests a default image into the same icon view. A null option still
            // takes this path, because null never equals CARD.
            if (firstOption?.paymentType != PaymentType.CARD) {
                // The fallback drawable is chosen by the mode's type through
                // Utils.getDefaultDrawable.
                val imageParam = ImageParam(
                    firstOption,
                    false,
                    Utils.getDefaultDrawable(quickOptionList[position].type)
                )
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    imageParam,
                    defaultImageListener(viewHolder)
                )
            }
            // The selected row shows its proceed button. A one-row list selects itself during
            // binding unless its option is SODEXO, and a null option counts as not SODEXO. No
            // notify is needed here, because this holder is the one being bound.
            if (selectedPosition == position) {
                handleItemSelection(viewHolder)
            } else if (quickOptionList.size == 1 && firstOption?.paymentType != PaymentType.SODEXO) {
                selectedPosition = position
                handleItemSelection(viewHolder)
            } else {
                handleNoSelection(viewHolder)
            }
        }
    }

    /**
     * An inner class, so it reads the adapter's list, context and view model. Its views are looked
     * up once, when the holder is created. The view must be non-null, which only the two inflated
     * layouts provide.
     */
    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!), OnValidateOfferListener {
        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)
        val tvPaymentOptionType: TextView = itemView.findViewById(R.id.tvPaymentOptionType)

        val tvPaymentOptionDetail: TextView = itemView.findViewById(R.id.tvPaymentOptionDetail)
        val rlQuickOptions: RelativeLayout = itemView.findViewById(R.id.rlQuickOptions)

        val tvOfferText: TextView = itemView.findViewById(R.id.tvOfferText)
        val tvLowBalance: TextView = itemView.findViewById(R.id.tvLowBalance)
        val tvBankDown: TextView = itemView.findViewById(R.id.tvBankDown)
        val ivVerified: ImageView = itemView.findViewById(R.id.ivVerified)
        val btnProceedToPay: Button = itemView.findViewById(R.id.btnProceedToPay)
        val rlCvvQuickOption: RelativeLayout = itemView.findViewById(R.id.rl_cvv_quick_pay)

        /**
         * The listeners are set once per holder and look up the row with bindingAdapterPosition
         * when clicked. A recycled holder therefore acts on the row it currently shows, not the
         * one it was created for.
         */
        init {
            rlQuickOptions.setOnClickListener {
                val paymentMode: PaymentMode =
                    quickOptionList[bindingAdapterPosition]
                val type = paymentMode.type
                // Global-vault modes only toggle the proceed button. SODEXO passes the mode to
                // viewModel.c only when fetchedStatus is 1 and the amount fits the balance, for
                // example amount 200 with balance 250 but not amount 300.
                if (paymentMode.isGlobalVaultPaymentMode) {
                    setSelection(bindingAdapterPosition)
                } else if (type == PaymentType.SODEXO) {
                    val sodexoCardOption: SodexoCardOption =
                        paymentMode.optionDetail?.get(0) as SodexoCardOption
                    if (sodexoCardOption.fetchedStatus == 1) {
                        val paymentAmount =
                            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                        val balance = sodexoCardOption.balance?.toDoubleOrNull()
                        if (paymentAmount != null && balance != null && paymentAmount <= balance) {
                            viewModel.c(paymentMode)
                        }
                    }
                    // Runs after the balance check on every SODEXO tap. It does nothing unless the
                    // detail line shows the try-again text.
                    showFetchingTextForSodexo(
                        tvPaymentOptionType,
                        tvPaymentOptionDetail,
                        bindingAdapterPosition
                    )
                } else {
                    // Any other mode type is passed straight to viewModel.c.
                    viewModel.c(paymentMode)
                }
            }
            // A tap on the detail line retries a failed SODEXO fetch through the same text check,
            // without the balance logic of the row click.
            tvPaymentOptionDetail.setOnClickListener {
                showFetchingTextForSodexo(
                    tvPaymentOptionType,
                    tvPaymentOptionDetail,
                    bindingAdapterPosition
                )
            }
            // Without a network connection, only the error is shown. Otherwise global-vault rows
            // log the click, but only when their type has a CTA name. A card goes to the fragment
            // route or to viewModel.a, and any other type with an option goes to makePayment.
            btnProceedToPay.setOnClickListener {
                if (ViewUtils.isInternetAvailable(context)) {
                    val paymentOption: PaymentOption? =
                        quickOptionList[bindingAdapterPosition].optionDetail?.get(0)

                    if (quickOptionList[bindingAdapterPosition].isGlobalVaultPaymentMode) {
                        quickOptionList[bindingAdapterPosition].type?.let {
                            AnalyticsUtils.getCTANameValueForPaymentType(it)?.let { ctaName ->
                                AnalyticsUtils.logGVProceedToPayClicked(
                                    context,
                                    ctaName,
                                    bindingAdapterPosition
                                )
                            }
                        }
                    }
                    if (quickOptionList[bindingAdapterPosition].type == PaymentType.CARD) {
                        // The card's first option must be a SavedCardOption with non-null
                        // isTokenTxn. Token cards open an instance of a, with the option and the
                        // initiated_from marker passed in a Bundle through viewModel.i.n.
                        if ((paymentOption as SavedCardOption).isTokenTxn!!) {
                            val fragmentModel = FragmentModel()
                            val cardPaymentFragment = a()
                            val bundle = Bundle()
                            bundle.putSerializable("initiated_from", "GlobalVault")
                            bundle.putParcelable("paymentOption", paymentOption)
                            cardPaymentFragment.arguments = bundle
                            fragmentModel.fragment = cardPaymentFragment
                            viewModel.i.n(fragmentModel)
                        } else {
                            viewModel.a(
                                quickOptionList[bindingAdapterPosition].type!!,
                                quickOptionList[bindingAdapterPosition].optionDetail?.get(0)
                            )
                        }
                    } else if (paymentOption != null) {
                        makePayment(paymentOption)
                    }
                } else {
                    ViewUtils.showNetworkError(context)
                }
            }
            // The button's background and text colours come from the config, with the given colour
            // resources passed as fallbacks. With a null context, the layout's colours stay.
            context?.let {
                ViewUtils.updateBackgroundColor(
                    it,
                    btnProceedToPay,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            }
            context?.let {
                ViewUtils.updateTextColor(
                    it,
                    btnProceedToPay,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            }
        }

        /**
         * Offer validation results are ignored.
         */
        override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        }

        /**
         * Builds the payment model from the option alone (null second argument) and a toolbar that
         * reflects the option's additional charge. Both are passed to updatePaymentState.
         */
        internal fun makePayment(paymentOption: PaymentOption) {
            SdkUiInitializer.apiLayer?.updatePaymentState(
                Utils.getPaymentModel(paymentOption, null)!!,
                ViewUtils.getToolbar(
                    context,
                    paymentOption.additionalCharge
                )
            )
        }
    }

    /**
     * Tapping a new row clears the old one and selects the new one. For example, with row 1
     * selected, a tap on row 3 notifies 1 and then 3. Tapping the selected row again clears it to
     * -1 and notifies only that row.
     */
    private fun setSelection(position: Int) {
        if (selectedPosition != position) {
            resetSelection()
            selectedPosition = position
            notifyItemChanged(selectedPosition)
        } else {
            resetSelection()
        }
    }

    /**
     * The previous row is notified so that its rebind hides the proceed button through
     * handleNoSelection.
     */
    private fun resetSelection() {
        val previousItem = selectedPosition
        selectedPosition = -1
        notifyItemChanged(previousItem)
    }

    /**
     * Each quick-option bind ends in this method or in handleNoSelection, so a reused holder never
     * keeps another row's button state.
     */
    private fun handleItemSelection(viewHolder: ViewHolder) {
        viewHolder.btnProceedToPay.visibility = View.VISIBLE
    }

    private fun handleNoSelection(viewHolder: ViewHolder) {
        viewHolder.btnProceedToPay.visibility = View.GONE
    }

    /**
     * Differs from showOfferView only in hiding the offer text. Both clear the bank-down label and
     * re-enable the row click.
     */
    private fun showNormalView(viewHolder: ViewHolder) {
        viewHolder.tvBankDown.visibility = View.GONE
        viewHolder.tvOfferText.visibility = View.GONE
        viewHolder.rlQuickOptions.isEnabled = true
        viewHolder.apply {
            ivPaymentOptionIcon.let { ViewUtils.enableView(it) }
            tvPaymentOptionName.let { ViewUtils.enableView(it) }
            tvPaymentOptionType.let { ViewUtils.enableView(it) }
            tvPaymentOptionDetail.let { ViewUtils.enableView(it) }
        }
    }

    /**
     * Greys the views but leaves tvBankDown and the row's enabled state alone. The row stays
     * tappable, and the SODEXO click handler itself blocks payment when the balance is short.
     */
    private fun lowBalanceView(viewHolder: ViewHolder) {
        viewHolder.tvLowBalance.visibility = View.VISIBLE
        viewHolder.apply {
            ivPaymentOptionIcon.let { ViewUtils.disableView(it) }
            tvPaymentOptionName.let { ViewUtils.disableView(it) }
            tvPaymentOptionType.let { ViewUtils.disableView(it) }
            tvPaymentOptionDetail.let { ViewUtils.disableView(it) }
        }
    }

    private fun showOfferView(viewHolder: ViewHolder) {
        viewHolder.tvBankDown.visibility = View.GONE
        viewHolder.tvOfferText.visibility = View.VISIBLE
        viewHolder.rlQuickOptions.isEnabled = true
        viewHolder.apply {
            ivPaymentOptionIcon.let { ViewUtils.enableView(it) }
            tvPaymentOptionName.let { ViewUtils.enableView(it) }
            tvPaymentOptionType.let { ViewUtils.enableView(it) }
            tvPaymentOptionDetail.let { ViewUtils.enableView(it) }
        }
    }

    /**
     * The only helper that disables the row click, so a bank-down row ignores taps on its body.
     */
    private fun showBankDownView(viewHolder: ViewHolder) {
        viewHolder.apply {
            tvBankDown.visibility = View.VISIBLE
            tvOfferText.visibility = View.GONE
            rlQuickOptions.isEnabled = false
            ivPaymentOptionIcon.let { ViewUtils.disableView(it) }
            tvPaymentOptionName.let { ViewUtils.disableView(it) }
            tvPaymentOptionType.let { ViewUtils.disableView(it) }
            tvPaymentOptionDetail.let { ViewUtils.disableView(it) }
        }
    }

    /**
     * Disables only the icon and the proceed button. The wallet name and balance texts stay as
     * bound.
     */
    private fun showBankDownViewForClosedLoopWallet(closedLoopWalletViewHolder: ClosedLoopWalletViewHolder) {
        with(closedLoopWalletViewHolder) {
            ViewUtils.disableView(closedLoopWalletViewHolder.ivPaymentOptionIcon)
            ViewUtils.disableView(btnClosedLoopWalletProceedToPay)
        }
    }

    /**
     * Reads the fetch state from the displayed text. Only a row showing payu_tap_to_try_again
     * passes its mode to viewModel.c again. It then switches to grey fetching text and hides the
     * type line with INVISIBLE, which keeps its space. The next bind makes the type line visible
     * again.
     */
    fun showFetchingTextForSodexo(
        tvPaymentOptionType: TextView,
        tvPaymentOptionDetail: TextView,
        position: Int
    ) {
        if (tvPaymentOptionDetail.text == context?.getString(R.string.payu_tap_to_try_again)) {
            viewModel.c(quickOptionList[position])
            context?.let {
                tvPaymentOptionDetail.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.payu_color_7b7b7b
                    )
                )
                tvPaymentOptionType.visibility = View.INVISIBLE
                tvPaymentOptionDetail.text = it.getString(R.string.payu_fetching_details)
            }
        }
    }

    /**
     * Keeps the holder it was given at bind time, and puts the fetched image into that holder's
     * icon view whenever the callback arrives.
     */
    private fun cardImageListener(viewHolder: ViewHolder): OnFetchImageListener {
        return object : OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                viewHolder.ivPaymentOptionIcon.setImageDrawable(result.image)
            }
        }
    }

    /**
     * Used only when InternalConfig.logo is set; otherwise the logo comes from a resource id and
     * no callback is involved.
     */
    private fun logoImageListener(closedLoopWalletViewHolder: ClosedLoopWalletViewHolder): OnFetchImageListener {
        return object : OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                closedLoopWalletViewHolder.ivPaymentOptionIcon.setImageDrawable(result.image)
            }
        }
    }

    /**
     * SODEXO rows also make the default-image request, and both listeners write into the same
     * ImageView. The callback that arrives last decides the icon.
     */
    private fun sodexoImageListener(viewHolder: ViewHolder): OnFetchImageListener {
        return object : OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                viewHolder.ivPaymentOptionIcon.setImageDrawable(result.image)
            }
        }
    }

    /**
     * Serves every non-card quick-option row with the type's default drawable as its placeholder.
     */
    private fun defaultImageListener(viewHolder: ViewHolder): OnFetchImageListener {
        return object : OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                viewHolder.ivPaymentOptionIcon.setImageDrawable(result.image)
            }
        }
    }
}
