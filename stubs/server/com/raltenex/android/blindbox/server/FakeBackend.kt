// Stand-in for the app's backend and socket.io server (not served): in-memory HTTPS API and h5 pages, pictures over plain http, on 127.0.0.1.
package com.raltenex.android.blindbox.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.random.Random

/**
 * Keeps every user, order and item in memory, filled by seed() at start and lost when the process
 * ends, whereas a real backend keeps them in storage. Payment notices, SMS delivery, warehouse
 * shipping and friends' help arrive through the test-only methods here rather than from outside
 * services.
 */
class FakeBackend {
    private class Fail(msg: String) : Exception(msg)
    private class Page(val list: List<Any?>, val page: Int, val size: Int)
    private class Req(val p: Map<String, String>, val files: Map<String, ByteArray>) {
        fun opt(k: String) = p[k]?.takeIf { it.isNotBlank() }
        fun s(k: String) = opt(k) ?: throw Fail("缺少参数$k")
        fun l(k: String) = s(k).trim().toLongOrNull() ?: throw Fail("参数${k}错误")
        fun i(k: String) = l(k).toInt()
        fun page(list: List<Any?>) = Page(list, p["page"]?.toIntOrNull() ?: 1, p["pageSize"]?.toIntOrNull() ?: 20)
    }
    private class User(val user_id: Long, var mobile: String, var nickname: String, var avatar: String, var gender: Int) {
        var balance: BigDecimal = BigDecimal.ZERO; var vipExpire = 0L; var token = ""; var couponDrawn = false
        val sns = HashMap<String, String>(); val history = mutableListOf<String>(); val collects = LinkedHashMap<Long, Long>()
    }
    private class Good(val goods_id: Long, val series_id: Long, val name: String, val image: String, val price: String, val recover_price: String, val normal: Int, val type: String)
    private class Series(val id: Long, val name: String, val type: String, val cat: Long, val price: BigDecimal, val roundSize: Int) {
        val goods = mutableListOf<Good>(); val prizes = mutableListOf<Good>(); var sale = 0; var collect = 0; var views = 0; var round: Round? = null
    }
    private class Round(val lottery_id: Long, val series: Series, val sn: Int) { val entries = mutableListOf<Item>(); var lucky = 0; var luckyUser = 0L; var time = 0L }
    private class Item(val id: Long, val user: Long, val good: Good, val order: String, val time: Long, val round: Round?, val number: Int) { var state = "box" }
    private class CouponRow(val code: String, @Transient val user: Long, val name: String, val content: String, val condition: String, val price: String, var end_at: Long, val series_id: Long) { var status = -1 }
    private class BoxOrder(val id: String, val user: User, val s: Series, val qty: Int, val raw: BigDecimal, val coupon: CouponRow?, val amount: BigDecimal, val created: Long) {
        var status = 0; var balancePaid: BigDecimal = BigDecimal.ZERO; val items = mutableListOf<Item>()
    }
    private class Address(val address_id: Long, val user_id: Long, val created_at: Long) {
        var name = ""; var mobile = ""; var province_id = 0; var city_id = 0; var district_id = 0; var street = ""; var address = ""; var default = 0; var updated_at = 0L
    }
    private class ShipOrder(val id: String, val user: User, val items: List<Item>, val addr: Address, val freight: BigDecimal, val p: Map<String, String>, val created: Long) { var status = "wait_pay"; var paidAt = 0L; var sentAt = 0L; var cards = emptyList<Map<String, String>>() }
    private class Paid(val id: String, val user: User, val amount: BigDecimal, val tier: Tier?) { var status = 0 }
    private class Tier(val price_id: Int, val price: String, val largess_price: String)
    private class Bill(@Transient val user: Long, val amount: String, val content: String, val created_at: Long)
    private class Recover(val order_id: String, @Transient val user: Long, val amount: String, val items: List<Map<String, Any?>>, val created_at: Long)
    private class Message(val id: Long, val user_id: Long, val title: String, val content: String, val link: Map<String, Any?>, val created_at: Long) {
        val message_id = id; val ssage_id = id; val category = "1"; val avatar = ""; val nickname = "系统消息"; var status = 0
    }
    private class Dan(val dan_id: Long, val series_id: Long, val user_id: Long, val content: String, val page: String, val created_at: Long, val user: Map<String, Any?>) { val color = "#FFFFFF"; val pos = "0" }
    private class Prop(val prop_id: Long, @Transient val user: Long, @Transient val series: Long, val nickname: String, val items: List<Map<String, Any?>>) { @Transient var seen = false }
    private class Feedback(val feedback_id: Long, val user_id: String, val mobile: String, val content: String, val wechat_id: String, val qq: String, val created_at: Long) { val reply_admin_id = 0 }

    private val gson = Gson()
    /** v1/order/view sends what has not happened yet (express, send and pay times) as null. */
    private val nullsGson = GsonBuilder().serializeNulls().create()
    private val routes = HashMap<String, Req.() -> Any?>()
    private val users = LinkedHashMap<Long, User>(); private val captchas = HashMap<String, String>()
    private val categories = mutableListOf<Map<String, Any?>>(); private val series = LinkedHashMap<Long, Series>()
    private val items = mutableListOf<Item>(); private val rounds = mutableListOf<Round>(); private val coupons = mutableListOf<CouponRow>()
    private val boxOrders = LinkedHashMap<String, BoxOrder>(); private val shipOrders = LinkedHashMap<String, ShipOrder>()
    private val vipOrders = HashMap<String, Paid>(); private val recharges = HashMap<String, Paid>()
    private val addresses = mutableListOf<Address>(); private val bills = mutableListOf<Bill>(); private val recovers = mutableListOf<Recover>()
    private val messages = mutableListOf<Message>(); private val dans = mutableListOf<Dan>(); private val feedbacks = mutableListOf<Feedback>(); private val props = mutableListOf<Prop>()
    private val hot = linkedMapOf("萌宠" to 12, "一番赏" to 9, "星空" to 7, "集卡" to 5)
    private val articles = HashMap<Long, Pair<String, String>>(); private val supports = mutableListOf<Triple<Long, String, String>>()
    private val supportViews = HashMap<Long, Int>(); private val uploads = HashMap<String, ByteArray>(); private val merges = HashMap<String, Int>()
    private val tiers = listOf(Tier(1, "10.00", "0.00"), Tier(2, "50.00", "2.00"), Tier(3, "100.00", "5.00"), Tier(4, "200.00", "15.00"))
    private val newPack = listOf(mapOf("condition" to "0", "content" to "全场通用", "day" to 7, "name" to "新人无门槛券", "price" to "5"),
        mapOf("condition" to "50", "content" to "满50可用", "day" to 7, "name" to "新人满减券", "price" to "10"))
    private val carriers = listOf("mobile" to "中国移动", "unicom" to "中国联通", "telecom" to "中国电信", "custom" to "直充到手机号")
        .map { (id, n) -> mapOf("id" to id, "name" to n, "status" to (if (id == "telecom") 0 else 1)) }
    private val vipPrice = BigDecimal("30.00"); private val freight = BigDecimal("10.00")
    private val areas = HashMap<Int, String>().also { m ->
        fun walk(l: List<*>?) { l?.forEach { val e = it as Map<*, *>; m[(e["id"] as Double).toInt()] = e["name"] as String; walk(e["children"] as List<*>?) } }
        File("src/main/assets/province.json").takeIf { it.exists() }?.let { walk(gson.fromJson(it.readText(), List::class.java)) }
    }
    private var seq = 10000L
    /** The update v1/app-update/last offers (content, file_size, file_url, force_update, version...); null: none. */
    @Volatile var appUpdate: Map<String, Any?>? = null
    private var http: HttpsServer? = null
    private var files: HttpServer? = null
    private var io: SocketIOServer? = null
    private var wsPort = 0

