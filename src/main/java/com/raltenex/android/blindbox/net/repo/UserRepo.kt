/*
 * Wraps the user-related endpoints of `RetrofitManager.userService` as RxJava streams for account
 * features: login, recharge, favourites, addresses, coupons, messages, feedback, search history
 * and profile. Each method builds the request arguments, sometimes as a key/value map. It then
 * unwraps the response envelope, either through `ResponseMapper`/`ObservableResponseMapper` or an
 * inline `err_code` check that turns a non-zero code into an `ApiException`. Most methods finish
 * with `SchedulerUtils.ioToMain()`. Many read the current user id from
 * `MyApplication.instance.getUserid()` at call time, while others expect the caller to pass
 * `user_id`.
 */
package com.raltenex.android.blindbox.net.repo

import cn.jpush.android.api.JPushInterface

import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.bean.AddressResult
import com.raltenex.android.blindbox.bean.CollectItem
import com.raltenex.android.blindbox.bean.Coupon
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.bean.FeedBackResult
import com.raltenex.android.blindbox.bean.Invitation
import com.raltenex.android.blindbox.bean.MessageItem
import com.raltenex.android.blindbox.bean.Mobile
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.PriceIndex
import com.raltenex.android.blindbox.bean.ReChargeAliOrder
import com.raltenex.android.blindbox.bean.ReChargeWxOrder
import com.raltenex.android.blindbox.bean.RechargeOrderStatus
import com.raltenex.android.blindbox.bean.SearchIndex
import com.raltenex.android.blindbox.bean.SupportItem
import com.raltenex.android.blindbox.bean.SupportItemDetail
import com.raltenex.android.blindbox.bean.UnReadCount
import com.raltenex.android.blindbox.bean.UserHomePage
import com.raltenex.android.blindbox.bean.UserIndex
import com.raltenex.android.blindbox.bean.UserInfo
import com.raltenex.android.blindbox.bean.VIPStatus
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.ObservableResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException

import io.reactivex.Observable
import io.reactivex.Single

import unnamed.getMetaValue

/**
 * A stateless singleton with no fields. Every method reads what it needs (user id, manifest
 * metadata, push token) when it is called, so nothing is cached between calls.
 */
object UserRepo {

