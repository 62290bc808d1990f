package com.evtevia.view.util;

/**
 * EventBus 事件：收到付款推送（内容在 PreferencesUtils.FKCONTENT），通知界面进入付款确认。
 */
public class FKEvent {
}
