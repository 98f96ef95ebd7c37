// Stand-in for DanmakuFlameMaster (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * This class is concrete and takes its type in the constructor, whereas the library's BaseDanmaku
 * is abstract and each subclass reports getType().
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public CharSequence text;
    public Object tag;
    public int padding;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int priority;
    public boolean isLive;
    public float paintWidth = -1, paintHeight = -1;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
