// Stand-in for DanmakuFlameMaster (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
