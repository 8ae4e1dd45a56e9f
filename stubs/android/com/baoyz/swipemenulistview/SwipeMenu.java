// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (not served by the registries here): the items
// of one row's menu, in the order they were added.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
