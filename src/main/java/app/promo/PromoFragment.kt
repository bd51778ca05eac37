/*
 * Shows a promo screen whose text, code and image come from PromoViewModel through data binding
 * and LiveData, and runs a subscription check through IabHelper. onViewCreated parses the activity
 * intent into the view model, builds the helper with iabListener, and observes imageData, which is
 * loaded with Glide, and loading. A true loading value starts a subscribe-history verification; a
 * VALID result shows a toast and restarts the app, and any other result launches a purchase flow
 * whose completion rechecks active purchases. The helper is connected in onStart and disposed in
 * onStop.
 */
package app.promo

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ads.AdConfig
import app.ads.AdUnit
import base.BaseFragment
import app.binding.PromoFragmentBinding
import app.compat.AppUtils
import app.compat.ToastUtil
import com.pelmetro.callfilter.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import app.billing.IabHelper
import app.billing.BillingListener
import app.billing.PurchaseState

class PromoFragment : BaseFragment(R.layout.promo_fragment), CoroutineScope {

    /**
     * Assigned in onCreateView, so reading binding before then throws.
     */
    private lateinit var viewDataBinding: PromoFragmentBinding

    private lateinit var viewModel: PromoViewModel

    /**
     * Assigned only in onViewCreated, and only when an activity is attached. onStart, onStop and
     * the purchase paths all read it, so they depend on that step having run.
     */
    private lateinit var mIabHelper: IabHelper

    /**
     * Combined with the Main dispatcher in coroutineContext, so coroutines launched from this
     * scope run on the UI thread under this job.
     */
    private val job = Job()

    val binding: PromoFragmentBinding
        get() = viewDataBinding

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val iabListener: BillingListener = object : BillingListener {
        override fun onAllPurchaseStateVerified(subscribeState: PurchaseState, legacyPurchaseState: PurchaseState) {
        }

        override fun onPurchaseInvalid(productId: String) {
        }

        override fun onAlreadyPurchased(state: PurchaseState) {
        }

        override fun onPurchaseValid(productId: String, purchaseId: String, orderId: Long) {
        }

        // Returns early when detached, because the toast and restart need a context. Only VALID
        // leads to the toast and restart after 350; every other state starts a new purchase flow.
        override fun onSubscribeHistoryVerified(state: PurchaseState) {
            if (activity == null) return
            if (state == PurchaseState.VALID) {
                ToastUtil.showToast(context, R.string.message_verify_success, 0)
                AppUtils.restartAppDelayed(context, 350)
            } else {
                launchPurchase()
            }
        }
    }

    /**
     * Asks the helper for active purchases instead of using the callback's productId. Only VALID
     * produces the toast and restart; any other state leaves the screen as it is.
     */
    private fun onPurchaseComplete(productId: String) {
        val state = mIabHelper.queryActivePurchases()
        val activity = this.activity ?: return

        if (state == PurchaseState.VALID) {
            ToastUtil.showToast(context, R.string.message_verify_success, 0)
            AppUtils.restartAppDelayed(activity, 350)
        }
    }

    private fun launchPurchase() {
        val activity = this.activity

        if (activity != null) {
            // The flow's callback receives a product id string and routes it to
            // onPurchaseComplete. Nothing is launched while detached.
            mIabHelper.launchPurchaseFlow(activity, "cd_monthly_2021") {
                this.onPurchaseComplete(it)
            }
        }
    }

    private fun loadPromoImage(imageData: PromoViewModel.ImageData) {
        val imageView = requireView().findViewById<ImageView>(R.id.iv_promo)

        // The same resource is used for placeholder and error, so a null or failing URL shows the
        // gift drawable that populate chose.
        Glide.with(context)
                .load(imageData.imageUrl)
                .placeholder(imageData.defaultImageResourceId)
                .error(imageData.defaultImageResourceId)
                .dontAnimate()
                .into(imageView)
    }

    /**
     * Only true acts; false or null is ignored. The dialog is only built here and passed to the
     * helper; this method neither shows nor dismisses it.
     */
    private fun showLoadingDialog(show: Boolean?) {
        if (show == true) {
            val activity = this.activity ?: return
            val dialog = Dialog(activity, R.style.dialog_no_title_style)
            dialog.setContentView(R.layout.dialog_loading_layout)
            mIabHelper.asyncVerifySubscribeHistory(dialog)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.promo_fragment_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment, so the same view model survives configuration changes.
        viewModel = ViewModelProvider(this).get(PromoViewModel::class.java)
        viewDataBinding = PromoFragmentBinding.inflate(inflater, container, false)
                .apply {
                    setViewModel(this@PromoFragment.viewModel)
                }

        // Without this, onCreateOptionsMenu is not called and the close item never appears.
        setHasOptionsMenu(true)
        return viewDataBinding.root
    }

    /**
     * The close item finishes the host activity. It returns true even when detached, so the item
     * still counts as handled; other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_close) {
            val activity = this.activity ?: return true
            activity.finish()
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        mIabHelper.ensureConnected()
    }

    override fun onStop() {
        super.onStop()
        mIabHelper.dispose()
    }

    override val adUnitId: String
        get() = AdConfig.getAdUnitId(AdUnit.DialogAd)

    override val adView: ViewGroup
        get() = binding.promoFrame

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets the LiveData expressions in the layout update the views.
        viewDataBinding.setLifecycleOwner(this)

        val activity = this.activity
        if (activity != null) {
            viewModel.parseIntent(activity.intent)

            mIabHelper = IabHelper(activity, iabListener)
        }

        val tvLink = requireView().findViewById<TextView>(R.id.tv_fb_link)
        tvLink.movementMethod = LinkMovementMethod.getInstance()

        // Observing with viewLifecycleOwner removes both observers when the view is destroyed, so
        // no callback touches a dead view.
        viewModel.imageData.observe(viewLifecycleOwner) {
            loadPromoImage(it)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            showLoadingDialog(it)
        }
    }

    companion object {
        fun newInstance(): PromoFragment {
            return PromoFragment()
        }
    }
}
