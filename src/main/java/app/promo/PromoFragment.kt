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
import app.base.BaseFragment
import app.binding.PromoFragmentBinding
import app.compat.AppUtils
import app.compat.ToastUtil
import com.pelmetro.callfilter.R
import he.f2_2
import he.h0_2
import he.v0_2
import s2.g_2
import app.billing.IabHelper
import app.billing.IabListener
import app.billing.PurchaseState

class PromoFragment : BaseFragment(R.layout.promo_fragment), h0_2 {

    private lateinit var viewDataBinding: PromoFragmentBinding

    private lateinit var viewModel: PromoViewModel

    private lateinit var mIabHelper: IabHelper

    private val job = f2_2.b(null, 1, null)

    val binding: PromoFragmentBinding
        get() = viewDataBinding

    override fun u(): qd.g_2 = v0_2.c() + job

    private val iabListener: IabListener = object : IabListener {
        override fun onStatesReported(subscribeState: PurchaseState, legacyPurchaseState: PurchaseState) {
        }

        override fun onProductStateChanged(productId: String) {
        }

        override fun onLegacyStateChanged(state: PurchaseState) {
        }

        override fun onPurchaseRecorded(productId: String, purchaseId: String, orderId: Long) {
        }

        // Ignores callbacks that arrive after the fragment has left its activity, since the toast
        // and restart need a context. A non-valid result sends the user back into the purchase
        // flow.
        override fun onValidationChanged(state: PurchaseState) {
            if (getLifecycleActivity() == null) return
            if (state == PurchaseState.VALID) {
                ToastUtil.show(context, R.string.message_verify_success, 0)
                // The 350 ms delay leaves the success toast a moment on screen before the restart.
                AppUtils.restartAppDelayed(context, 350)
            } else {
                launchPurchase()
            }
        }
    }

    /**
     * The purchase callback only reports the product id; the helper is queried again for the
     * active state rather than trusting the callback.
     */
    private fun onPurchaseComplete(productId: String) {
        val state = mIabHelper.queryActivePurchases()
        val activity = getLifecycleActivity() ?: return

        if (state == PurchaseState.VALID) {
            ToastUtil.show(context, R.string.message_verify_success, 0)
            AppUtils.restartAppDelayed(activity, 350)
        }
    }

    private fun launchPurchase() {
        val activity = getLifecycleActivity()

        if (activity != null) {
            mIabHelper.launchPurchaseFlow(activity, "cd_monthly_2021") {
                this.onPurchaseComplete(it)
            }
        }
    }

    private fun loadPromoImage(imageData: PromoViewModel.ImageData) {
        val imageView = requireView().findViewById<ImageView>(R.id.iv_promo)

        g_2.u(context)
                .q(imageData.imageUrl)
                .E(imageData.defaultImageResourceId)
                .A(imageData.defaultImageResourceId)
                .B()
                .l(imageView)
    }

    /**
     * A null or false value does nothing, and no dialog is dismissed here; the dialog is handed to
     * the helper, which owns showing and closing it during history verification.
     */
    private fun showLoadingDialog(show: Boolean?) {
        if (show == true) {
            val activity = getLifecycleActivity() ?: return
            val dialog = Dialog(activity, R.style.dialog_no_title_style)
            dialog.setContentView(R.layout.dialog_loading_layout)
            mIabHelper.asyncVerifySubscribeHistory(dialog)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.promo_fragment_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the fragment, so the parsed promo data survives configuration changes along
        // with the fragment.
        viewModel = ViewModelProvider(this).get(PromoViewModel::class.java)
        viewDataBinding = PromoFragmentBinding.inflate(inflater, container, false)
                .apply {
                    viewModel = this@PromoFragment.viewModel
                }

        setHasOptionsMenu(true)
        return viewDataBinding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_close) {
            val activity = getLifecycleActivity() ?: return true
            activity.finish()
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        mIabHelper.ensureConnected()
    }

    /**
     * Pairs with ensureConnected in onStart, so the billing connection is opened and released on
     * every visible cycle.
     */
    override fun onStop() {
        super.onStop()
        mIabHelper.dispose()
    }

    /**
     * The screen name reported to the base class is the dialog ad unit id from the ad
     * configuration.
     */
    override val screenName: String
        get() = AdConfig.instance.getAdUnitId(AdUnit.DialogAd.instance)

    override val adContainer: ViewGroup
        get() = binding.adFrame

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewDataBinding.setLifecycleOwner(this)

        val activity = getLifecycleActivity()
        if (activity != null) {
            viewModel.parseIntent(activity.intent)

            // The billing helper is created only when an activity is attached. onStart calls it
            // unconditionally, so this must run before onStart or the lateinit property throws.
            mIabHelper = IabHelper(activity, iabListener)
        }

        val tvLink = requireView().findViewById<TextView>(R.id.tv_fb_link)
        // Without a movement method, links inside the text view render but cannot be tapped.
        tvLink.movementMethod = LinkMovementMethod.getInstance()

        // Observing with the view lifecycle owner stops image and dialog updates once the view is
        // destroyed, while the fragment may still live.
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
