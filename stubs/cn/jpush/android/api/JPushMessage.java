// Stand-in for the JPush SDK's tag/alias operation result cn.jpush.android.api.JPushMessage
// (only handed on to the app's TagAliasOperatorHelper; the stand-in service sends none).
package cn.jpush.android.api;

public class JPushMessage {
}
