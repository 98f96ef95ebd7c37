package unnamed

import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtensionsKtTest {

    @Test
    fun moneySumsAreExactInDecimal() {
        assertEquals(0.3, add(0.1, 0.2), 0.0)
        assertEquals(0.2, sub(0.3, 0.1), 0.0)
    }

    @Test
    fun centerSpannableColoursOnlyTheGivenRange() {
        val text = generateCenterSpannableText("￥12.50", 0xFF0000, 1, 3)
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(1, text.getSpanStart(spans[0]))
        assertEquals(3, text.getSpanEnd(spans[0]))
    }
}
