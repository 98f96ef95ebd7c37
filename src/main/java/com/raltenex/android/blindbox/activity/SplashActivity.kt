/*
 * Entry screen that first creates a notification channel on Android O and later. It then gates
 * startup on the agreement dialog and the storage permission request. Granting or denying the
 * permission, or coming back from the settings screen, starts a 1.5 s fade of the splash image.
 * The end of that fade calls redirectTo, which opens the guide or the main screen depending on
 * isFirst. The back key is swallowed, so the dialogs and the fade run to their end.
 */
package com.raltenex.android.blindbox.activity

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import cn.hukecn.utils.Preference

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.widget.dialog.AgreementDialog

import de.hdodenhof.circleimageview.CircleImageView

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity() {
	private var alphaAnimation: AlphaAnimation? = null
	/**
	 * A fresh install defaults to showing the guide and the agreement; SettingActivity's logout
	 * later writes false and true here.
	 */
	private var isFirst: Boolean by Preference( "isFirst", true)
	private var isAgree:Boolean by Preference("isAgree",false)
	  var isLogin: Boolean by Preference("login", false)

	override fun layoutId(): Int {
		return R.layout.activity_splash
	}

	override fun initData() {
		val os = Build.VERSION.SDK_INT
		// Notification channels exist only from API 26; the channel id and the visible name are
		// the same string.
		if (os >= Build.VERSION_CODES.O) {
			createNotificationChannel("mangpush", "mangpush", NotificationManager.IMPORTANCE_HIGH);
		}
	}

	private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
		val channel = NotificationChannel(channelId, channelName, importance)
		val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		//闪光
		channel.enableLights(true)
		//震动
		channel.enableVibration(true)
		//是否绕过请勿打扰模式
		channel.setBypassDnd(true)
		// VISIBILITY_SECRET keeps these notifications off the secure lock screen.
		channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
		//震动的模式
		channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
		//最后在notificationmanager中创建该通知渠道
		notificationManager.createNotificationChannel(channel)
	}

	override fun initView() {
		// Fades from 30% to full opacity; it is only built here and started later by the
		// permission callbacks.
		alphaAnimation = AlphaAnimation(0.3f, 1.0f)
		alphaAnimation?.duration = 1500

		alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {
			}

			override fun onAnimationRepeat(animation: Animation) {
			}

			override fun onAnimationEnd(animation: Animation) {
				redirectTo()
			}
		})
		// Agreeing is stored and leads to the permission request. Declining stores false and
		// closes the app, so the dialog returns on the next launch.
		if (!isAgree){
			val dialog = AgreementDialog(this)
			dialog.setOnDialogListener(object :AgreementDialog.OnDialogListener{
				override fun onSure() {
					isAgree = true
					checkPermission()
				}

				override fun onCancel() {
					isAgree = false
					finish()
				}

			})
			dialog.show()
		}else{
			checkPermission()
		}
	}

	/**
	 * Each branch finishes the splash after starting the next screen, so Back cannot return here.
	 * isFirst is only read here.
	 */
	fun redirectTo() {
		if (isFirst) {
			startActivity(Intent(this, GuideActivity::class.java))
			finish()
		} else {
			startActivity(Intent(this, MainActivity::class.java))
			finish()
		}
	}

	private fun checkPermission() {
		val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		// Request code 0 is what onPermissionsGranted and onPermissionsDenied check for.
		EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 0, *perms)
	}

	override fun start() {

	}

	override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
		if (requestCode == 0) {
			// The fade starts once storage is granted, or after a denial (below). Its end triggers
			// redirectTo, so the screen only moves on along these paths.
			if (perms.isNotEmpty() && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (alphaAnimation!=null){
					findViewById<CircleImageView>(R.id.iv_splash).startAnimation(alphaAnimation)
				}
			}
		}
	}

	/**
	 * Starting needs no storage, so a denial moves on as well: at once, or, when it is permanent,
	 * once the settings dialog that the base class shows returns.
	 */
	override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
		super.onPermissionsDenied(requestCode, perms)
		if (requestCode == 0 && !EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			findViewById<CircleImageView>(R.id.iv_splash).startAnimation(alphaAnimation)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			// Any return from the settings screen starts the fade, whether or not the permission
			// was granted there.
			findViewById<CircleImageView>(R.id.iv_splash).startAnimation(alphaAnimation)
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// Back is consumed so the splash cannot be left while it waits; other keys keep default
		// handling.
		return if (keyCode == KeyEvent.KEYCODE_BACK) {
			true
		} else super.onKeyDown(keyCode, event)
	}

}
