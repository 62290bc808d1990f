package com.fenretix.sdk.wepay.ui.events

/** 通知某个页面刷新（isFinish 为 true 时关闭） */
class ActivityRefreshEvent(val activity: Class<*>, val isFinish: Boolean)
