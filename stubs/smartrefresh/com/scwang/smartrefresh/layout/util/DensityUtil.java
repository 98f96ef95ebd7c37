// Stand-in for SmartRefreshLayout 1.x (not served): the 1.x names this app calls, handed on to the served 2.x kernel.
package com.scwang.smartrefresh.layout.util;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class DensityUtil {
    public static int dp2px(float dp) {
        return SmartUtil.dp2px(dp);
    }
}
