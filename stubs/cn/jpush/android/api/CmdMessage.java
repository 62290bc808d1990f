// Stand-in for the JPush SDK's command result cn.jpush.android.api.CmdMessage (only passed to a logging callback here).
package cn.jpush.android.api;

public class CmdMessage {
}
