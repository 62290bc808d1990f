package com.evtevia.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** 一行侧滑后露出的菜单：由 SwipeMenuCreator 往里加菜单项 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
