/*
 * Wraps the settings, VIP, update, login background and avatar calls on
 * RetrofitManager.settingService as Singles, each switched through SchedulerUtils.ioToMain. The
 * server setting is kept in mSetting once it loads, so getSettingCache can serve it without
 * another request, while getSetting always goes to the network. Calls that need the current user
 * read its id from MyApplication.instance instead of taking it as an argument.
 */
package com.raltenex.android.blindbox.net.repo

import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.bean.ImageBean
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UpdateInfo
import com.raltenex.android.blindbox.bean.VIPInfo
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Part
import unnamed.getMetaValue

object SettingRepo {

    /**
     * Stays null until a load succeeds. A failed load leaves it null, so the next getSettingCache
     * call tries the server again.
     */
    private var mSetting: Setting? = null

    /**
     * Returns the cached setting, loading and caching it on first use.
     */
    fun getSettingCache(): Single<Setting> {
        val setting = mSetting
        return if (setting != null) {
            // On the cached path the value is emitted at once on the subscriber's thread, without
            // ioToMain.
            Single.just(setting)
        } else {
            getSetting().flatMap {
                mSetting = it
                Single.just(it)
            }
        }
    }

    /**
     * Loads the setting from the server.
     */
    fun getSetting(): Single<Setting> {
        return RetrofitManager.settingService.getSetting()
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun queryVIPInfo(): Single<VIPInfo> {
        return RetrofitManager.settingService.queryVIPInfo(MyApplication.instance.userid)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())

    }

    /**
     * Queries update information.
     * @param version App version
     */
    fun queryUpdateInfo(version: String): Single<UpdateInfo> {
        return RetrofitManager.settingService.queryUpdateInfo(
            version = version,
            channelId = (getMetaValue<Int>(MyApplication.instance, "channleID") ?: 3).toLong()
        ).flatMap {
            if (it.err_code == 0) {
                // A success code with null data still fails: err_code 0 with no data gives
                // ApiException(0, err_msg), so subscribers never receive a null.
                if (it.data != null) Single.just(it.data)
                else Single.error(ApiException(it.err_code, it.err_msg))
            } else {
                Single.error(ApiException(it.err_code, it.err_msg))
            }
        }.compose(SchedulerUtils.ioToMain())
    }

    fun getLoginBacImage(): Single<List<ImageBean>> {
        return RetrofitManager.settingService.getLoginBacImage()
            .flatMap {
                if (it.err_code == 0) {
                    // The same null-data rule as queryUpdateInfo applies: an empty success becomes
                    // an ApiException with code 0.
                    if (it.data != null) Single.just(it.data)
                    else Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    fun updateAvatar(
        field: String,
        @Part data: MultipartBody.Part
    ): Single<String> {
        val user_id = MyApplication.instance.userid
        // field and the user id are sent as text/plain multipart bodies next to the file part
        // data.
        val field_body = toRequestBody(field)
        val user_id_body = toRequestBody(user_id.toString())
        return RetrofitManager.settingService.updateAvatar(
            field_body,
            user_id_body,
            data
        ).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }


    private fun toRequestBody(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }
}
