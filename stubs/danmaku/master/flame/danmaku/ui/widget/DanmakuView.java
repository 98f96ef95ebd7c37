// Stand-in for DanmakuFlameMaster (not served): only the members this app calls; shows the latest danmakus as still rows.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private volatile boolean started;
    private volatile long base, pausedAt = -1;

    public DanmakuView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Only prepared() ever reaches this callback here. The library also calls updateTimer and
     * danmakuShown.
     */
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The parser is never read here, whereas the library loads its danmakus from it.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setDrawingCacheEnabled(enable);
    }

    public void start() {
        started = true;
        base = SystemClock.uptimeMillis();
        pausedAt = -1;
        postInvalidate();
    }

    public void pause() {
        if (started && pausedAt < 0) pausedAt = SystemClock.uptimeMillis();
    }

    public void resume() {
        if (pausedAt >= 0) base += SystemClock.uptimeMillis() - pausedAt;
        pausedAt = -1;
        postInvalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public long getCurrentTime() {
        if (!started) return 0;
        return (pausedAt >= 0 ? pausedAt : SystemClock.uptimeMillis()) - base;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (context == null) return;
        BaseCacheStuffer stuffer = stuffer();
        if (danmaku.textSize <= 0) danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()) * context.scaleTextSize;
        stuffer.prepare(danmaku, Looper.myLooper() != Looper.getMainLooper());
        // maximumLines caps how many danmakus are kept, counted over all types, and the oldest are
        // released first. In the library it caps screen lines per type.
        Integer max = context.maximumLines == null ? null : context.maximumLines.get(danmaku.type);
        synchronized (danmakus) {
            danmakus.add(danmaku);
            while (max != null && danmakus.size() > max) stuffer.releaseResource(danmakus.remove(0));
        }
        postInvalidate();
    }

    private BaseCacheStuffer stuffer() {
        if (context.cacheStuffer == null) context.cacheStuffer = new SpannedCacheStuffer();
        return context.cacheStuffer;
    }

    /**
     * Draws one still frame and schedules none, where the library animates continuously. A danmaku
     * timed later appears only after the next invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || context == null) return;
        List<BaseDanmaku> shown;
        synchronized (danmakus) {
            shown = new ArrayList<>(danmakus);
        }
        BaseCacheStuffer stuffer = stuffer();
        long now = getCurrentTime();
        float top = 0;
        for (BaseDanmaku d : shown) {
            if (d.getTime() > now || top >= getHeight()) continue;
            paint.setTextSize(d.textSize);
            paint.setColor(d.textColor);
            stuffer.measure(d, paint, false);
            stuffer.drawDanmaku(d, canvas, Math.max(0, getWidth() - d.paintWidth), top, paint, false);
            top += d.paintHeight;
        }
    }
}
