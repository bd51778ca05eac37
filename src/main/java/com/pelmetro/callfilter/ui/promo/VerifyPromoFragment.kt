/*
 * Shows a promo code from the navigation arguments and lets the user confirm a subscription
 * through a billing helper. onActivityCreated builds the IabHelper with the listener below,
 * onStart connects it and onStop disposes it, so billing calls depend on that order. Tapping
 * btnExchange hands a loading dialog to the helper for an asynchronous history check. A VALID
 * answer shows a toast and restarts the app after 350 ms; any other answer starts the monthly
 * purchase flow, whose callback re-checks active purchases before doing the same.
 */
package com.pelmetro.callfilter.ui.promo

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.PromoActivity
import app.binding.VertifyPromoFragmentBinding
import app.promo.CopyPromoViewModel
import app.promo.VerifyPromoFragmentArgs
import app.compat.AppUtils
import app.compat.ToastUtil
import app.billing.BillingListener
import app.billing.IabHelper
import app.billing.PurchaseState

class VerifyPromoFragment : Fragment(R.layout.vertify_promo_fragment) {
    private val viewModel by viewModels<CopyPromoViewModel>()
    private val args by navArgs<VerifyPromoFragmentArgs>()

    /**
     * Of these callbacks, only the subscription-history result is acted on; the other overrides
     * are empty.
     */
    private val iabListener = object : BillingListener {

        override fun onSubscribeHistoryVerified(state: PurchaseState) {
            // A null activity means the fragment is detached, so there is no context for the toast
            // or the restart.
            if (activity == null) return
            if (state === PurchaseState.VALID) {
                ToastUtil.showToast(context, R.string.message_verify_success, 0)
                AppUtils.restartAppDelayed(context, 350)
            } else {
                // Not verified yet: start the monthly subscription flow
                queryMonthlyPurchase()
            }
        }

        override fun onAlreadyPurchased(state: PurchaseState) {}
        override fun onPurchaseInvalid(productId: String) {}
        override fun onPurchaseValid(productId: String, purchaseId: String, date: Long) {}
        override fun onAllPurchaseStateVerified(subscribeState: PurchaseState, legacyPurchaseState: PurchaseState) {}
    }

    private var _binding: VertifyPromoFragmentBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned only when an activity exists in onActivityCreated; onStart, onStop and the click
     * handlers assume it is already set.
     */
    private lateinit var mIabHelper: IabHelper

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            mIabHelper = IabHelper(it, iabListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = VertifyPromoFragmentBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start because onStop disposes the helper.
        mIabHelper.ensureConnected()
    }

    override fun onStop() {
        super.onStop()
        mIabHelper.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            btnExchange.setOnClickListener { showLoadingDialog(it) }
            btnCopy.setOnClickListener { onRestoreClick(it) }
            tvCopy.setOnClickListener { onCheckClick(it) }
            // Each promoData value rewrites the code and headline text through bindPromoData.
            viewModel.promoData.observe(viewLifecycleOwner) { data ->
                bindPromoData(data)
            }
        }
        // The navigation arguments go to the view model, which is the source of the promoData
        // observed above.
        viewModel.loadArguments(args)
    }

    private fun onCheckClick(view: View) {
        viewModel.copyPromoCode(view)
    }

    /**
     * Declared as a binding extension so it can be called inside binding.apply without a receiver.
     */
    private fun VertifyPromoFragmentBinding.bindPromoData(data: PromoActivity.PromoData) {
        tvCode.text = data.promoCode
        tvHead.text = data.message
    }

    private fun queryMonthlyPurchase() {
        activity?.let {
            val skuId = "cd_monthly_2021"
            // onPurchaseVerified is passed as the callback for the end of the purchase flow.
            mIabHelper.launchPurchaseFlow(it, skuId, this::onPurchaseVerified)
        }
    }

    /**
     * skuId is ignored; success is decided only by a fresh query of active purchases returning
     * VALID, and any other result does nothing.
     */
    private fun onPurchaseVerified(skuId: String) {
        if (mIabHelper.queryActivePurchases() === PurchaseState.VALID) {
            if (activity != null) {
                ToastUtil.showToast(context, R.string.message_verify_success, 0)
                AppUtils.restartAppDelayed(activity, 350)
            }
        }
    }

    private fun showLoadingDialog(view: View) {
        activity?.let {
            // The dialog uses the loading layout and is passed to the helper together with the
            // history check.
            Dialog(it, R.style.dialog_no_title_style).apply {
                setContentView(R.layout.dialog_loading_layout)
                mIabHelper.asyncVerifySubscribeHistory(this)
            }
        }
    }

    private fun onRestoreClick(view: View) {
        viewModel.copyPromoCode(view)
    }

    companion object
}
