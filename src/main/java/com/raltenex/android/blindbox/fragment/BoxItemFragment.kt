package com.raltenex.android.blindbox.fragment

import cn.hukecn.base.BaseFragment
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.fragment_goods_detail_box_item.*

class BoxItemFragment(private val mSeriesView : SeriesBean) : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_detail_box_item
    }

    override fun initView() {
        // centerInside keeps the whole image visible, with no cropping.
        ImageLoaderUtil.LoadImage(activity, mSeriesView.goods_big_box_image ,mIvBigGoodsImage, RequestOptions.centerInsideTransform())
    }
    // Nothing is loaded lazily. The image is set in initView.
    override fun lazyLoad() {
    }
}
