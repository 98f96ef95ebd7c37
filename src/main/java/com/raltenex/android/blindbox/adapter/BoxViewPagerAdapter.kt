/*
 * Feeds a ViewPager an effectively endless page count by cycling through a fixed list of
 * BoxItemFragment pages. Only the current fragment is resumed.
 */
package com.raltenex.android.blindbox.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.raltenex.android.blindbox.fragment.BoxItemFragment

class BoxViewPagerAdapter(fm: FragmentManager, private val dataList: List<BoxItemFragment>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        // Maps any page index back onto the list, so with 3 fragments, position 7 gives 7 % 3 = 1.
        // An empty list would make this modulo throw.
        val i = position % dataList.size
        return dataList[i]
    }

    override fun getCount(): Int {
        return Int.MAX_VALUE
    }
}
