package com.evtevia.view.util;

/**
 * EventBus 事件：收到收款推送，content 为推送的 JSON 文本。
 */
public class SKEvent {

    private final String content;

    public SKEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
