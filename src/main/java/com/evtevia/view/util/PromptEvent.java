package com.evtevia.view.util;

/**
 * EventBus 事件：红包等提示状态已更新，通知主界面刷新提示条。
 */
public class PromptEvent {
}
