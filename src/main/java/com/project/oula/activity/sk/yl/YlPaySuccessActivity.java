/*
 * Shows the payment-complete screen that the payment page opens after navigating to a payFinish
 * URL. The title-bar button, the line_hb area and the back key each finish the screen and call
 * exitYlPay. That also closes the Yl activities registered with the application, including this
 * one, which adds itself in initLayout.
 */
package com.project.oula.activity.sk.yl;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;

public class YlPaySuccessActivity extends BaseActivity {

    private TextView tv_title;
    private ImageButton leftButton;

    private LinearLayout line_hb;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.ylpay_success);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        line_hb = findViewById(R.id.line_hb);
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });

        // Tapping line_hb has the same effect as the title-bar back button.
        line_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });

        tv_title.setText("支付完成");
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听到返回按钮点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back closes the whole Yl flow here too; the event is then passed on to the default
            // handling.
            finish();
            BaseApplication.getInstance().exitYlPay();
        }

        return super.onKeyDown(keyCode, event);
    }


}
