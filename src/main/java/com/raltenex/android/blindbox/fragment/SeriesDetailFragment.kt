/*
 * Supplies the series detail layout to BaseFragment, while initView and lazyLoad do nothing.
 */
package com.raltenex.android.blindbox.fragment

import cn.hukecn.base.BaseFragment

import com.raltenex.android.blindbox.R

class SeriesDetailFragment:BaseFragment() {
    override fun initView() {

    }

    override fun lazyLoad() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_series_detail
    }
}
