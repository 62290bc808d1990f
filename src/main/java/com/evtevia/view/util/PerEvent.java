package com.evtevia.view.util;

/**
 * EventBus 事件：缺少相机权限，通知主界面重新申请权限。
 */
public class PerEvent {
}
