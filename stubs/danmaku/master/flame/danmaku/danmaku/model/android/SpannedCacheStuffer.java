// Stand-in for DanmakuFlameMaster (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Text is flattened with String.valueOf and split on newlines, so any spans are lost. The library
 * lays out the Spanned text itself and keeps its styling.
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {
    private static String[] lines(BaseDanmaku danmaku) {
        return String.valueOf(danmaku.text == null ? "" : danmaku.text).split("\n");
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        float width = 0;
        String[] lines = lines(danmaku);
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        danmaku.paintWidth = width + 2 * danmaku.padding;
        danmaku.paintHeight = lines.length * paint.getFontSpacing() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        drawBackground(danmaku, canvas, left, top);
        String[] lines = lines(danmaku);
        for (int i = 0; i < lines.length; i++) {
            float y = top + danmaku.padding + i * paint.getFontSpacing() - paint.ascent();
            if (danmaku.textShadowColor != 0) drawStroke(danmaku, lines[i], canvas, left + danmaku.padding, y, paint);
            drawText(danmaku, lines[i], canvas, left + danmaku.padding, y, paint, fromWorkerThread);
        }
    }

    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    protected void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        int color = paint.getColor();
        paint.setColor(danmaku.textShadowColor);
        canvas.drawText(lineText, left + 1, top + 1, paint);
        paint.setColor(color);
    }

    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        canvas.drawText(lineText, left, top, paint);
    }

    @Override
    public void clearCaches() {
    }
}
