// Stand-in for SmartRefreshLayout 1.x (not served): the 1.x names this app calls, handed on to the served 2.x kernel.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialHeader extends com.scwang.smart.refresh.header.MaterialHeader {
    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
