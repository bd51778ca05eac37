/*
 * Shows a promo description page whose image, button visibility and agreement checkbox come from a
 * view model that is loaded with the navigation arguments. The checkbox does not keep its own
 * state. A click asks the view model to toggle its flag, and the observed flag then sets both the
 * checkbox and whether Next is enabled. Pressing Next moves on to the verify promo screen when SMS
 * verification is done or skipped. Otherwise it shows a dialog that offers to open the login page.
 */
package com.pelmetro.callfilter.ui.promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.VertifyPromoDescFragmentBinding
import app.compat.AppUtils
import app.dialog2.BaseDialog
import app.list.AppSettings
import app.promo.PromoViewModel2
import app.promo.VerifyPromoDescFragmentArgs
import app.promo.VerifyPromoDescFragmentDirections
import app.resource.ViewIds
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.PromoActivity
import com.bumptech.glide.Glide

class VerifyPromoDescFragment : Fragment(R.layout.vertify_promo_desc_fragment) {
    private var binding: VertifyPromoDescFragmentBinding? = null
    private val args: VerifyPromoDescFragmentArgs by navArgs()
    private val viewModel: PromoViewModel2 by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VertifyPromoDescFragmentBinding.inflate(inflater, container, false)
        return getBinding().rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().let { binding ->
            viewModel.position.observe(
                viewLifecycleOwner,
                Observer { updateButtonsVisibility(binding, it) })
            binding.cbAlreadyRead.setOnClickListener { onRetryClicked(it) }
            viewModel.visible.observe(
                viewLifecycleOwner,
                Observer { updateAgreement(binding, it) })
            binding.btnNext.setOnClickListener { onVerifyClicked(it) }
            viewModel.promoData.observe(
                viewLifecycleOwner,
                Observer { loadPromoImage(it) })
            // Called last, after every observer and click listener is in place.
            viewModel.loadArguments(args)
        }
    }

    /**
     * A position of exactly 0 hides both controls, and INVISIBLE keeps their layout space. A null
     * or any other position shows them.
     */
    private fun updateButtonsVisibility(binding: VertifyPromoDescFragmentBinding, position: Int?) {
        binding.cbAlreadyRead.visibility =
            if (position != null && position == 0) View.INVISIBLE else View.VISIBLE
        binding.btnNext.visibility =
            if (position != null && position == 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Only flips the view model flag; the checked state the user sees comes back through the
     * visible observer.
     */
    fun onRetryClicked(view: View) {
        viewModel.toggleVisible()
    }

    private fun updateAgreement(
        binding: VertifyPromoDescFragmentBinding, allowClick: Boolean
    ) {
        // The checkbox and Next always change together, so Next stays disabled until the flag is
        // true.
        binding.cbAlreadyRead.isChecked = allowClick
        binding.btnNext.isEnabled = allowClick
    }

    fun onVerifyClicked(view: View) {
        // Both settings are read on each press, and either one equal to 1 is enough. Any other
        // stored value on both keys leads to the login dialog.
        if (AppSettings.getInstance().getInt("sms_verification_status") == 1
            || AppSettings.getInstance()
                .getInt("sms_verification_skip") == 1
        ) {
            val action: NavDirections =
                VerifyPromoDescFragmentDirections.actionToVerifyPromoFragment(args.actionKey)
            findNavController().navigate(action)
        } else {
            val context = context
            // Without an attached context no dialog is shown and the press does nothing.
            if (context != null) {
                val builder = BaseDialog(context)
                builder.setTitle(context.getString(R.string.promo_login))
                // Only a positive button is set; OK opens the login page and does not navigate
                // within this graph.
                builder.setPositiveButton(R.string.ok) { dialog, which ->
                    AppUtils.openLoginPage(
                        requireContext()
                    )
                }
                builder.show()
            }
        }
    }

    private fun loadPromoImage(promoData: PromoActivity.PromoData) {
        // If the URL fails to load, the bundled promo_main drawable is shown, and dontAnimate
        // skips Glide's transition. The target is looked up by id in the fragment's view rather
        // than through the binding.
        Glide.with(context)
            .load(promoData.image1Url)
            .error(R.drawable.promo_main)
            .dontAnimate()
            .into(view?.findViewById<ImageView>(ViewIds.iv_main))
    }

    private fun getBinding(): VertifyPromoDescFragmentBinding {
        // Throws NullPointerException if used before onCreateView has inflated the layout.
        return binding!!
    }
}
