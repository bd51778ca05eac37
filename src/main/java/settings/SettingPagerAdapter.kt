package settings

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.filter.settings.AboutFragment
import app.filter.settings.SettingsFragment
import app.filter.settings.SpamSettingsFragment

/**
 * The settings tab's pages, in the order of its tab titles: call filter, advanced, about.
 */
class SettingPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Must match the number of tab titles and the cases in createFragment.
     */
    override fun getItemCount(): Int = 3

    /**
     * Any position past 1 gives the about page.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> SpamSettingsFragment()
        1 -> SettingsFragment()
        else -> AboutFragment()
    }
}
