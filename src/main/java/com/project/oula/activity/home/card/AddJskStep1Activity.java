package com.project.oula.activity.home.card;

/**
 * 绑定结算卡第一步：和添加银行卡一样查出开户行，再到 AddJskStep2Activity 确认并提交。
 */
public class AddJskStep1Activity extends Addcard_tow_Activity {

    @Override
    protected String title() {
        return "绑定结算卡";
    }

    @Override
    protected Class<?> nextStep() {
        return AddJskStep2Activity.class;
    }
}
