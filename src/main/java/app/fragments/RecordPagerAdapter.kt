/*
 * Feeds a two-page pager hosted by a RecordFragment. Position 1 gives the call-log page, and
 * position 0 or any other position gives the main filter page. Each page fragment is created once
 * per adapter, and the adapter returns that same instance on every request.
 */
package app.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelmetro.callfilter.ui.record.CallFilterMainFragment
import com.pelmetro.callfilter.ui.record.CallLogPageFragment
import com.pelmetro.callfilter.ui.record.RecordFragment

class RecordPagerAdapter(settingFragment: RecordFragment) : FragmentStateAdapter(settingFragment) {
    private var mainFragment: CallFilterMainFragment = CallFilterMainFragment()
    private var secondFragment: CallLogPageFragment = CallLogPageFragment()

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> mainFragment
            1 -> secondFragment
            else -> mainFragment
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
