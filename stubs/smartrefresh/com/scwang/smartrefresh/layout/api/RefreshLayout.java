// Stand-in for SmartRefreshLayout 1.x (not served): the 1.x names this app calls, handed on to the served 2.x kernel.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
