/*
 * Shows the detail screen for one blind-box series passed in through the intent, with its title,
 * background, goods strip, a pager of box fragments, a bottom menu and a danmaku feed. initData
 * must run before initView, because every series-dependent step in initView reads mSeriesView and
 * is skipped when it is null. The pager buttons move the pager position, and "change another"
 * animates the current box page away and drops it back in. The single-box button, and a result
 * from request 100 asking to open again, both fetch a checkout for the series and show
 * CheckoutFragment. A rotating shine animation runs only between onStart and onStop.
 */
package com.raltenex.android.blindbox.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.BoxViewPagerAdapter
import com.raltenex.android.blindbox.adapter.GoodsListAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.CheckoutBean
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.fragment.BoxItemFragment
import com.raltenex.android.blindbox.fragment.CheckoutFragment
import com.raltenex.android.blindbox.fragment.DanmakuFragment
import com.raltenex.android.blindbox.fragment.OpenBoxRuleFragment
import com.raltenex.android.blindbox.fragment.SeriesBottomMenuFragment
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.youth.banner.itemdecoration.MarginDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_goods_detail.*

@Suppress("OverridingDeprecatedMember", "DEPRECATION")
class GoodsDetailActivity : BaseActivity() {
    companion object {
        const val FROM_SINGLE = "from_single"
        const val EXTRA_SERIES = "extra_series"
        /**
         * Number of BoxItemFragment instances built for the pager, all for the same series; it
         * also sets the start position and the wrap target of the previous-button.
         */
        const val FRAGMENT_COUNT = 20
    }

    // Series read from the EXTRA_SERIES parcelable; it stays null when the extra is missing, and
    // then the click handlers that use it do nothing.
    internal var mSeriesView: SeriesBean? = null
    private var fromSingle = false
    private var mBoxViewPagerAdapter: BoxViewPagerAdapter? = null

    override fun start() {}

    override fun layoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initData() {
        mSeriesView = intent.getParcelableExtra(EXTRA_SERIES)
        fromSingle = intent.getBooleanExtra(FROM_SINGLE, false)
    }

