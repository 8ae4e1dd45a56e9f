// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (not served by the registries here).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
