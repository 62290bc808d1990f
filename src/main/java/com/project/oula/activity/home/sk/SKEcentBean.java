package com.project.oula.activity.home.sk;

/**
 * 收款码页面列表中的一条到账推送（moneyId 越大越新）。
 */
public class SKEcentBean {

    private final String moneyId;
    private final String moneyType;
    private final String name;
    private final String iconPath;
    private final String type;
    private final String money;

    public SKEcentBean(String moneyId, String moneyType, String name, String iconPath, String type, String money) {
        this.moneyId = moneyId;
        this.moneyType = moneyType;
        this.name = name;
        this.iconPath = iconPath;
        this.type = type;
        this.money = money;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getMoney() {
        return money;
    }
}
