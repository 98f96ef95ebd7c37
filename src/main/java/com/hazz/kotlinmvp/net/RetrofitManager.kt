/*
 * Builds the app's Retrofit clients and the OkHttp client underneath them, with the base URL taken
 * from a host and port kept in preferences. Each request passes through the interceptors in the
 * order they are added: query, header signing, token, then logging. The header interceptor signs
 * the request's query parameters with createAppSign. `service` is built when the object is first
 * loaded and rebuilt by changeUrl, while the lazy services are each built once, on first access,
 * from whatever host and port are stored at that moment.
 */
package com.hazz.kotlinmvp.net

import android.text.TextUtils
import cn.hukecn.utils.Preference
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.net.LoggingInterceptor
import com.raltenex.android.blindbox.net.StringConverterFactory
import com.raltenex.android.blindbox.net.TokenInterceptor
import com.raltenex.android.blindbox.net.api.ApiService
import com.raltenex.android.blindbox.net.api.BoxService
import com.raltenex.android.blindbox.net.api.DanService
import com.raltenex.android.blindbox.net.api.GoodsService
import com.raltenex.android.blindbox.net.api.LotteryService
import com.raltenex.android.blindbox.net.api.PayService
import com.raltenex.android.blindbox.net.api.SettingService
import com.raltenex.android.blindbox.net.api.UserService
import com.raltenex.android.blindbox.utils.SSLUtil
import com.hazz.kotlinmvp.utils.NetworkUtil
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.getMetaValue
import java.io.File
import java.net.URLEncoder
import java.util.Arrays
import java.util.concurrent.TimeUnit

object RetrofitManager {

    private var token by Preference("token", "")

    /**
     * Read on every getRetrofit call, so changing it only affects clients built afterwards.
     */
    private var host by Preference("host", "api.server.example")

    private var port by Preference("port", "")

    /**
     * Built during object initialization from the stored host and port; changeUrl replaces it.
     */
    var service: ApiService = getRetrofit().create(ApiService::class.java)

