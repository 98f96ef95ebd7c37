/*
 * The positive button drives a three-way flow: start a download, ignore clicks while one runs, or
 * install once a file exists. startDownload streams the body on a plain thread and posts each
 * percent change, completion or failure to the main looper. There, onProgress, onFinished and
 * onFailed update the dialog, the button and the optional notification. downloading and downloaded
 * are written only on the main thread and read by the click and dismiss listeners. getInstance
 * builds a new object on each call, so nothing is shared between calls.
 */
package com.bindbox.appupdate.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.bindbox.appupdate.config.UpdateConfiguration
import com.raltenex.android.blindbox.utils.AppUtils
import com.raltenex.android.blindbox.utils.SSLUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Offers an update in a dialog (version, size, description) and downloads the apk into the cache
 * directory, showing progress in the dialog, then opens the install page.
 */
class DownloadManager private constructor(private val context: Context) {
    /**
     * Used as the file name inside the cache directory and as the notification title.
     */
    private var apkName = "update.apk"
    private var apkUrl = ""
    /**
     * Notification small icon; it is only used when configuration.notificationShown is true.
     */
    private var smallIcon = 0
    private var showNewerToast = false
    private var configuration = UpdateConfiguration()
    private var apkVersionCode = 0
    private var apkVersionName = ""
    private var apkSize = ""
    private var apkDescription = ""
    /**
     * True from the first click until onFinished or onFailed, and makes repeated clicks do
     * nothing.
     */
    private var downloading = false
    /**
     * Set only by onFinished; once non-null, the button installs this file instead of downloading
     * again.
     */
    private var downloaded: File? = null
    /**
     * Every UI change from the download thread is posted here, and posts run in the order they
     * were sent.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setApkName(name: String) = apply { apkName = name }
    fun setApkUrl(url: String) = apply { apkUrl = url }
    fun setSmallIcon(icon: Int) = apply { smallIcon = icon }

    /** Toast "already the latest version" when the offered version is not newer. */
    fun setShowNewerToast(show: Boolean) = apply { showNewerToast = show }
    fun setConfiguration(configuration: UpdateConfiguration) = apply { this.configuration = configuration }
    fun setApkVersionCode(code: Int) = apply { apkVersionCode = code }
    fun setApkVersionName(name: String) = apply { apkVersionName = name }
    fun setApkSize(size: String) = apply { apkSize = size }
    fun setApkDescription(description: String) = apply { apkDescription = description }

    fun download() {
        // An offered code equal to the installed one counts as current: installed 12 and offered
        // 12 shows no dialog, while offered 13 does.
        if (apkVersionCode <= AppUtils.getVerCode(context)) {
            if (showNewerToast) Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            return
        }
        val forced = configuration.forced
        val builder = AlertDialog.Builder(context)
            .setTitle("发现新版本")
            .setMessage("版本：v$apkVersionName\n大小：$apkSize\n\n$apkDescription")
            .setPositiveButton("立即更新", null)
            .setCancelable(!forced)
        if (!forced) builder.setNegativeButton("以后再说", null)
        val dialog = builder.create()
        // Outside touches never close the dialog; only the back key or the negative button can,
        // and only when not forced.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            configuration.buttonTextColor?.let {
                val accent = TypedValue().also { v -> context.theme.resolveAttribute(android.R.attr.colorAccent, v, true) }.data
                // A resolved colour value of 0 falls back to the fixed blue value.
                button.setBackgroundColor(if (accent != 0) accent else 0xFF3F51B5.toInt())
                button.setTextColor(it)
            }
            button.setOnClickListener {
                val file = downloaded
                // The click either installs the downloaded file, starts a new download, or does
                // nothing while a download runs.
                if (file != null) install(file) else if (!downloading) startDownload(dialog, button)
            }
        }
        dialog.setOnDismissListener {
            // Closing the dialog does not stop the download thread; the toast only tells the user
            // it continues.
            if (downloading && configuration.backgroundToast) {
                Toast.makeText(context, "正在后台下载新版本", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    private fun startDownload(dialog: AlertDialog, button: Button) {
        downloading = true
        button.isEnabled = false
        // externalCacheDir is null when shared storage is unavailable, so the internal cache dir
        // is used instead.
        val file = File(context.externalCacheDir ?: context.cacheDir, apkName)
        log("download $apkUrl -> $file")
        val client = OkHttpClient.Builder()
            .sslSocketFactory(SSLUtil.getSSLSocketFactory())
            .hostnameVerifier(SSLUtil.getHostnameVerifier())
            .build()
        Thread {
            try {
                client.newCall(Request.Builder().url(apkUrl).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body is thrown, so it follows the same
                    // onFailed path as a network error.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                    // contentLength() is -1 when the server sends no length, and then the percent
                    // stays at 0 until onFinished.
                    val total = body.contentLength()
                    var done = 0L
                    var shown = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // For example, total 2,000,000 and done 1,010,000 gives
                                // 101,000,000 / 2,000,000 = 50 by integer division.
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                // Posts only when the whole percent changes, so a download of
                                // known size posts at most 101 updates.
                                if (percent != shown) {
                                    shown = percent
                                    mainHandler.post { onProgress(dialog, percent) }
                                }
                            }
                        }
                    }
                }
                // Posted after the streams close, and therefore after every progress post.
                mainHandler.post { onFinished(dialog, button, file) }
            } catch (e: Exception) {
                log("download failed: $e")
                // Any exception, including a bad URL or a write error, re-enables the button for a
                // retry.
                mainHandler.post { onFailed(dialog, button) }
            }
        }.start()
    }

    private fun onProgress(dialog: AlertDialog, percent: Int) {
        dialog.setMessage("正在下载：$percent%")
        notifyProgress(percent)
    }

    private fun onFinished(dialog: AlertDialog, button: Button, file: File) {
        downloading = false
        downloaded = file
        log("download finished")
        notifyProgress(100)
        dialog.setMessage("下载完成")
        button.text = "安装"
        button.isEnabled = true
        // With autoInstall off, the user taps the button, now labelled install, to open the
        // installer.
        if (configuration.autoInstall) install(file)
    }

    private fun onFailed(dialog: AlertDialog, button: Button) {
        downloading = false
        dialog.setMessage("下载失败，请重试")
        button.text = "重试"
        // downloaded stays null, so the next click starts a fresh download.
        button.isEnabled = true
    }

    private fun install(file: File) {
        try {
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority covers the cache directory; the catch turns that into a toast.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            context.startActivity(
                Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: Exception) {
            log("install failed: $e")
            Toast.makeText(context, "无法打开安装页面", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    private fun notifyProgress(percent: Int) {
        if (!configuration.notificationShown) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists with this id does nothing, so calling this on
            // every update is harmless.
            manager.createNotificationChannel(NotificationChannel("appupdate", "应用更新", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(context, "appupdate")
        } else Notification.Builder(context)
        // The fixed id 1 makes each update replace the same notification, which can be swiped away
        // only after reaching 100.
        manager.notify(
            1, builder.setSmallIcon(smallIcon).setContentTitle(apkName)
                .setProgress(100, percent, false).setOngoing(percent < 100).build()
        )
    }

    private fun log(message: String) {
        if (configuration.logEnabled) Log.d("AppUpdate", message)
    }

    companion object {
        fun getInstance(context: Context) = DownloadManager(context)
    }
}
