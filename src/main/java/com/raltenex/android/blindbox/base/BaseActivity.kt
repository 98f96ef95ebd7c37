/*
 * Base for screens that fixes a startup order: onCreate inflates the subclass layout, then runs
 * initData, initView, the status-bar setup, start and initListener, and finally registers with
 * AppManager and, if isNeedEventBus is true, the default EventBus. onDestroy undoes both
 * registrations using the same flag. start is the shared load entry, reached from onCreate, the
 * retry click and a login event. Permission results are routed through EasyPermissions back into
 * this class.
 */
package com.raltenex.android.blindbox.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.android.tu.loadingdialog.LoadingDailog
import com.classic.common.MultipleStatusView
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.utils.AppManager

import android.app.Activity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Built lazily by showLoading and dropped by dimissLoading after a dismissal, so a later
     * showLoading builds a new dialog.
     */
    private var loadingDailog: LoadingDailog? = null
    /**
     * Needs to be assigned by the end of initView for initListener to attach the retry listener;
     * while null, no listener is set.
     */
    protected var mLayoutStatusView: MultipleStatusView? = null

    /**
     * Retry reruns start, the same load that onCreate triggers.
     */
    open val mRetryClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            start()
        }
    }

    /**
     * 返回布局id
     */
    @LayoutRes
    abstract fun layoutId(): Int

    abstract fun start()

    abstract fun initData()

    abstract fun initView()

    open fun initListener() {
        // 设置重试点击监听
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())

        // initView runs before initListener, so a status view assigned there receives the retry
        // listener.
        initData()
        initView()
        setStatusBar()
        start()
        initListener()
        AppManager.getInstance().addActivity(this)
        // Registering last means no LoginEvent is received before the first start has run.
        if (isNeedEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 显示对话框
     */
    fun showLoading() {
        // Reused until dropped; the user can cancel it with back or an outside touch.
        if (loadingDailog == null) {
            loadingDailog =
                LoadingDailog.Builder(this).setMessage("请稍等...").setCancelable(true).setCancelOutside(true).create()
        }
        if (loadingDailog != null) {
            loadingDailog!!.show()
        }
    }

    fun dimissLoading() {
        // Only a showing dialog is dismissed and dropped; one the user cancelled stays cached and
        // the next showLoading shows it again.
        if (loadingDailog != null && loadingDailog!!.isShowing) {
            loadingDailog!!.dismiss()
            loadingDailog = null
        }
    }

    /**
     * Override to change the transparent, light-mode status bar applied during onCreate.
     */
    protected open fun setStatusBar() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    /**
     * Read in both onCreate and onDestroy, so it should give the same answer for the activity's
     * whole life.
     */
    open fun isNeedEventBus(): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
        if (isNeedEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions split the result and call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Joins the denied names one per line and drops the trailing newline, so [A, B] becomes
        // "A\nB".
        val sb = StringBuffer()
        for (str in perms) {
            sb.append(str)
            sb.append("\n")
        }
        sb.replace(sb.length - 1, sb.length, "")
        // The toast and the settings dialog appear only if some permission was denied with "don't
        // ask again"; otherwise nothing is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限${sb}并不再询问", Toast.LENGTH_SHORT).show()
            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要${sb}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()
                .show()

        }
    }

    open fun hideSoftKeyboard(activity: Activity) {
        // Acts on the focused view, so nothing happens when no view has focus.
        val view = activity.currentFocus
        if (view != null) {
            val inputmanger =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Delivered on the main thread, and only while registered; an event with isLogin false is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLoginEvent(loginEvent: LoginEvent) {
        if (loginEvent.isLogin) {
            start()
        }
    }
}