    /**
     * Persists the new host and port before rebuilding `service`, because getRetrofit reads them.
     * Lazy services that were already created keep their old base URL.
     */
    fun changeUrl(host: String, port: String) {
        this.host = host
        this.port = port
        service = getRetrofit().create(ApiService::class.java)
    }

    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor {
            val original = it.request()
            val originalHttpUrl = original.url()
            val url = originalHttpUrl.newBuilder().build()
            val request = original.newBuilder().url(url).build()
            it.proceed(request)
        }
    }

    /**
     * Collects the URL's query parameters into a map and adds fixed client headers, a timestamp
     * and a signature over those parameters.
     */
    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor {
            val nowParams = mutableMapOf<String, String>()
            var request = it.request()
            val count = request.url().querySize()
            val url = request.url()
            // If a name repeats in the query, the later value overwrites the earlier one, so only
            // the last value is signed.
            for (i in 0..count - 1) {
                val key = url.queryParameterName(i)
                val value = url.queryParameterValue(i)
                nowParams[key] = value
            }
            // Unix time in seconds, not milliseconds.
            val ts = System.currentTimeMillis() / 1000
            request = request.newBuilder()
                .addHeader("ts", "$ts")
                .addHeader("channel-id", getMetaValue<Any>(MyApplication.instance, "channleID").toString())
                .addHeader("framework-ver", "1.0.17")
                .addHeader("platform", "android")
                .addHeader("client-type", "app")
                .addHeader("app-sign", createAppSign(nowParams))
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build()
            it.proceed(request)
        }
    }

    /**
     * MD5 over the sorted, url-encoded, non-blank query parameters followed by the app secret.
     */
    internal fun createAppSign(queryParams: MutableMap<String, String>): String {
        // Sorting by key makes the signature independent of parameter order in the URL.
        val keys = queryParams.keys.toTypedArray()
        Arrays.sort(keys)
        val nowParams = StringBuilder()
        keys.forEach {
            val value = queryParams[it]
            // Null or blank values are left out entirely. For example, {b="2", a="x y", c=""}
            // yields "a=x+y&b=2", because c is skipped and URLEncoder turns the space into "+".
            if (!value.isNullOrBlank()) {
                val valueEncode = URLEncoder.encode(value, "utf-8")
                nowParams.append(it).append("=").append(valueEncode).append("&")
            }
        }
        var baseParams = ""
        // With no non-blank parameters nothing was appended, so baseParams stays empty and the
        // digest covers only the secret.
        if (nowParams.endsWith("&")) {
            // drop the trailing "&"
            baseParams = nowParams.removeRange(nowParams.length - 1 until nowParams.length).toString().toLowerCase()
        }
        // The same builder is reused to assemble the digest input: the joined parameters followed
        // by the secret from the manifest metadata.
        nowParams.clear()
        val secret = getMetaValue<Any>(MyApplication.instance, "secret")
        // The 16-byte MD5 becomes 32 hex characters, which are then uppercased.
        return String(Hex.encodeHex(DigestUtils.md5(nowParams.append(baseParams).append(secret).toString()))).toUpperCase()
    }

    /**
     * 为okhttp 添加缓存
     * */
    private fun addCacheInterceptor(): Interceptor {
        return Interceptor { chain ->
            var request = chain.request()
            if (!NetworkUtil.isNetworkAvailable(MyApplication.instance)) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE) //没网络，则从缓存里读取
                    .build()
            }
            val response = chain.proceed(request)
            if (NetworkUtil.isNetworkAvailable(MyApplication.instance)) {
                val maxAge = 0   //有网络时 设置缓存时间为0
                response.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .removeHeader("Retrofit")
                    .build()

            } else {
                //无网络时，设置超时为4周
                val maxStale = 60 * 60 * 24 * 28
                response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                    .removeHeader("nyn")
                    .build()
            }
            response
        }
    }


    internal fun getRetrofit(): Retrofit {
        val url = StringBuilder()
        url.append("https://").append(host)
        // Only the trimmed port is tested; the untrimmed value is what gets appended.
        if (!TextUtils.isEmpty(port.trim())) {
            url.append(":").append(port)
        }
        url.append("/")

        // StringConverterFactory is registered before Gson, so Retrofit offers it each type first.
        return Retrofit.Builder()
            .baseUrl(url.toString())
            .client(getOkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


    /**
     * Each call creates a new client and a new Cache on the same "cache" directory, so every
     * Retrofit instance gets its own client.
     */
    private fun getOkHttpClient(): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor()

        val file = File(MyApplication.instance.cacheDir, "cache")
        // 50 × 1024 × 1024 = 52,428,800 bytes.
        val cacheSize = 50 * 1024 * 1024
        val cache = Cache(file, cacheSize.toLong())

        // OkHttp runs application interceptors in the order added, so the logging interceptor sees
        // the headers added by the header and token interceptors.
        return OkHttpClient.Builder()
            .addInterceptor(addQueryParameterInterceptor())
            .addInterceptor(addHeaderInterceptor())
            .addInterceptor(TokenInterceptor())
            .sslSocketFactory(SSLUtil.getSSLSocketFactory())
            .hostnameVerifier(SSLUtil.getHostnameVerifier())
            .addInterceptor(loggingInterceptor)
            .cache(cache)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

    }

    /**
     * Each service is created once, on first access, from a fresh Retrofit, and is not rebuilt by
     * changeUrl.
     */
    val goodsService: GoodsService by lazy { getRetrofit().create(GoodsService::class.java) }
    val danService: DanService by lazy { getRetrofit().create(DanService::class.java) }
    val boxService: BoxService by lazy { getRetrofit().create(BoxService::class.java) }
    val userService: UserService by lazy { getRetrofit().create(UserService::class.java) }
    val settingService: SettingService by lazy { getRetrofit().create(SettingService::class.java) }
    val payService: PayService by lazy { getRetrofit().create(PayService::class.java) }
    val lotteryService: LotteryService by lazy { getRetrofit().create(LotteryService::class.java) }

}
