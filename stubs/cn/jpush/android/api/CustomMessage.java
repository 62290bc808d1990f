// Stand-in for the JPush SDK's custom (pass-through) message cn.jpush.android.api.CustomMessage.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "'}";
    }
}
