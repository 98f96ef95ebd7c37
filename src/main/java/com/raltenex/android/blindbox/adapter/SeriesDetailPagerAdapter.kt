/*
 * Feeds a ViewPager that pages through grids of blind boxes for one series. Twenty random box
 * layouts are made up front, and the pager reports ten thousand pages. getItem folds each page
 * onto one of those twenty layouts and reuses the cached fragment for that slot. The grid is 9 or
 * 12 boxes depending on how many goods the series has, and an entry animation is switched on only
 * for the first fragment returned.
 */
package com.raltenex.android.blindbox.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.fragment.BoxType
import com.raltenex.android.blindbox.fragment.SeriesBoxItemFragment
import unnamed.randomSetQuick

class SeriesDetailPagerAdapter(fm: FragmentManager, private val mSeriesView: SeriesBean) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Keyed by layout slot (0 to 19), not by pager position, so many positions share one fragment.
     */
    private var mFragments = SparseArray<SeriesBoxItemFragment>()
    private val mGoodsCountList:ArrayList<Set<Int>> = ArrayList()

    /**
     * Starts true and is cleared by the first getItem call, so later fragments are created with
     * anim false.
     */
    private var mAnim = true

    companion object{
        /**
         * Far more pages than layouts, which lets the user keep swiping while content repeats
         * every MAX_FRAGMENTS pages.
         */
        const val MAX_COUNT = 10000
        const val MAX_FRAGMENTS = 20
    }
    init {
        // A series with 9 or fewer goods gets a 9-box grid; anything larger gets 12, matching the
        // BoxType picked in getItem.
        val max = if (mSeriesView.goods.size <= 9) 9 else 12

        // Every third page is full; the others get a random number of boxes
        for(i in 0 until MAX_FRAGMENTS){
            // Slots 0, 3, 6 … 18 get max boxes; for the others Math.random()*max+1 lies in [1,
            // max+1), so toInt gives 1 to max.
            val count = if(i % 3 == 0) max else (Math.random() * max + 1).toInt()
            mGoodsCountList.add(randomSetQuick(0,max,count))
        }
    }

    override fun getItem(position: Int): Fragment {
        // For position 25, 25 % 20 = 5, so pages 5, 25 and 45 all show slot 5's layout.
        val p = position % mGoodsCountList.size
        var fragment = mFragments.get(p)
        if (null==fragment){
            val set = mGoodsCountList[p]
            fragment = SeriesBoxItemFragment.instance(set, mSeriesView, if(mSeriesView.goods.size <=9) BoxType.BOX9 else BoxType.BOX12)
            mFragments.put(p, fragment)
        }
        fragment.anim = mAnim
        mAnim = false;
        return fragment
    }

    override fun getCount(): Int {
        return MAX_COUNT
    }

}