    override fun initView() {
        // Horizontal list of the series goods with a MarginDecoration(20) between items.
        mRecyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        mRecyclerView.addItemDecoration(MarginDecoration(20))

        val series = mSeriesView
        if (series != null) {
            //设置title
            mTvTitle.text = series.name
            //设置背景图片
            ImageLoaderUtil.LoadImage(this, series.bg_image,mBgImage)

            val adapter = GoodsListAdapter(R.layout.fragment_goods_detail_goods_item, series.goods)
            mRecyclerView.adapter = adapter

            // The list holds FRAGMENT_COUNT = 20 entries (indices 0 to 19), each a separate
            // instance built from the same series.
            val fragmentList = ArrayList<BoxItemFragment>()
            for (i in 0 until FRAGMENT_COUNT){
                fragmentList.add(BoxItemFragment.instance(series))
            }
            val fragmentManager = supportFragmentManager
            mBoxViewPagerAdapter = BoxViewPagerAdapter(fragmentManager,fragmentList)
            mViewpager.adapter = mBoxViewPagerAdapter
            // Starts at position 20*5 = 100, beyond the 20 list entries, so which fragment is
            // shown depends on how BoxViewPagerAdapter maps positions.
            mViewpager.currentItem = FRAGMENT_COUNT*5

            // Both casts assume the layout declares these fragments by id; a missing or different
            // fragment makes the cast throw.
            val bottomFragment = fragmentManager.findFragmentById(R.id.fragment_bottom_menu) as SeriesBottomMenuFragment
            bottomFragment.mSeriesView = series


            // 设置弹幕
            val danmakuFragment = fragmentManager.findFragmentById(R.id.fragment_danmuku) as DanmakuFragment
            danmakuFragment.start(series.series_id)
        }
        mBtnOpenBoxRule.setOnClickListener{
            mSeriesView?.let {
                val fragment = OpenBoxRuleFragment.instance(it)
                fragment.show(supportFragmentManager)
            }
        }
        mIvPreSeries.setOnClickListener{
            // Going back from position 0 gives -1, which is replaced by FRAGMENT_COUNT/2 = 10
            // rather than clamped to 0; other positions just step down by one.
            var item = mViewpager.currentItem - 1
            if (item < 0){
                item = FRAGMENT_COUNT/2
            }
            mViewpager.currentItem = item
        }
        mIvNextSeries.setOnClickListener{
            // No upper bound is checked; the pager handles an out-of-range position.
            val item = mViewpager.currentItem + 1
            mViewpager.currentItem = item
        }
        mChangeAnother.setOnClickListener {
            // Resolves the root view of the fragment at the current position; if the adapter, the
            // fragment or its view is missing, no animation runs.
            var view: View? = null
            if (mBoxViewPagerAdapter != null){
                val fragment = mBoxViewPagerAdapter!!.getItem(mViewpager.currentItem)
                if (fragment != null){
                    val v = fragment.view
                    if (v != null)
                        view = v
                }
            }
            if (view != null){
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f)
                val translateX = PropertyValuesHolder.ofFloat("translationX", 0f, -500f)
                val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                // The scale holders and the move-and-fade holders are split into two animators so
                // they can run one after the other.
                val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY)
                val objectAnimatorTwo = ObjectAnimator.ofPropertyValuesHolder(view, translateX, alpha)

                val animatorSet = AnimatorSet()
                // The duration set on the AnimatorSet applies to each child, so each phase takes
                // 500 ms, about 1000 ms in total.
                animatorSet.duration = 500L
                // The box first shrinks to half size in place, then slides 500 px left while
                // fading to transparent.
                animatorSet.play(objectAnimator).before(objectAnimatorTwo)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {

                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        // The properties are restored before the drop-in; without this the view
                        // would stay small, shifted and invisible.
                        view.scaleX = 1f
                        view.scaleY = 1f
                        view.translationX = 0f
                        view.alpha = 1f

                        // The view is placed 800 px above its resting spot, and the spring pulls
                        // translationY back to 0.
                        view.translationY =-800f
                        // A damping ratio of 0.5 lets the view overshoot and bounce before it
                        // settles, and the low stiffness of 50 slows the return.
                        val spring = SpringForce(0f)
                            .setDampingRatio(0.5f)
                            .setStiffness(50f)
                        SpringAnimation(view, SpringAnimation.TRANSLATION_Y)
                            .setSpring(spring)
                            .setStartValue(-800f)
                            .start()
                    }

                    override fun onAnimationCancel(p0: Animator?) {

                    }

                    override fun onAnimationStart(p0: Animator?) {

                    }

                })
                animatorSet.start()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        mBtnChooseSingleBox.setOnClickListener{
            // Fetches a checkout for the current user and series on the IO scheduler and delivers
            // it on the main thread. The BiConsumer gets either a result or an error: a result
            // opens the checkout dialog in single-box mode, and an error is only printed.
            mSeriesView?.let { series ->
                GoodsRepo.checkout(MyApplication.getInstance().userid, series.series_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BiConsumer<CheckoutBean, Throwable> {
                        override fun accept(t1: CheckoutBean?, e: Throwable?) {
                            if (t1 != null){
                                val checkoutFragment = CheckoutFragment.instance(series, t1, true)
                                checkoutFragment.setIsFromSingle(true)
                                checkoutFragment.show(supportFragmentManager, "checkoutDialog")
                            }
                            e?.printStackTrace()
                        }
                    })
            }
        }

        // Both the title and the back icon close the screen.
        mTvTitle.setOnClickListener { finish() }

        mIvBack.setOnClickListener { finish() }
    }

    private fun startAnimation() {
        // Reuses the animation already attached to the view if there is one. Otherwise it loads
        // rotate_anim with a linear interpolator so the rotation runs at a constant speed.
        var animation: Animation? = mIvShineAnim.animation
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
            val interpolator = LinearInterpolator()
            animation.interpolator = interpolator
        }
        mIvShineAnim.startAnimation(animation)
    }

    private fun stopAnimation() {
        // Cancelling and then clearing detaches the animation, so the next startAnimation loads it
        // fresh.
        val animation = mIvShineAnim.animation
        animation?.cancel()
        mIvShineAnim.clearAnimation()
    }

    // The shine starts and stops with visibility, so it does not run while the screen is in the
    // background.
    override fun onStart() {
        super.onStart()
        startAnimation()
    }

    override fun onStop() {
        super.onStop()
        stopAnimation()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 100 with RESULT_OK and an openBoxAgain extra set to true starts a new
        // checkout. That checkout passes false and skips setIsFromSingle, unlike the single-box
        // button. Code-100 results are not forwarded to super.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val openBoxAgain = data.getBooleanExtra("openBoxAgain", false)
                    if (openBoxAgain) {
                        mSeriesView?.let { series ->
                            GoodsRepo.checkout(MyApplication.getInstance().userid, series.series_id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : BiConsumer<CheckoutBean, Throwable> {
                                    override fun accept(t1: CheckoutBean?, e: Throwable?) {
                                        if (t1 != null){
                                            val checkoutFragment = CheckoutFragment.instance(series, t1, false)
                                            checkoutFragment.show(supportFragmentManager, "checkoutDialog")
                                        }
                                        e?.printStackTrace()
                                    }
                                })
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
