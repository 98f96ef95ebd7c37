/*
 * Bottom bar of a series page: it shows a series' price, tip and dan_total count, opens one of
 * several dialogs for the current series, starts a single buy and requests a checkout for a multi
 * buy. The host assigns mSeriesView, whose observer writes the three texts into the view, and
 * every click handler reads that same property at click time. Handlers that need a series do
 * nothing while it is null. The multi-buy checkout request runs on an IO thread, shows
 * CheckoutFragment on the main thread, and stays in mDisposables until onDestroyView clears it.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.hukecn.base.BaseFragment

import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.GoodsDetailActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.GoodsRepo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.properties.Delegates

import unnamed.safeLet

class SeriesBottomMenuFragment : BaseFragment() {
    // The checkout requests, disposed with the view so a late answer shows no dialog.
    private val mDisposables = CompositeDisposable()

    /**
     * Assigning runs the observer on every set, but the view is touched only when the new value
     * differs by equals; since it calls requireView, assignment has to happen while the fragment
     * has a view, or requireView throws IllegalStateException.
     */
    var mSeriesView by Delegates.observable<SeriesBean?>(null) { property, oldValue, newValue ->
        if (newValue != oldValue) {
            // A null series or price leaves just the currency sign; a price of 59 shows ￥59.
            requireView().findViewById<TextView>(R.id.mTvSmallPrice).text =
                "￥${newValue?.price ?: ""}"
            requireView().findViewById<TextView>(R.id.mTvOpenboxTip).text =
                newValue?.series_tip ?: ""
            requireView().findViewById<TextView>(R.id.mDanRecordNum).text =
                "${newValue?.dan_total}"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_series_bottom_menu
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        // The three rows open the same dialog class under the same tag, told apart only by the
        // first argument, 0 here, 1 and 2 below.
        requireView().findViewById<LinearLayout>(R.id.mLlSeriesDetail).setOnClickListener {
            mSeriesView?.let {
                val dialogFragment = SeriesBottomDialogFragment.instance(0, it)
                dialogFragment.show(childFragmentManager, "dialog")
            }
        }

        requireView().findViewById<TextView>(R.id.mTvOpenBoxRecord).setOnClickListener {
            mSeriesView?.let {
                val dialogFragment = SeriesBottomDialogFragment.instance(1, it)
                dialogFragment.show(childFragmentManager, "dialog")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.mLlDanRecord).setOnClickListener {
            mSeriesView?.let {
                val dialogFragment = SeriesBottomDialogFragment.instance(2, it)
                dialogFragment.show(childFragmentManager, "dialog")
            }
        }

        // Unlike the other handlers this one has no null check, and it adds from_single = true,
        // which the box tap in SeriesBoxItemFragment leaves out when it opens the same activity.
        requireView().findViewById<Button>(R.id.mBtnSingleBuy).setOnClickListener {
            val intent = Intent(activity, GoodsDetailActivity::class.java)
            intent.putExtra("extra_series", mSeriesView)
            intent.putExtra("from_single", true)
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.mRlSendDan).setOnClickListener {
            mSeriesView?.let {
                val dialogFragment = BulletChatFragment.instance(it)
                dialogFragment.show(childFragmentManager)
            }
        }

        requireView().findViewById<Button>(R.id.mBtnMultiBuy).setOnClickListener {
            // Only these two host activities start a checkout; under any other host the button
            // does nothing.
            when {
                activity is SeriesDetailActivity -> {
                    safeLet(activity, mSeriesView) { _activity, _seriesBean ->
                        mDisposables.add(GoodsRepo.checkout(
                            MyApplication.getInstance().userid,
                            _seriesBean.series_id
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { t1, t2 ->
                                t1?.let {
                                    // The dialog goes to the activity's supportFragmentManager
                                    // rather than childFragmentManager, so it is owned by the
                                    // activity and not by this fragment.
                                    val dialog = CheckoutFragment.instance(_seriesBean, it, false)
                                    dialog.show(_activity.supportFragmentManager, "checkoutDialog")
                                }
                                // A failed request is only printed, so the user sees nothing
                                // happen.
                                t2?.printStackTrace()
                            })
                    }
                }
                activity is GoodsDetailActivity -> {
                    safeLet(activity, mSeriesView) { _activity, _seriesBean ->
                        mDisposables.add(GoodsRepo.checkout(
                            MyApplication.getInstance().userid,
                            _seriesBean.series_id
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { t1, t2 ->
                                t1?.let {
                                    val dialog = CheckoutFragment.instance(_seriesBean, it, false)
                                    dialog.show(_activity.supportFragmentManager, "checkoutDialog")
                                }
                                t2?.printStackTrace()
                            })
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() rather than dispose() keeps the container usable, so requests added after the
        // view is created again still run; a disposed container would dispose them at once.
        mDisposables.clear()
    }

}
