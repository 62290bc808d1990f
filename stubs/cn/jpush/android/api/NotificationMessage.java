// Stand-in for the JPush SDK's notification cn.jpush.android.api.NotificationMessage.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{title='" + notificationTitle + "', content='" + notificationContent + "'}";
    }
}