    /** "127.0.0.1:PORT", the app's "host" preference. */
    val baseHost get() = "127.0.0.1:${http!!.address.port}"
    val baseUrl get() = "https://$baseHost/"
    val socketUrl get() = "http://127.0.0.1:$wsPort"
    /** The same pages over plain http, as files a chat server hands out. */
    val fileUrl get() = "http://127.0.0.1:${files!!.address.port}/"

    fun start() {
        val pw = "changeit".toCharArray()
        val ks = File.createTempFile("fake-backend", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", ks.path, "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, pw) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, pw) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        http = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl); createContext("/") { handle(it) }; start()
        }
        files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/") { handle(it) }; start() }
        wsPort = ServerSocket(0).use { it.localPort }
        io = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; port = wsPort }).apply { start() }
        seed()
        println("[backend] https://$baseHost/ socket.io $socketUrl")
    }

    fun stop() { http?.stop(0); files?.stop(0); io?.stop() }
    /** The SMS a phone would get: the code last sent to this number. */
    @Synchronized fun captcha(mobile: String) = captchas[mobile]

    /** Test-only: marks an online order (box, shipping, VIP or recharge) paid. */
    @Synchronized fun markPaid(orderId: String) {
        boxOrders[orderId]?.takeIf { it.status == 0 }?.let { settle(it) }
        shipOrders[orderId]?.takeIf { it.status == "wait_pay" }?.let { it.status = "wait_send"; it.paidAt = now() }
        vipOrders[orderId]?.takeIf { it.status == 0 }?.let { it.status = 1; grantVip(it.user) }
        recharges[orderId]?.takeIf { it.status == 0 }?.let {
            it.status = 1; val add = BigDecimal(it.tier!!.price) + BigDecimal(it.tier.largess_price)
            it.user.balance += add; bill(it.user, "+" + m(add), "余额充值")
        }
    }

    /** Test-only: the warehouse ships a paid shipping order (recharge cards are issued then). */
    @Synchronized fun ship(orderId: String) = shipOrders[orderId]?.takeIf { it.status == "wait_send" }?.let { o ->
        o.status = "wait_receive"; o.sentAt = now()
        if (o.p["card_type"].orEmpty().let { it.isNotEmpty() && it != "custom" }) o.cards = o.items.map { mapOf("card_id" to "K${it.id}", "pwd" to UUID.randomUUID().toString().take(8)) }
    }

    /** Test-only: a friend's help (through WeChat) grants a prop: these cards of a series go into the user's cabinet. */
    @Synchronized fun grantProp(userId: Long, seriesId: Long, friend: String, cards: List<String>) {
        val goods = cards.map { n -> series[seriesId]!!.goods.first { it.name == n } }; val id = next()
        goods.forEach { items.add(Item(next(), userId, it, "P$id", System.currentTimeMillis(), null, 0)) }
        props.add(Prop(id, userId, seriesId, friend, goods.map { mapOf("goods_id" to it.goods_id, "image" to it.image, "name" to it.name) }))
    }

    /** Test-only: paths that answer HTTP 500, as a failing network or server would. */
    val broken: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    /** Test-only: lets a user's unused coupons run out. */
    @Synchronized fun expireCoupons(userId: Long) = coupons.filter { it.user == userId && it.status == -1 }.forEach { it.end_at = now() - 1 }

    @Synchronized private fun handle(ex: HttpExchange) {
        println("[backend] ${ex.requestMethod} ${ex.requestURI}")
        val path = ex.requestURI.path.trimStart('/')
        if (path in broken) return ex.sendResponseHeaders(500, -1).also { ex.close() }
        val p = HashMap<String, String>(); val files = HashMap<String, ByteArray>()
        form(ex.requestURI.rawQuery, p)
        val body = ex.requestBody.readBytes(); val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8), p)
        if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=").trim('"'), p, files)
        val (ct, out) = try {
            when {
                // Pictures are drawn on request as plain 120×120 squares tinted from the path's
                // hash, and every audio path gives the same short silent WAV, where a real server
                // returns stored media.
                path.startsWith("img/") -> "image/png" to png(path)
                path.startsWith("upload/") -> "image/jpeg" to (uploads[path] ?: png(path))
                path.startsWith("audio/") -> "audio/wav" to wav()
                path == "article/view" -> "text/html; charset=utf-8" to articlePage(p["id"]?.toLongOrNull()).toByteArray()
                path == "lottery/verify" -> "text/html; charset=utf-8" to verifyPage(p["lottery_id"]?.toLongOrNull()).toByteArray()
                else -> "application/json; charset=utf-8" to (if (path == "v1/order/view") nullsGson else gson).toJson(envelope((routes[path] ?: throw Fail("接口不存在"))(Req(p, files)))).toByteArray()
            }
        } catch (e: Exception) {
            if (e !is Fail) e.printStackTrace()
            "application/json; charset=utf-8" to gson.toJson(mapOf("err_code" to 1, "err_msg" to (e.message ?: "服务器错误"))).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", ct); ex.sendResponseHeaders(200, out.size.toLong()); ex.responseBody.use { it.write(out) }
    }

    private fun envelope(d: Any?): Map<String, Any?> = if (d !is Page) mapOf("err_code" to 0, "err_msg" to "", "data" to d) else {
        val from = ((d.page - 1) * d.size).coerceIn(0, d.list.size)
        mapOf("err_code" to 0, "err_msg" to "", "data" to d.list.subList(from, minOf(from + d.size, d.list.size)), "enable_dan" to 1,
            "_meta" to mapOf("totalCount" to d.list.size, "pageCount" to (d.list.size + d.size - 1) / maxOf(d.size, 1), "currentPage" to d.page, "perPage" to d.size))
    }

    private fun form(s: String?, out: MutableMap<String, String>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        out[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, out: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val h = part.indexOf("\r\n\r\n"); if (h < 0) continue
            val head = part.substring(0, h); val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val bytes = part.substring(h + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if ("filename=" in head) files[name] = bytes else out[name] = String(bytes, Charsets.UTF_8)
        }
    }

    private fun png(name: String): ByteArray {
        val img = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.45f, 0.9f); fillRect(0, 0, 120, 120); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun wav() = ByteArrayOutputStream().also {
        AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(800) { -128 }), AudioFormat(8000f, 8, 1, false, false), 800), AudioFileFormat.Type.WAVE, it)
    }.toByteArray()

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun html(title: String, body: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h3>${esc(title)}</h3>$body</body></html>"
    private fun articlePage(id: Long?) = articles[id]?.let { html(it.first, it.second) } ?: html("文章不存在", "")
    private fun verifyPage(id: Long?): String {
        val r = rounds.find { it.lottery_id == id } ?: return html("抽签不存在", "")
        val rows = r.entries.joinToString("") { "<tr><td>${it.number}</td><td>${esc(users[it.user]?.nickname ?: "")}</td><td>${it.time}</td></tr>" }
        val result = if (r.time == 0L) "<p>未开奖，已参与 ${r.entries.size}/${r.series.roundSize}</p>"
        else "<p>全部参与时间戳之和 ${r.entries.sumOf { it.time }} 除以 ${r.series.roundSize} 取余加 1，得到幸运号码 <b>${r.lucky}</b></p>"
        return html("${r.series.name} 第${r.sn}期 抽签验证", "$result<table border=\"1\"><tr><th>号码</th><th>用户</th><th>时间戳(毫秒)</th></tr>$rows</table>")
    }

    private fun emit(event: String, data: Any) = io?.broadcastOperations?.sendEvent(event, ObjectMapper().readTree(gson.toJson(data)))
    private fun now() = System.currentTimeMillis() / 1000
    private fun next() = ++seq
    private fun m(v: BigDecimal) = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun img(name: String) = "${fileUrl}img/$name.png"
    private fun link(type: String, id: Any, title: String) = mapOf("link_type" to type, "link_data" to mapOf("id" to id.toString(), "image" to img("link$id"), "title" to title))
    private fun bill(u: User, amount: String, content: String) = bills.add(Bill(u.user_id, amount, content, now()))
    /** Test-only: sends a user a system message. */
    @Synchronized fun message(u: Long, title: String, content: String, link: Map<String, Any?>) = messages.add(Message(next(), u, title, content, link, now()))
    private fun vip(u: User?) = if (u != null && u.vipExpire > now()) 1 else 0
    private fun owned(u: User, s: Series? = null) = items.filter { it.user == u.user_id && it.state == "box" && (s == null || it.good.series_id == s.id) }
    private fun seriesHead(s: Series) = mapOf("image" to img("series${s.id}"), "bar_image" to img("bar${s.id}"), "name" to s.name, "series_id" to s.id, "type" to s.type)
    private fun userMap(u: User) = mapOf("avatar" to u.avatar, "mobile" to u.mobile, "nickname" to u.nickname, "user_id" to u.user_id)
    private fun info(u: User?) = mapOf("access_token" to (u?.token ?: ""), "avatar" to (u?.avatar ?: ""), "gender" to (u?.gender ?: 0), "mobile" to (u?.mobile ?: ""),
        "need_bind_mobile" to (if (u == null) 1 else 0), "nickname" to (u?.nickname ?: ""), "user_id" to (u?.user_id ?: 0L), "vip" to vip(u), "vip_expire_at" to (u?.vipExpire ?: 0L))
    private fun Req.user(k: String = "user_id") = users[l(k)] ?: throw Fail("用户不存在，请先登录")
    private fun Req.series() = series[l("series_id")] ?: throw Fail("系列不存在")
    private fun Req.mobile() = s("mobile").also { if (!Regex("1\\d{10}").matches(it)) throw Fail("手机号格式错误") }
    private fun Req.captcha() { if (captchas[mobile()] != s("captcha")) throw Fail("验证码错误"); captchas.remove(p["mobile"]) }
    private fun Req.payment() = s("payment_name").also { if (it != "wechat" && it != "ali") throw Fail("不支持的支付方式") }
    private fun Req.myItems(u: User) = s("items").split(',').filter { it.isNotBlank() }.map { id ->
        items.find { it.id.toString() == id.trim() && it.user == u.user_id && it.state == "box" } ?: throw Fail("物品不存在或已处理")
    }.also { if (it.isEmpty()) throw Fail("请选择物品") }
    /**
     * The payment parameters carry fixed placeholder ids and no real signature, whereas a real
     * server returns parameters signed for the payment provider. Orders here become paid only
     * through markPaid.
     */
    private fun payInfo(payment: String, id: String, amount: BigDecimal): Any = if (payment == "ali") "app_id=stand-in&out_trade_no=$id&total_amount=${m(amount)}"
    else mapOf("appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to id, "package" to "Sign=WXPay", "noncestr" to id, "timestamp" to now().toString(), "sign" to "unsigned")
    private fun addressText(a: Address) = listOf(a.province_id, a.city_id, a.district_id).mapNotNull { areas[it] }.joinToString("") + a.street

    private fun newUser(mobile: String) = User(next(), mobile, "用户" + mobile.takeLast(4), img("avatar"), 0).also {
        users[it.user_id] = it; message(it.user_id, "欢迎加入", "新人礼包已为你准备好，记得领取优惠券。", link("support", 1, "如何开盒"))
    }

    private fun login(u: User) = info(u.also { it.token = UUID.randomUUID().toString() })

    private fun grantVip(u: User) {
        u.vipExpire = maxOf(now(), u.vipExpire) + 30 * 86400
        coupons.add(CouponRow("C${next()}", u.user_id, "会员券", "会员专享", "0", "5", now() + 30 * 86400, 0))
    }

    private fun pick(s: Series): Good {
        var r = Random.nextInt(s.goods.sumOf { 1 + 9 * it.normal }) // hidden goods (normal 0) are 10 times rarer
        return s.goods.first { r -= 1 + 9 * it.normal; r < 0 }
    }

    private fun lot(s: Series) = s.round?.let { mapOf("join_num" to it.entries.size, "max_buy_num" to s.roundSize - it.entries.size, "open_num" to s.roundSize - it.entries.size, "sn" to it.sn) }
    private fun tiles() = series.values.filter { it.round != null }.map { s -> mapOf("goods_price" to s.prizes[0].price, "lottery_image" to s.prizes[0].image,
        "name" to s.prizes[0].name, "progress" to (s.round!!.entries.size * 100 / s.roundSize).toString(), "series_id" to s.id, "sn" to s.round!!.sn) }

    private fun settle(o: BoxOrder) {
        o.status = 1; o.s.sale += o.qty
        repeat(o.qty) {
            val r = o.s.round
            val item = Item(next(), o.user.user_id, pick(o.s), o.id, System.currentTimeMillis(), r, (r?.entries?.size ?: -1) + 1)
            items.add(item); o.items.add(item)
            if (r != null) { r.entries.add(item); if (r.entries.size == o.s.roundSize) draw(r) }
        }
        if (o.s.round != null) { emit("series:${o.s.id}", mapOf("series_id" to o.s.id, "lottery" to lot(o.s))); emit("lotteryIndex", mapOf("data" to tiles())) }
    }

    private fun draw(r: Round) {
        r.time = System.currentTimeMillis(); r.lucky = (r.entries.sumOf { it.time } % r.series.roundSize + 1).toInt()
        r.luckyUser = r.entries.first { it.number == r.lucky }.user
        items.add(Item(next(), r.luckyUser, r.series.prizes[0], "L${r.lottery_id}", r.time, r, r.lucky))
        r.entries.map { it.user }.distinct().forEach {
            message(it, "${r.series.name} 第${r.sn}期已开奖", if (it == r.luckyUser) "恭喜你中奖，奖品已放入盒柜。" else "幸运号码 ${r.lucky}，下次好运。", link("lottery", r.lottery_id, "抽签验证"))
        }
        r.series.round = Round(next(), r.series, r.sn + 1).also { rounds.add(it) }
    }

    private fun ownedGoods(u: User, goods: List<Good>) = goods.map { g -> mapOf("goods_id" to g.goods_id, "image" to g.image, "name" to g.name,
        "qty" to items.count { it.user == u.user_id && it.state == "box" && it.good == g }, "series_id" to g.series_id, "type" to g.type) }

    private fun box(u: User, s: Series): Map<String, Any?> {
        val mine = owned(u, s)
        return seriesHead(s) + mapOf("goods_num" to s.goods.size, "have_num" to mine.map { it.good }.filter { it in s.goods }.distinct().size,
            "have_total_num" to mine.size, "largess_goods_num" to mine.count { it.good in s.prizes })
    }

    private fun lotteryRow(r: Round, u: User?) = mapOf("goods_image" to r.series.prizes[0].image, "goods_name" to r.series.prizes[0].name, "lottery_id" to r.lottery_id,
        "lucky_number" to r.lucky, "lucky_user_id" to r.luckyUser, "numbers" to r.entries.filter { it.user == u?.user_id }.map { it.number },
        "progress" to (r.entries.size * 100 / r.series.roundSize).toString(), "series" to mapOf("image" to img("series${r.series.id}"), "name" to r.series.name, "series_id" to r.series.id),
        "series_id" to r.series.id, "sn" to r.sn, "status" to (if (r.time > 0) 2 else if (r.entries.size * 10 >= r.series.roundSize * 9) 1 else 0), "lucky_time" to r.time, "last_cai_time" to 0,
        "user" to users[r.luckyUser]?.let { mapOf("avatar" to it.avatar, "nickname" to it.nickname, "user_id" to it.user_id) })

    private fun merge(u: User, s: Series, full: Boolean): Map<String, Any?> {
        if (s.type != "merge") throw Fail("该系列不支持合成")
        val have = s.goods.mapNotNull { g -> owned(u, s).find { it.good == g } }
        if (if (full) have.size < s.goods.size else have.size * 10 < s.goods.size * 9) throw Fail("收集进度未达标")
        have.forEach { it.state = "merged" }
        val g = s.prizes[if (full) 0 else 1]
        items.add(Item(next(), u.user_id, g, "M${next()}", System.currentTimeMillis(), null, 0)); merges.merge("${u.user_id}:${s.id}", 1, Int::plus)
        return mapOf("deleted_at" to 0, "full" to (if (full) 1 else 0), "goods_id" to g.goods_id, "image" to g.image, "name" to g.name, "normal" to g.normal, "open_image" to g.image,
            "open_name" to g.name, "price" to g.price, "qty" to 1, "rank" to 0, "sale_num" to s.sale, "series_id" to s.id, "series_type" to s.type, "type" to g.type, "virtual" to 0)
    }

    private fun statusText(s: String) = mapOf("wait_pay" to "待付款", "wait_send" to "待发货", "wait_receive" to "待收货", "cancel" to "已取消", "success" to "已完成")[s] ?: s
    private fun itemOrders(o: ShipOrder) = o.items.map { mapOf("image" to it.good.image, "name" to it.good.name, "order_id" to o.id, "price" to it.good.price) }

    private fun r(path: String, f: Req.() -> Any?) { routes[path] = f }

    private fun seed() {
        listOf("潮玩手办", "动漫周边", "数码好物", "文具手帐", "家居摆件", "限定联名").forEachIndexed { i, n -> categories.add(mapOf("category_id" to i + 1L, "image" to img("category${i + 1}"), "name" to n)) }
        fun add(name: String, type: String, cat: Long, price: String, goods: List<String>, hidden: List<String>, prizes: List<String>, round: Int = 0) {
            val s = Series(series.size + 1L, name, type, cat, BigDecimal(price), round); series[s.id] = s
            val p = BigDecimal(price)
            fun good(n: String, i: Int, normal: Int, t: String, v: BigDecimal) = Good(s.id * 100 + i, s.id, n, img("goods${s.id * 100 + i}"), m(v), m(v / BigDecimal(2)), normal, t)
            goods.forEachIndexed { i, n -> s.goods.add(good(n, i + 1, 1, "normal", p)) }
            hidden.forEachIndexed { i, n -> s.goods.add(good(n, goods.size + i + 1, 0, "normal", p * BigDecimal(5))) }
            prizes.forEachIndexed { i, n -> s.prizes.add(good(n, 90 + i, 0, "prize", p * BigDecimal(20 - 8 * i))) }
            if (round > 0) s.round = Round(next(), s, 1).also { rounds.add(it) }
        }
        add("萌宠乐园", "normal", 1, "29.90", listOf("橘猫", "柯基", "仓鼠", "兔子", "企鹅", "柴犬"), listOf("金色独角兽"), emptyList())
        add("星空漫游", "normal", 2, "39.00", listOf("水星", "金星", "火星", "木星", "土星", "天王星", "海王星", "冥王星"), listOf("银河核心"), emptyList())
        add("数码惊喜", "normal", 3, "59.00", listOf("蓝牙耳机", "充电宝", "数据线", "U盘", "鼠标"), listOf("平板电脑"), emptyList())
        add("幸运一番赏", "lottery", 1, "19.90", listOf("A赏徽章", "B赏挂件", "C赏贴纸", "D赏钥匙扣", "E赏明信片"), emptyList(), listOf("限定手办"), 20)
        add("数码抽签", "lottery", 3, "9.90", listOf("手机壳", "贴膜", "支架", "耳机包"), emptyList(), listOf("智能手表"), 50)
        add("星座卡册", "merge", 2, "9.90", listOf("白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯"), emptyList(), listOf("星座全套大奖", "星座合成奖"))
        add("四季卡册", "merge", 2, "6.90", listOf("立春", "立夏", "立秋", "立冬", "春分", "夏至", "秋分", "冬至", "惊蛰", "白露"), emptyList(), listOf("四季全套大奖", "四季合成奖"))
        add("话费卡", "normal", 3, "45.00", listOf("50元话费卡"), emptyList(), emptyList())
        listOf("开盒规则" to "每个盲盒随机开出系列中的一款商品，隐藏款概率较低。抽签系列每开一盒获得一个抽签码，满员后开奖。",
            "订单说明" to "余额足够时直接扣除余额，不足时需在线支付。发货需支付运费，盒柜中的商品可回收为余额。",
            "隐私政策" to "我们仅为提供服务而保存你的手机号、收货地址和订单信息，不向第三方提供。",
            "用户协议" to "使用本应用即表示你同意遵守本协议。请理性消费，未成年人请在监护人同意下使用。",
            "活动说明" to "新用户可领取新人优惠券礼包，有效期 7 天。").forEachIndexed { i, (t, c) -> articles[i + 1L] = t to "<p>$c</p>" }
        listOf("如何开盒" to "进入系列详情，选择数量后支付即可开盒。", "如何发货" to "在盒柜中选择商品，填写收货地址并支付运费。",
            "如何回收" to "在盒柜中选择商品回收，回收金额进入余额。").forEachIndexed { i, (t, c) -> supports.add(Triple(i + 1L, t, "<p>$c</p>")) }
    }

    init {
        r("api/user/login") { throw Fail("请使用手机号登录") }
        r("v1/server/setting") {
            mapOf("app_name" to "盲盒", "article" to mapOf("open_rule" to 1, "order_detail" to 2, "privacy_agreement" to 3, "user_agreement" to 4),
                "bg_audio" to "${baseUrl}audio/bg.wav", "click_audio" to "${baseUrl}audio/click.wav", "open_audio" to "${baseUrl}audio/open.wav",
                "open_hide_audio" to "${baseUrl}audio/open_hide.wav", "series_page_tip" to "理性消费，开盒有惊喜", "server_time" to now(),
                "share_description" to "一起来开盲盒", "share_image" to img("share"), "share_title" to "开盲盒", "wait_send_tip" to "支付运费后 48 小时内发货",
                "h5_base_url" to baseUrl, "index_lottery_title" to "正在抽签", "service_tel" to "400-000-0000",
                "android_share_title" to "开盲盒", "android_share_image" to img("share"), "android_share_description" to "一起来开盲盒")
        }
        r("v1/login-image/all") { listOf(mapOf("image" to img("login1")), mapOf("image" to img("login2"))) }
        r("v1/app-update/last") { s("version"); appUpdate ?: throw Fail("已经是最新版本") }
        r("v1/user/send-captcha") {
            // The code is printed and kept for captcha() instead of being sent to the number by
            // SMS as a real server would.
            val code = (100000 + Random.nextInt(900000)).toString(); captchas[mobile()] = code
            println("SMS to ${p["mobile"]}: $code"); "验证码已发送"
        }
        r("v1/user/login-by-mobile") {
            captcha(); val u = users.values.find { it.mobile == p["mobile"] } ?: newUser(p["mobile"]!!).also { n ->
                opt("nickname")?.let { n.nickname = it }; opt("headimgurl")?.let { n.avatar = it }; n.gender = opt("gender")?.toIntOrNull() ?: 0
            }
            opt("sns_type")?.let { u.sns[it] = s("unionid") }; login(u)
        }
        r("v1/user/login-by-sns") { users.values.find { it.sns[s("sns_type")] == s("unionid") }?.let { login(it) } ?: info(null) }
        // Answers a fixed auth string with a placeholder app id and no signature, where a real
        // server returns one signed for the provider.
        r("v1/user/ali-auth-string") { "apiname=com.alipay.account.auth&app_id=stand-in&target_id=${next()}&auth_type=AUTHACCOUNT" }
        r("v1/user/change-mobile") {
            val u = user(); captcha(); if (users.values.any { it.mobile == p["mobile"] && it != u }) throw Fail("该手机号已被绑定")
            u.mobile = p["mobile"]!!; mapOf("mobile" to u.mobile)
        }
        r("v1/user/update-profile") { user().also { it.nickname = s("nickname").trim().take(20) }.let { info(it) } }
        r("v1/user/update-avatar") {
            val u = user(); val bytes = files[s("field")] ?: throw Fail("请选择图片")
            "upload/${next()}.jpg".let { uploads[it] = bytes; u.avatar = fileUrl + it; u.avatar }
        }
        r("v1/user/index") {
            val u = user()
            mapOf("balance" to m(u.balance), "banner" to listOf(mapOf("image" to img("mine_banner")) + link("series", 4, "幸运一番赏")), "box" to owned(u).size,
                "coupon" to coupons.count { it.user == u.user_id && it.status == -1 && it.end_at >= now() },
                "order" to shipOrders.values.count { it.user == u && it.status != "cancel" }, "user" to userMap(u))
        }
        r("v1/user/vip-status") { user().let { mapOf("vip" to vip(it), "vip_expire_at" to it.vipExpire) } }
        r("v1/user/home-page") {
            val u = user()
            mapOf("box_order" to items.filter { it.user == u.user_id }.reversed().take(20).map { mapOf("created_at" to it.time, "image" to it.good.image,
                "item_id" to it.id.toString(), "name" to it.good.name, "normal" to it.good.normal, "number" to it.number) },
                "lottery" to rounds.filter { r -> r.entries.any { it.user == u.user_id } }.reversed().map { lotteryRow(it, u) },
                "series" to series.values.filter { owned(u, it).isNotEmpty() }.map { box(u, it) }, "user" to userMap(u))
        }
        r("v1/user/invite-list") { user(); mapOf("children" to emptyList<Any>(), "invite_reward_price" to "0.00") }
        r("v1/home/index") {
            mapOf("keywords" to hot.keys.map { mapOf("keyword" to it) },
                "banner" to listOf(mapOf("image" to img("banner1")) + link("series", 1, "萌宠乐园"), mapOf("image" to img("banner2")) + link("series", 4, "幸运一番赏"),
                    mapOf("image" to img("banner3")) + link("article", 5, "活动说明")),
                "nav" to listOf(Triple("新品", "series", 2), Triple("抽签", "series", 5), Triple("集卡", "series", 6), Triple("规则", "article", 1))
                    .map { (t, type, id) -> mapOf("icon" to img("nav$id"), "title" to t) + link(type, id, t) },
                "lottery" to tiles(), "subject" to mapOf("subject_id" to 1, "name" to "人气推荐", "items" to series.values.take(3).map {
                    mapOf("image" to img("series${it.id}"), "name" to it.name, "price" to m(it.price), "series_id" to it.id.toString()) }),
                "categories" to categories.map { c -> c + ("series_num" to series.values.count { it.cat == c["category_id"] }) },
                "recommend" to series.values.drop(3).map { mapOf("image" to img("series${it.id}"), "price" to m(it.price), "series_id" to it.id, "title" to it.name) })
        }
        r("v1/category/list") { categories.map { c -> c + ("series_num" to series.values.count { it.cat == c["category_id"] }) } }
        r("v1/series/list") {
            val u = opt("user_id")?.toLongOrNull()?.let { users[it] }; val kw = opt("keyword")?.trim()
            if (kw != null) { hot.merge(kw, 1, Int::plus); u?.history?.apply { remove(kw); add(0, kw) } }
            val cat = opt("category_id")?.toLongOrNull() ?: 0L; val sort = opt("sort") ?: ""
            var list = series.values.filter { (kw == null || kw in it.name) && (cat == 0L || it.cat == cat) }
            list = when (sort.trimStart('-')) { "sale_num" -> list.sortedBy { it.sale }; "collect_num" -> list.sortedBy { it.collect }; "price" -> list.sortedBy { it.price }; else -> list }
            if (sort.startsWith("-")) list = list.reversed()
            page(list.map { s -> mapOf("category_id" to s.cat, "collect_num" to s.collect, "goods_num" to s.goods.size, "image" to img("series${s.id}"),
                "is_collect" to (if (u?.collects?.containsKey(s.id) == true) 1 else 0), "name" to s.name, "price" to m(s.price), "sale_num" to s.sale, "series_id" to s.id, "view_num" to s.views) })
        }
        r("v1/series/view") {
            val s = series(); s.views++
            val rule = { t: String -> mapOf("content" to t, "template" to 1) }
            mapOf("bg_image" to img("bg${s.id}"), "box_border_image" to img("border${s.id}"), "box_image" to img("box${s.id}"), "content" to "<p>${s.name}：共${s.goods.size}款，随机开出。</p>",
                "dan_total" to dans.count { it.series_id == s.id }, "desc" to "${s.name}，${s.goods.size}款等你收集", "goods" to s.goods, "goods_big_box_image" to img("bigbox${s.id}"),
                "goods_box_image" to img("goodsbox${s.id}"), "image" to img("series${s.id}"), "lottery" to lot(s), "lottery_rule" to s.round?.let { rule("每开一盒得一个抽签码，满${s.roundSize}份开奖，奖品为${s.prizes[0].name}。") },
                "name" to s.name, "open_num_tip" to (lot(s)?.let { "本期剩余${it["open_num"]}份" } ?: ""), "open_rule" to rule(articles[1]!!.second), "price" to m(s.price),
                "qty_items" to listOf(1, 3, 5, 10).map { mapOf("name" to "开${it}个", "value" to it) }, "single_qty_items" to listOf(mapOf("name" to "开1个", "value" to 1)),
                "series_id" to s.id, "series_tip" to "理性消费，开盒有惊喜", "type" to s.type, "banner_image" to img("seriesbanner${s.id}"))
        }
        r("v1/article/view") { articles[l("article_id")]?.let { mapOf("title" to it.first, "content" to it.second) } ?: throw Fail("文章不存在") }
        r("v1/box-order/list-by-series") {
            val s = series()
            page(boxOrders.values.filter { it.s == s && it.status == 1 }.flatMap { o -> o.items.map { o to it } }.reversed().map { (o, it) ->
                mapOf("created_at" to it.time, "goods_id" to it.good.goods_id, "image" to it.good.image, "name" to it.good.name, "normal" to it.good.normal, "number" to it.number,
                    "order_qty" to o.qty, "lucky" to (if (it.round != null && it.round.lucky == it.number) 1 else 0), "user" to userMap(o.user),
                    "lottery" to mapOf("sn" to (it.round?.sn ?: 0), "sn_begin" to (o.items.firstOrNull { i -> i.round == it.round }?.number ?: 0), "sn_end" to (o.items.lastOrNull { i -> i.round == it.round }?.number ?: 0)))
            })
        }
        r("v1/box-order/checkout") {
            val u = user(); val s = series()
            mapOf("balance" to m(u.balance), "order_amount" to m(s.price),
                "coupons" to coupons.filter { it.user == u.user_id && it.status == -1 && it.end_at >= now() && (it.series_id == 0L || it.series_id == s.id) })
        }
        r("v1/box-order/create") {
            val u = user(); val s = series(); val qty = i("qty"); val pay = payment()
            if (qty !in 1..1000) throw Fail("购买数量错误")
            lot(s)?.let { if (qty > it["max_buy_num"] as Int) throw Fail("本期剩余${it["max_buy_num"]}份") }
            val raw = s.price * BigDecimal(qty)
            val c = opt("coupon_code")?.let { code -> coupons.find { it.code == code && it.user == u.user_id && it.status == -1 && it.end_at >= now() &&
                (it.series_id == 0L || it.series_id == s.id) && BigDecimal(it.condition) <= raw } ?: throw Fail("优惠券不可用") }
            val o = BoxOrder("B${next()}", u, s, qty, raw, c, (raw - (c?.price?.let { BigDecimal(it) } ?: BigDecimal.ZERO)).max(BigDecimal.ZERO), now())
            boxOrders[o.id] = o; c?.status = 1
            if (u.balance >= o.amount) { u.balance -= o.amount; o.balancePaid = o.amount; bill(u, "-" + m(o.amount), "购买${s.name}×$qty"); settle(o) }
            mapOf("balance" to m(u.balance), "need_online_pay" to (if (o.status == 1) 0 else 1), "order_id" to o.id, "pay_info" to (if (o.status == 1) null else payInfo(pay, o.id, o.amount)))
        }
        r("v1/box-order/status") {
            val o = boxOrders[s("order_id")] ?: throw Fail("订单不存在")
            val have = if (o.s.round != null) o.items.map { mapOf("image" to it.good.image, "number" to it.number) } else emptyList()
            mapOf("bg_image" to img("bg${o.s.id}"), "goods" to o.items.map { mapOf("image" to it.good.image, "item_id" to it.id.toString(), "name" to it.good.name, "number" to it.number) },
                "have_goods" to have, "image" to img("series${o.s.id}"), "order_type" to (if (o.s.type == "lottery") 3 else 1), "qty" to o.qty, "qty_name" to "开${o.qty}个",
                "status" to o.status, "total_goods_num" to o.items.size, "total_have_num" to have.size)
        }
        r("v1/box-order/cancel") {
            val o = boxOrders[s("order_id")] ?: throw Fail("订单不存在"); if (o.status != 0) throw Fail("订单状态不可取消")
            o.status = -1; o.coupon?.status = -1; "订单已取消"
        }
        r("v1/box-order/list") {
            val u = user()
            page(boxOrders.values.filter { it.user == u && it.status == 1 }.reversed().map { o -> mapOf("amount" to m(o.amount), "balance_amount" to m(o.balancePaid),
                "content" to "${o.s.name} 开${o.qty}个", "coupon_amount" to m(o.raw - o.amount), "image" to img("series${o.s.id}"), "items" to o.items.map { mapOf("name" to it.good.name) },
                "order_id" to o.id, "raw_amount" to m(o.raw), "series_id" to o.s.id, "isCollapse" to false, "created_at" to o.created) })
        }
        r("v1/lottery/history") { val s = series(); rounds.filter { it.series == s && it.time > 0 }.reversed().map { lotteryRow(it, null) } }
        r("v1/lottery/user-history") { val u = user(); val s = series(); page(rounds.filter { r -> r.series == s && r.entries.any { it.user == u.user_id } }.reversed().map { lotteryRow(it, u) }) }
        r("v1/box/info") {
            val u = user()
            mapOf("box" to owned(u).size, "wait_send_order" to shipOrders.values.count { it.user == u && it.status == "wait_send" },
                "wait_receive_order" to shipOrders.values.count { it.user == u && it.status == "wait_receive" })
        }
        r("v1/box/list") { val u = user(); page(series.values.filter { owned(u, it).isNotEmpty() }.map { box(u, it) }) }
        r("v1/box/view") {
            val u = user(); val s = series(); val mine = owned(u, s)
            val cards = ownedGoods(u, s.goods); val have = cards.count { (it["qty"] as Int) > 0 }
            mapOf("goods" to cards, "goods_num" to s.goods.size, "have_num" to have, "merge_items" to emptyList<Any>(), "merge_name" to (s.prizes.firstOrNull()?.name ?: ""),
                "merge_total" to (merges["${u.user_id}:${s.id}"] ?: 0), "send_total" to mine.size, "series_name" to s.name, "series_type" to s.type,
                "prize_goods" to ownedGoods(u, s.prizes), "sale_num" to s.sale,
                "share" to mapOf("box_share_image" to img("series${s.id}"), "box_share_title" to "我在收集${s.name}", "path" to "pages/series?series_id=${s.id}"),
                "merge" to (if (s.type != "merge") null else mapOf("day" to 0, "day_progress" to 100, "finish_tip" to "集齐全部${s.goods.size}款可领取${s.prizes[0].name}",
                    "goods_progress" to have * 100 / s.goods.size, "have_merge_goods_num" to have, "invite_list" to emptyList<Any>(),
                    "items" to cards, "name" to s.name, "process_tip" to "收集达到90%可合成${s.prizes[1].name}",
                    "prop" to props.filter { it.user == u.user_id && it.series == s.id && !it.seen }, "total" to (merges["${u.user_id}:${s.id}"] ?: 0))))
        }
        r("v1/box/choose-list") {
            val u = user(); val s = series(); if (s("action") != "send" && p["action"] != "sale") throw Fail("参数action错误")
            listOf(mapOf("series_name" to s.name, "items" to owned(u, s).groupBy { it.good }.map { (g, l) -> mapOf("image" to g.image, "item_ids" to l.map { it.id.toString() },
                "item_length" to l.size, "name" to g.name, "normal" to g.normal, "goods_id" to g.goods_id, "recover_price" to g.recover_price) }))
        }
        r("v1/merge/merge-process") { merge(user(), series(), false) }
        r("v1/merge/merge") { merge(user(), series(), true) }
        r("v1/merge/update-prop") { val ids = s("prop_ids").split(',').map { it.trim() }; props.filter { it.prop_id.toString() in ids }.forEach { it.seen = true }; 0 }
        r("v1/recover-order/create") {
            val u = user(); val list = myItems(u); val sum = list.fold(BigDecimal.ZERO) { a, it -> a + BigDecimal(it.good.recover_price) }
            list.forEach { it.state = "sold" }; u.balance += sum; bill(u, "+" + m(sum), "回收${list.size}件商品")
            recovers.add(Recover("RO${next()}", u.user_id, m(sum), list.map { mapOf("image" to it.good.image, "name" to it.good.name, "recover_price" to it.good.recover_price) }, now()))
            mapOf("amount" to m(sum), "qty" to list.size)
        }
        r("v1/recover-order/list") { val u = user(); page(recovers.filter { it.user == u.user_id }.reversed()) }
        r("v1/bill/list") { val u = user(); page(bills.filter { it.user == u.user_id }.reversed()) }
        r("v1/order/checkout") {
            val u = user(); val list = myItems(u)
            mapOf("address" to addresses.find { it.user_id == u.user_id && it.default == 1 }, "balance" to m(u.balance), "freight" to freight.toInt(),
                "items" to list.groupBy { it.good }.map { (g, l) -> mapOf("image" to g.image, "name" to g.name, "price" to g.price, "qty" to l.size, "series_id" to g.series_id) },
                "has_mobile_card" to (if (list.any { "话费卡" in it.good.name }) 1 else 0), "carriers" to carriers)
        }
        r("v1/order/create") {
            val u = user(); val list = myItems(u); val pay = payment()
            val a = addresses.find { it.address_id == l("address_id") && it.user_id == u.user_id } ?: throw Fail("收货地址不存在")
            if (list.any { "话费卡" in it.good.name } && carriers.none { it["id"] == opt("card_type") && it["status"] == 1 }) throw Fail("请选择充值卡发货类型")
            val o = ShipOrder("S${next()}", u, list, a, freight, HashMap(p), now()); shipOrders[o.id] = o; list.forEach { it.state = "send" }
            if (u.balance >= freight) { u.balance -= freight; o.status = "wait_send"; o.paidAt = now(); bill(u, "-" + m(freight), "发货运费") }
            mapOf("balance" to m(u.balance), "need_online_pay" to (if (o.status == "wait_pay") 1 else 0), "order_id" to o.id, "pay_info" to (if (o.status == "wait_pay") payInfo(pay, o.id, freight) else null))
        }
        r("v1/order/status") { mapOf("status" to if ((shipOrders[s("order_id")] ?: throw Fail("订单不存在")).status in listOf("wait_pay", "cancel")) 0 else 1) }
        r("v1/order/cancel-order") {
            val o = shipOrders[s("order_id")] ?: throw Fail("订单不存在"); if (o.status != "wait_pay") throw Fail("订单状态不可取消")
            o.status = "cancel"; o.items.forEach { it.state = "box" }; "订单已取消"
        }
        r("v1/order/list") {
            val u = user(); val st = opt("status")?.replace("recieve", "receive")
            page(shipOrders.values.filter { it.user == u && (st == null || it.status == st) }.reversed().map { mapOf("items" to itemOrders(it), "order_id" to it.id, "status" to statusText(it.status)) })
        }
        r("v1/order/view") {
            val o = shipOrders[s("order_id")] ?: throw Fail("订单不存在")
            mapOf("address" to o.addr.address, "amount" to m(o.freight), "content" to "${o.items.size}件商品", "created_at" to o.created, "express_name" to (if (o.sentAt > 0) "顺丰速运" else ""), "express_no" to (if (o.sentAt > 0) "SF${o.id}" else ""),
                "express" to (if (o.sentAt > 0) mapOf("status" to "已发货", "time" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.sentAt * 1000)) else null),
                "items" to itemOrders(o), "mobile" to o.addr.mobile, "name" to o.addr.name, "order_id" to o.id, "paid_at" to o.paidAt.takeIf { it > 0 }, "send_at" to o.sentAt.takeIf { it > 0 }, "status" to o.status,
                "status_text" to statusText(o.status), "remark" to (o.p["remark"] ?: ""), "admin_remark" to "", "card_type" to (o.p["card_type"] ?: ""),
                "card_mobile" to (o.p["card_mobile"] ?: ""), "card_type_label" to (carriers.find { it["id"] == o.p["card_type"] }?.get("name") ?: ""), "cards" to o.cards, "carrier_label" to "")
        }
        // The tracking data is made up here: a fixed carrier name, a number built from the order
        // id, and one entry at the send time. A real backend reports the carrier's own tracking.
        r("v1/order/express") {
            val o = shipOrders[s("order_id")]?.takeIf { it.sentAt > 0 } ?: throw Fail("暂无物流信息")
            mapOf("deliverystatus" to "运输中", "list" to listOf(mapOf("status" to "快件已揽收", "time" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.sentAt * 1000))),
                "logo" to img("sf"), "number" to "SF${o.id}", "type" to "SFEXPRESS", "typename" to "顺丰速运")
        }
        r("v1/vip/info") {
            val u = user()
            mapOf("coupon_price" to "5.00", "vip" to vip(u), "vip_allow_renewal" to "1", "vip_day" to "30", "vip_expire_at" to u.vipExpire, "vip_price" to m(vipPrice))
        }
        r("v1/vip/create") {
            val u = user(); val pay = payment(); val o = Paid("V${next()}", u, vipPrice, null); vipOrders[o.id] = o
            if (u.balance >= vipPrice) { u.balance -= vipPrice; o.status = 1; grantVip(u); bill(u, "-" + m(vipPrice), "开通会员") }
            mapOf("balance" to m(u.balance), "need_online_pay" to 1 - o.status, "order_id" to o.id, "pay_info" to (if (o.status == 0) payInfo(pay, o.id, vipPrice) else null),
                "vip" to vip(u), "vip_expire_at" to u.vipExpire)
        }
        r("v1/vip/status") { (vipOrders[s("order_id")] ?: throw Fail("订单不存在")).let { mapOf("status" to it.status, "vip" to vip(it.user), "vip_expire_at" to it.user.vipExpire) } }
        r("v1/vip/cancel") {
            val o = vipOrders[s("order_id")] ?: throw Fail("订单不存在"); if (o.status != 0) throw Fail("订单状态不可取消"); o.status = -1; "订单已取消"
        }
        r("v1/recharge/index") {
            val u = user(); mapOf("balance" to m(u.balance), "is_first" to (if (recharges.values.any { it.user == u && it.status == 1 }) 0 else 1), "price_list" to tiers)
        }
        r("v1/recharge/create") {
            val u = user(); val t = tiers.find { it.price_id == i("price_id") } ?: throw Fail("充值档位不存在"); val pay = payment()
            val o = Paid("R${next()}", u, BigDecimal(t.price), t); recharges[o.id] = o
            mapOf("pay_info" to payInfo(pay, o.id, o.amount), "recharge_id" to o.id)
        }
        r("v1/recharge/status") { (recharges[s("recharge_id")] ?: throw Fail("订单不存在")).let { mapOf("balance" to m(it.user.balance), "status" to it.status) } }
        r("v1/coupon/new") { val u = user(); if (u.couponDrawn) emptyList() else newPack }
        r("v1/coupon/draw") {
            val u = user(); if (u.couponDrawn) throw Fail("礼包已领取"); u.couponDrawn = true
            newPack.forEach { coupons.add(CouponRow("C${next()}", u.user_id, it["name"] as String, it["content"] as String, it["condition"] as String, it["price"] as String, now() + (it["day"] as Int) * 86400L, 0)) }
            newPack.size
        }
        r("v1/coupon/list") {
            val u = user(); val st = i("status")
            page(coupons.filter { it.user == u.user_id && when (st) { 1 -> it.status == 1; -3 -> it.status == -1 && it.end_at < now(); else -> it.status == -1 && it.end_at >= now() } })
        }
        r("v1/collect/list") {
            val u = user()
            page(u.collects.entries.reversed().mapNotNull { (id, t) -> series[id]?.let { mapOf("created_at" to t, "image" to img("series$id"), "name" to it.name, "price" to m(it.price), "series_id" to id, "user_id" to u.user_id) } })
        }
        r("v1/collect/add") { val u = user(); val s = series(); if (u.collects.put(s.id, now()) == null) s.collect++; 1 }
        r("v1/collect/cancel") { val u = user(); val s = series(); if (u.collects.remove(s.id) != null) s.collect--; 1 }
        r("v1/search/index") {
            val u = opt("user_id")?.toLongOrNull()?.let { users[it] }
            mapOf("history" to (u?.history ?: emptyList()).take(10).map { mapOf("keyword" to it) }, "hot" to hot.entries.sortedByDescending { it.value }.take(10).map { mapOf("keyword" to it.key) })
        }
        r("v1/search/clear") { user().history.clear(); 1 }
        r("v1/support/list") { supports.map { mapOf("support_id" to it.first, "title" to it.second) } }
        r("v1/support/view") {
            val a = supports.find { it.first == l("support_id") } ?: throw Fail("文章不存在"); supportViews.merge(a.first, 1, Int::plus)
            mapOf("content" to a.third, "support_id" to a.first, "title" to a.second, "view_num" to supportViews[a.first])
        }
        r("v1/feedback/create") {
            val u = user(); Feedback(next(), u.user_id.toString(), opt("mobile") ?: "", s("content"), opt("wechat_id") ?: "", opt("qq") ?: "", now()).also { feedbacks.add(it) }
        }
        r("v1/message/list") {
            val u = user(); val list = messages.filter { it.user_id == u.user_id && it.category == (opt("category") ?: "1") }.reversed()
            page(list.map { gson.toJsonTree(it) }).also { pg -> list.drop(((pg.page - 1) * pg.size).coerceAtLeast(0)).take(pg.size).forEach { it.status = 1 } }
        }
        r("v1/message/unread") { val u = user(); mapOf("unread_count" to messages.count { it.user_id == u.user_id && it.status == 0 }) }
        r("v1/address/list") { val u = user(); addresses.filter { it.user_id == u.user_id } }
        fun Req.saveAddress(a: Address): Address {
            a.name = s("name"); a.mobile = mobile(); a.province_id = i("province_id"); a.city_id = i("city_id"); a.district_id = i("district_id"); a.street = s("street")
            a.address = addressText(a); a.updated_at = now()
            if (!addresses.contains(a)) addresses.add(a)
            val mine = addresses.filter { it.user_id == a.user_id }
            if (opt("default") == "1" || mine.none { it.default == 1 }) mine.forEach { it.default = if (it == a) 1 else 0 } else if (a.default == 1 && opt("default") == "0" && mine.size > 1) {
                a.default = 0; mine.first { it != a }.default = 1
            }
            return a
        }
        r("v1/address/create") { val u = user(); saveAddress(Address(next(), u.user_id, now())) }
        r("v1/address/update") { val u = user(); saveAddress(addresses.find { it.address_id == l("address_id") && it.user_id == u.user_id } ?: throw Fail("收货地址不存在")) }
        r("v1/address/delete") {
            val u = user(); val a = addresses.find { it.address_id == l("address_id") && it.user_id == u.user_id } ?: throw Fail("收货地址不存在")
            addresses.remove(a); if (a.default == 1) addresses.firstOrNull { it.user_id == u.user_id }?.default = 1; 1
        }
        r("v1/address/set-default") {
            val u = user(); val a = addresses.find { it.address_id == l("address_id") && it.user_id == u.user_id } ?: throw Fail("收货地址不存在")
            addresses.filter { it.user_id == u.user_id }.forEach { it.default = if (it == a) 1 else 0 }; 1
        }
        r("v1/dan/list") {
            val sid = l("series_id"); page(dans.filter { sid == 0L || it.series_id == sid }.reversed())
        }
        r("v1/dan/send") {
            val u = user(); val sid = l("series_id"); if (sid != 0L) series(); val text = s("content").trim().take(50)
            val d = Dan(next(), sid, u.user_id, text, if (sid == 0L) "home" else "series", now(), mapOf("avatar" to u.avatar, "nickname" to u.nickname, "user_id" to u.user_id))
            dans.add(d); emit("dan:$sid", d); if (sid != 0L) emit("dan:0", d)
            mapOf("color" to d.color, "content" to d.content, "created_at" to d.created_at, "dan_id" to d.dan_id.toString(), "page" to d.page, "pos" to d.pos,
                "series_id" to sid.toString(), "type" to 1, "user_id" to u.user_id.toString())
        }
    }
}
