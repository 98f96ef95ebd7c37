/*
 * Top-level helpers for an Android app cover toasts, dp/px conversion, formatting of dates,
 * durations and byte counts, hex encoding, random sets of distinct integers, styled spannable
 * text, decimal-exact arithmetic, multi-value null checks and manifest meta-data lookup. The only
 * shared state is the nullable formatter that dateFormat reads. Each @JvmName function is an
 * extension wrapper that delegates to a top-level function with the same parameters, so the rename
 * keeps their JVM signatures apart.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.raltenex.android.blindbox.MyApplication
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeSet

/**
 * Shared by every dateFormat call. If it is set to null, the resulting exception is caught and the
 * date formats as an empty string.
 */
var formatter : SimpleDateFormat? = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

fun Fragment.showToast(content: String): Toast {
    // The host activity's application context is read at call time.
    val toast = Toast.makeText(activity?.applicationContext, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/** Whether the app is a debuggable build, the only kind that turns on remote debugging of its web pages. */
fun Context.isDebuggable(): Boolean = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun Context.showToast(content: String): Toast {
    // The receiver is not used. Every call goes through the MyApplication instance.
    val toast = Toast.makeText(MyApplication.instance, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

@JvmName("showToastOn")
fun showToast(context: Context, content: String): Toast = context.showToast(content)

fun View.dip2px(dipValue: Float): Int {
    // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 10
    // dip at density 2.75 gives 27.5 + 0.5, which becomes 28.
    return (dipValue * this.resources.displayMetrics.density + 0.5f).toInt()
}

fun View.px2dip(pxValue: Float): Int {
    // For example, 28 px at density 2.75 gives 10.18 + 0.5, which becomes 10.
    return ( pxValue / this.resources.displayMetrics.density + 0.5f).toInt()
}

fun dateFormat(date: Date):String=try {
    formatter!!.format(date)
} catch (e: Exception) {
    ""
}

@JvmName("dateFormatOf")
fun Date.dateFormat(): String = dateFormat(this)

/**
 * Splits seconds into minutes and seconds, each zero-padded to two digits: 125 becomes "02' 05''".
 * Minutes are not capped, so 3700 becomes "61' 40''". A null duration throws at the !!.
 */
fun durationFormat(duration: Long?): String = ((duration!! / 60).let {
    if (it <= 9) {
        "0$it".let {
            (duration % 60).let { second ->
                if (second <= 9)
                    "$it' 0$second" + "''"
                else
                    "$it' $second" + "''"
            }
        }
    } else {
        "$it".let {
            (duration % 60).let { second ->
                if (second <= 9)
                    "$it' 0$second" + "''"
                else
                    "$it' $second" + "''"
            }
        }
    }
})

/**
 * Integer division turns bytes into whole KB. Values under 512 KB print as KB; larger ones print
 * as MB rounded to two decimals. For example, 614400 becomes 600 KB, then 0.5859 MB, which prints
 * as "0.59 MB".
 */
fun Context.dataFormat(total: Long): String = (total / 1024).toInt().let {
    if (it < 512) {
        "$it KB"
    } else {
        (it / 1024.0).let {
            (Math.round(it * 100).toDouble() / 100).toString() + " MB"
        }
    }
}

/**
 * True for an empty or whitespace-only string.
 */
fun String.strEmpty(): Boolean = this.trim().length == 0

private val HEX_CHARS = "0123456789ABCDEF"

fun ByteArray.toPlainHex(): String {
    val buffer = StringBuffer()
    var value: Int
    forEach {
        // Masking with 0xFF maps negative bytes to 0..255, so byte -1 becomes "FF".
        value = it.toInt() and 0xFF
        buffer.append(HEX_CHARS[(value and 0xF0).ushr(4)])
        buffer.append(HEX_CHARS[value and 0x0F])
    }
    return buffer.toString()
}

fun String.hexStringToByteArray(): ByteArray {
    // Uppercasing lets lowercase digits match HEX_CHARS.
    val upCaseStr = uppercase(Locale.getDefault())
    val bytes = ByteArray(length / 2)
    // Reads characters in pairs, high nibble first, so "0aF3" gives 0x0A, 0xF3. With an odd
    // length, the last character is ignored.
    for (i in 0 until length - 1 step 2) {
        bytes[i ushr 1] = ((HEX_CHARS.indexOf(upCaseStr[i]) shl 4) or (HEX_CHARS.indexOf(upCaseStr[i + 1]))).toByte()
    }
    return bytes
}

fun toHtml(key: String, value: String): String = "$key:<font color='#696969'>$value</font>"

/**
 * When n is over half the range, only the values to leave out are drawn, and they are removed from
 * the full range. For example, min 0, max 10 and n 8 draws 2 values to exclude.
 */
fun randomSetQuick(min: Int, max: Int, n: Int): Set<Int> {
    if (n > (max - min) / 2) {
        val repeat = randomSet(min, max, max - min - n)
        val set = TreeSet<Int>()
        for (i in min until max) {
            set.add(i)
        }
        return set.subtract(repeat)
    } else {
        return randomSet(min, max, n)
    }
}

fun randomSet(min: Int, max: Int, n: Int): TreeSet<Int> {
    val set = TreeSet<Int>()
    val len = max - min

    // Rejects a reversed range or a request for more distinct values than [min, max) holds.
    if (n > len || max < min) {
        throw IllegalArgumentException()
    }

    // The range is [min, max) because len * random() stays below len. Duplicate draws collapse in
    // the TreeSet, so the shortfall is redrawn recursively below until the set holds n values.
    for (i in 0 until n) {
        val d = (len * Math.random()).toInt() + min
        set.add(d)
    }

    var size = set.size
    if (size < n) {
        set.addAll(randomSet(min, max, n - size))
    }

    // A top-up can itself repeat values already in the set, so it repeats until the set reaches n.
    size = set.size
    while (size < n) {
        set.addAll(randomSet(min, max, n - size))
        size = set.size
    }
    return set
}

// Methods for creating spannable text
fun generateCenterSpannableText(value: String, color: Int): SpannableString {
    // The whole string is shown at 0.7 relative size in normal style and the given colour.
    val ss = SpannableString(value)
    ss.setSpan(RelativeSizeSpan(0.7f), 0, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(StyleSpan(Typeface.NORMAL), 0, ss.length, 0)
    ss.setSpan(ForegroundColorSpan(color), 0, ss.length, 0)
    return ss
}

fun generateCenterSpannableText(value: String, color: Int, proportion: Float): SpannableString {
    val ss = SpannableString(value)
    ss.setSpan(RelativeSizeSpan(proportion), 0, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(StyleSpan(Typeface.NORMAL), 0, ss.length, 0)
    ss.setSpan(ForegroundColorSpan(color), 0, ss.length, 0)
    return ss
}

@JvmName("generateCenterSpannableTextOf")
fun String.generateCenterSpannableText(color: Int, relativeSize: Float = 0.7f): SpannableString =
    generateCenterSpannableText(this, color, relativeSize)

fun generateCenterSpannableText(value: String, color: Int, start: Int, end: Int): SpannableString {
    val ss = SpannableString(value)
    // Only [start, end) is bold and coloured, so 0 <= start <= end <= length must hold for
    // setSpan.
    ss.setSpan(RelativeSizeSpan(1.0f), 0, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)
    ss.setSpan(ForegroundColorSpan(color), start, end, 0)
    return ss
}

fun add(a: Double, b: Double): Double {
    // Going through toString uses each double's decimal form, so add(0.1, 0.2) returns 0.3 rather
    // than 0.30000000000000004.
    return BigDecimal(a.toString()).add(BigDecimal(b.toString())).toDouble()
}

fun sub(a: Double, b: Double): Double {
    return BigDecimal(a.toString()).subtract(BigDecimal(b.toString())).toDouble()
}

@JvmName("subOf")
infix fun Double.sub(b: Double): Double = sub(this, b)

/**
 * The block runs only when every value is non-null, and the values arrive smart-cast to non-null
 * types. Any null returns null, so a null result can also come from the block itself.
 */
fun <T1, T2, R> safeLet(value1: T1?, value2: T2?, block: (T1, T2) -> R): R? = when {
    value1 != null && value2 != null -> block(value1, value2)
    else -> null
}

fun <T1, T2, T3, R> safeLet(value1: T1?, value2: T2?, value3: T3?, block: (T1, T2, T3) -> R): R? = when {
    value1 != null && value2 != null && value3 != null -> block(value1, value2, value3)
    else -> null
}

fun <T1, T2, T3, T4, R> safeLet(value1: T1?, value2: T2?, value3: T3?, value4: T4?, block: (T1, T2, T3, T4) -> R): R? = when {
    value1 != null && value2 != null && value3 != null && value4 != null -> block(value1, value2, value3, value4)
    else -> null
}

fun <T1, T2, T3, T4, T5, R> safeLet(value1: T1?, value2: T2?, value3: T3?, value4: T4?, value5: T5?, block: (T1, T2, T3, T4, T5) -> R): R? = when {
    value1 != null && value2 != null && value3 != null && value4 != null && value5 != null -> block(value1, value2, value3, value4, value5)
    else -> null
}

fun <T : Any> getMetaValue(context: Context, name: String): T? {
    try {
        // Reads the application's own meta-data from the manifest.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        //appInfo.metaData返回的是一个Bundle
        val meta = appInfo.metaData?.get(name)
        // Returns null when there is no meta-data bundle, the key is absent or the value is null.
        return meta as? T
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return null
}
