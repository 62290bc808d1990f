package com.evtevia.view.swipemenulistview;

/** 为每一行建侧滑菜单 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
