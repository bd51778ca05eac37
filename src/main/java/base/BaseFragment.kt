package base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.ads.NativeAdLoader
import app.helpers.DeviceEnvironment

/**
 * Base of the main screens that carry a native ad slot: a subclass names the slot's container
 * ([adView]) and its ad unit ([adUnitId]); the ad is requested while the screen is started, for
 * users who are not paid.
 */
open class BaseFragment : Fragment {
    constructor() : super()
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    open val adUnitId: String?
        get() = null

    open val adView: ViewGroup?
        get() = null

    private var adLoader: NativeAdLoader? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = adView
        val unitId = adUnitId
        // No loader is made when isAppPermittedOrTestLab() is true, so the lifecycle calls below
        // do nothing then.
        if (container != null && unitId != null && !DeviceEnvironment.isAppPermittedOrTestLab()) {
            adLoader = NativeAdLoader(requireContext(), container, unitId)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on each start and cancels on stop, so nothing is fetched while the screen is not
        // visible.
        adLoader?.reload()
    }

    override fun onStop() {
        super.onStop()
        adLoader?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adLoader?.destroy()
        // Cleared with the view, since the loader holds the old container. A new view makes a new
        // loader.
        adLoader = null
    }
}
