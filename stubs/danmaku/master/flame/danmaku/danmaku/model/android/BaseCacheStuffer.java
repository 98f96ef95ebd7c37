// Stand-in for DanmakuFlameMaster (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    /**
     * No setter here, unlike the library's setProxy; left null, prepare and releaseResource do
     * nothing.
     */
    Proxy proxy;

    /** Sets danmaku.paintWidth / paintHeight for the given paint. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread);

    public abstract void clearCaches();

    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
        if (proxy != null) proxy.prepareDrawing(danmaku, fromWorkerThread);
    }

    public void releaseResource(BaseDanmaku danmaku) {
        if (proxy != null) proxy.releaseResource(danmaku);
    }
}
