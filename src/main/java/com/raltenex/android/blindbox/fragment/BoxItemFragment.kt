/*
 * Shows the large box image of one SeriesBean. The series is handed over through the arguments
 * bundle and loaded with centre-inside scaling when the view is set up.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import cn.hukecn.base.BaseFragment
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.fragment_goods_detail_box_item.*

class BoxItemFragment : BaseFragment() {
    companion object {
        fun instance(series: SeriesBean): BoxItemFragment {
            // Stores the series under "series", the key mSeriesView reads back.
            return BoxItemFragment().apply { arguments = Bundle().apply { putParcelable("series", series) } }
        }
    }

    // Read on first use; throws if the arguments or the "series" entry are missing.
    private val mSeriesView: SeriesBean by lazy { requireArguments().getParcelable<SeriesBean>("series")!! }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_detail_box_item
    }

    override fun initView() {
        ImageLoaderUtil.LoadImage(activity, mSeriesView.goods_big_box_image ,mIvBigGoodsImage, RequestOptions.centerInsideTransform())
    }
    override fun lazyLoad() {
    }
}
