package com.evtevia.view.util;

/**
 * EventBus 事件：推送的公告已存入 PreferencesUtils.CONTENT/TEXT，通知界面弹出公告。
 */
public class DialogEvent {
}