    fun getUserIndex(): Single<UserIndex> {
        // The user id is fetched when this method runs. A call made after the logged-in user
        // changes therefore targets the new id, but a `Single` already built keeps the old one.
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.getUserIndex(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Unlike `getUserIndex`, the user id comes from the caller, so it can differ from the
     * application's current user.
     */
    fun getRechargeIndex(user_id: Long): Single<PriceIndex> {
        return RetrofitManager.userService.getRechargeIndex(user_id).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun createWxReCharge(user_id: Long, price_id: Int): Single<ReChargeWxOrder> {
        // The payment channel is fixed by the literal third argument, so picking this method or
        // `createAliReCharge` is what selects the channel for the same `price_id`.
        return RetrofitManager.userService.createWxReCharge(user_id, price_id, "wechat")
            .flatMap(ResponseMapper()).compose(SchedulerUtils.ioToMain())
    }

    fun createAliReCharge(user_id: Long, price_id: Int): Single<ReChargeAliOrder> {
        return RetrofitManager.userService.createAliReCharge(user_id, price_id, "ali")
            .flatMap(ResponseMapper()).compose(SchedulerUtils.ioToMain())
    }

    /**
     * The order is looked up by `recharge_id` alone. No user id is sent with this request.
     */
    fun checkRechargeStatus(recharge_id: String): Single<RechargeOrderStatus> {
        return RetrofitManager.userService.checkRechargeStatus(recharge_id)
            .flatMap(ResponseMapper()).compose(SchedulerUtils.ioToMain())
    }

    /**
     * This overload sends the social-account fields (`sns_type`, `unionid`, `gender`, `nickname`,
     * `headimgurl`) along with mobile and captcha. It is chosen over the shorter overload whenever
     * all seven arguments are passed.
     */
    fun loginByMobile(
            sns_type: String,
            mobile: String,
            captcha: String,
            gender: String,
            unionid: String,
            headimgurl: String,
            nickname: String
    ): Single<UserInfo> {
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["captcha"] = captcha
        // The channel comes from the manifest metadata key "channleID", read as an Int and widened
        // to Long. For example, metadata 12 gives 12; a missing key gives the fallback 3.
        map["channel_id"] =
            getMetaValue<Int>(MyApplication.instance, "channleID")?.toLong() ?: 3
        map["platform"] = "android"
        map["sns_type"] = sns_type
        map["unionid"] = unionid
        map["gender"] = gender
        map["nickname"] = nickname
        map["headimgurl"] = headimgurl
        // The JPush registration id is read at each login and sent as `push_token`, so the server
        // gets the device's current id with every login.
        map["push_token"] = JPushInterface.getRegistrationID(MyApplication.instance)
        return RetrofitManager.userService.loginByMobile(map).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Both default parameters are evaluated on each call, so the manifest is read again every time
     * a caller omits `channel_id`.
     */
    fun loginByMobile(
            mobile: String,
            captcha: String,
            channel_id: Long = getMetaValue<Int>(MyApplication.instance, "channleID")?.toLong() ?: 3,
            platform: String = "android",
            ): Single<UserInfo> {

        // The map is posted through the same `userService.loginByMobile` call as the longer
        // overload, only without the social-account keys.
        val map = mutableMapOf<String, Any>()
        map["mobile"] = mobile
        map["captcha"] = captcha
        map["channel_id"] = channel_id
        map["platform"] = platform
        map["push_token"] = JPushInterface.getRegistrationID(MyApplication.instance)
        return RetrofitManager.userService.loginByMobile(map).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * This returns an Observable and maps through ObservableResponseMapper rather than ResponseMapper, so
     * callers cannot treat it like the Single-based logins.
     */
    fun loginByWeChat(
            sns_type: String = "wechat",
            unionid: String,
            channel_id: Long = getMetaValue<Int>(MyApplication.instance, "channleID")?.toLong() ?: 3,
            platform: String = "android",
    ): Observable<UserInfo> {
        val map = mutableMapOf<String, Any>()
        map["sns_type"] = sns_type
        map["unionid"] = unionid
        map["channel_id"] = channel_id
        map["platform"] = platform
        map["push_token"] = JPushInterface.getRegistrationID(MyApplication.instance)
        // The WeChat login goes to `loginByWebChat`, which yields an `Observable`. For that reason
        // the envelope is unwrapped with `ObservableResponseMapper`.
        return RetrofitManager.userService.loginByWebChat(map).flatMap(ObservableResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The result type is String: whatever data the mapper extracts from the envelope is handed to
     * the caller as is.
     */
    fun sendVerificationCode(mobile: String): Single<String> {
        return RetrofitManager.userService.sendVerificationCode(mobile).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getCollectList(page: Int): Single<PageData<List<CollectItem>>> {
        return MyApplication.instance.getUserid().let {
            // The page size is fixed at 20 and `page` is passed through unchanged. The envelope is
            // unwrapped inline here because `meta` is needed as well as `data`.
            RetrofitManager.userService.getCollectList(it, page, 20).flatMap {
                if (it.err_code == 0) {
                    val data = PageData<List<CollectItem>>()
                    data.data = it.data
                    // `meta.totalCount` is copied into `totalPage` unchanged. Callers reading
                    // `totalPage` get exactly the server's `totalCount` figure.
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                } else {
                    // A non-zero `err_code` ends the stream with an `ApiException` carrying the
                    // server's code and message. Subscribers see this in `onError`, not as a
                    // `PageData`.
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Uses the current user id. Together with `addCollect`, the same `series_id` identifies the
     * favourite being removed or added.
     */
    fun cancelCollect(series_id: Long): Single<Int> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.cancelCollect(it, series_id).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun addCollect(series_id: Long): Single<Int> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.addCollect(it, series_id).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Feedback takes `user_id` from the caller, and all five values go into one map, so empty
     * strings are sent as given rather than left out.
     */
    fun createFeedBack(
            user_id: Long,
            content: String,
            mobile: String,
            wechat_id: String,
            qq: String
    ): Single<FeedBackResult> {
        val map = mutableMapOf<String, Any>()
        map["mobile"] = mobile
        map["user_id"] = user_id
        map["content"] = content
        map["wechat_id"] = wechat_id
        map["qq"] = qq
        return RetrofitManager.userService.createFeedBack(map).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getSupportList(): Single<List<SupportItem>> {
        return RetrofitManager.userService.getSupportList().flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getSupportDetail(support_id: Long): Single<SupportItemDetail> {
        return RetrofitManager.userService.getSupportDetail(support_id).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The address list is keyed by the caller's `user_id`, not by `getUserid()`.
     */
    fun getAddressList(user_id: Long): Single<List<AddressItem>> {
        return RetrofitManager.userService.getAddressList(user_id).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * `isDefault` is sent as an Int under the key "default", not a Boolean. The region fields are
     * ids (Int), while `street` carries the free text.
     */
    fun createAddress(
            user_id: Long,
            province_id: Int,
            city_id: Int,
            district_id: Int,
            street: String,
            name: String,
            mobile: String,
            isDefault: Int
    ): Single<AddressResult> {
        val map = mutableMapOf<String, Any>()
        map["user_id"] = user_id
        map["province_id"] = province_id
        map["city_id"] = city_id
        map["district_id"] = district_id
        map["street"] = street
        map["name"] = name
        map["mobile"] = mobile
        map["default"] = isDefault
        return RetrofitManager.userService.createAddress(map).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun deleteAddress(user_id: Long, address_id: Long): Single<Int> {
        return RetrofitManager.userService.deleteAddress(user_id, address_id)
            .flatMap(ResponseMapper()).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Builds the same map as `createAddress` plus `address_id`, and posts it to `editAddress`. The
     * server needs `address_id` to know which record to replace.
     */
    fun updateAddress(
            user_id: Long,
            address_id: Long,
            province_id: Int,
            city_id: Int,
            district_id: Int,
            street: String,
            name: String,
            mobile: String,
            isDefault: Int
    ): Single<AddressResult> {
        val map = mutableMapOf<String, Any>()
        map["user_id"] = user_id
        map["province_id"] = province_id
        map["city_id"] = city_id
        map["district_id"] = district_id
        map["street"] = street
        map["name"] = name
        map["mobile"] = mobile
        map["default"] = isDefault
        map["address_id"] = address_id
        return RetrofitManager.userService.editAddress(map).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Only the two ids are sent. Which address becomes default is decided by `address_id`.
     */
    fun setDefaultAddress(user_id: Long, address_id: Long): Single<Int> {
        return RetrofitManager.userService.setDefaultAddress(user_id, address_id)
            .flatMap(ResponseMapper()).compose(SchedulerUtils.ioToMain())
    }

    fun getCouponList(page: Int, status: Int): Single<PageData<List<CouponItem>>> {
        return MyApplication.instance.getUserid().let {
            // The argument order is user id, then `status`, then `page`, then the fixed size 20.
            // `status` filters the coupon list and is forwarded unchanged.
            RetrofitManager.userService.getCouponList(it, status, page, 20)
                .flatMap {
                    if (it.err_code == 0) {
                        val data = PageData<List<CouponItem>>()
                        data.data = it.data
                        data.totalPage = it.meta.totalCount
                        Single.just(data)
                    } else {
                        Single.error(ApiException(it.err_code, it.err_msg))
                    }
                }.compose(SchedulerUtils.ioToMain())
        }
    }

    fun getMessageList(
            user_id: Long,
            category: Int,
            page: Int
    ): Single<PageData<List<MessageItem>>> {
        // Same page-size and envelope handling as the other paged lists, but the user id comes
        // from the caller and `category` picks the message group.
        return RetrofitManager.userService.getMessageList(user_id, category, page, 20)
            .flatMap {
                if (it.err_code == 0) {
                    val data = PageData<List<MessageItem>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    fun getSearchIndex(user_id: Long): Single<SearchIndex> {
        return RetrofitManager.userService.getSearchIndex(user_id).flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Clears history for the current user only. The Int result is whatever the mapper extracts.
     */
    fun clearSearchHistory(): Single<Int> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.clearSearchHistory(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun getNewCoupons(): Single<List<Coupon>> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.getNewCoupons(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Sends only the current user id. Which coupons are drawn is decided on the server side.
     */
    fun drawCoupons(): Single<Int> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.drawCoupons(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun getUserHomePage(user_id: Long): Single<UserHomePage> {
        // Worked example: with a logged-in id of 42, `getUserHomePage(-1)` requests 42 while
        // `getUserHomePage(7)` requests 7. The current id is read even when it ends up unused.
        return MyApplication.instance.getUserid().let { uid ->
            // -1 stands for the logged-in user
            RetrofitManager.userService.getUserHomePage(if (user_id == -1L) uid else user_id)
                .flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun getInviteList(): Single<Invitation> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.getInviteList(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun updateProfile(nickname: String): Single<UserInfo> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.updateProfile(it, nickname)
                .flatMap {
                    // The inline unwrap emits `data` when `err_code` is 0 and otherwise fails with
                    // an `ApiException` carrying the code and message.
                    if (it.err_code == 0) Single.just(it.data) else Single.error(
                        ApiException(
                            it.err_code,
                            it.err_msg
                        )
                    )
                }
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun getVIPStatus(): Single<VIPStatus> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.getVIPStatus(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Unlike the other methods, no `ioToMain` is composed here. The stream runs on whatever
     * scheduler the service or the subscriber provides, so callers must choose threads themselves.
     */
    fun getAliAuthStr(): Observable<String> {
        return RetrofitManager.userService.getAliAuthStr()
            .flatMap { if (it.err_code == 0) Observable.just(it.data) else Observable.error(ApiException(it.err_code, it.err_msg)) }
    }

    fun bindMobile(mobile: String, code: String): Single<Mobile> {
        return MyApplication.instance.getUserid().let {
            // The verification code is sent under the key "captcha", matching the login requests,
            // along with the current user id.
            val map = mutableMapOf<String, Any>()
            map["mobile"] = mobile
            map["captcha"] = code
            map["user_id"] = it
            RetrofitManager.userService.bindMobile(map)
                .flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }

    /**
     * Uses the current user id. The `UnReadCount` is whatever the mapper extracts from the
     * envelope.
     */
    fun getUnReadMsg(): Single<UnReadCount> {
        return MyApplication.instance.getUserid().let {
            RetrofitManager.userService.getUnReadMsg(it).flatMap(ResponseMapper())
                .compose(SchedulerUtils.ioToMain())
        }
    }
}
