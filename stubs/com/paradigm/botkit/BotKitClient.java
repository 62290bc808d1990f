// Stand-in for the Paradigm BotKit customer-service chat SDK's client com.paradigm.botkit.BotKitClient.
// The chat service can't be had: it keeps the access key and the visitor for ChatActivity.
package com.paradigm.botkit;

import android.content.Context;

import com.paradigm.botlib.VisitorInfo;

public class BotKitClient {

    private static BotKitClient instance;

    private String accessKey;
    private VisitorInfo visitor;

    private BotKitClient() {
    }

    public static synchronized BotKitClient getInstance() {
        if (instance == null) {
            instance = new BotKitClient();
        }
        return instance;
    }

    public void init(Context context, String accessKey) {
        this.accessKey = accessKey;
    }

    String getAccessKey() {
        return accessKey;
    }

    public void setVisitor(VisitorInfo visitor) {
        this.visitor = visitor;
    }

    VisitorInfo getVisitor() {
        return visitor;
    }
}
