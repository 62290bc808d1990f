// Stand-in for the Paradigm BotKit chat screen com.paradigm.botkit.ChatActivity. The chat service
// can't be had: the screen only shows whom it would chat with (the visitor's nickname, else the
// user name), or that the client was not initialised.
package com.paradigm.botkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.paradigm.botlib.VisitorInfo;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BotKitClient client = BotKitClient.getInstance();
        VisitorInfo visitor = client.getVisitor();
        TextView text = new TextView(this);
        if (client.getAccessKey() == null) {
            text.setText("客服未初始化");
        } else if (visitor == null) {
            text.setText("访客");
        } else {
            text.setText(visitor.nickName != null ? visitor.nickName : visitor.userName);
        }
        setContentView(text);
    }
}
