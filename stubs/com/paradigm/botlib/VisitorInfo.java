// Stand-in for the Paradigm BotKit chat SDK's visitor profile com.paradigm.botlib.VisitorInfo.
package com.paradigm.botlib;

public class VisitorInfo {
    public String userName;
    public String nickName;
    public String phone;
    public String remarks;
}
