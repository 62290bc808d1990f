/*
 * Runs the More settings screen. It shows a stored cache-size string and routes taps to the
 * feedback page, the business cooperation page, cache clearing, log upload, or the About screen.
 * Business cooperation opens only when the user-auth check from getUserState passes. Clearing the
 * cache updates the label before FileUtil deletes the files.
 */
package com.project.oula.activity.selfcenter.sett;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.https.FileUtil;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.url.getUserState;

/**
 * 更多
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private TextView tv_title;
    private RelativeLayout rel_yjfk, rel_swhz, rel_appicon, rel_qchc, rel_qchc_up;
    private TextView mText_size;
    /**
     * Holds whatever text FileUtil.readObject returns. It is displayed as-is with no unit
     * conversion.
     */
    private String ZipSize = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.setting);
    }

    @Override
    public void initView() {
        rel_yjfk = (RelativeLayout) findViewById(R.id.rel_yjfk);
        rel_swhz = (RelativeLayout) findViewById(R.id.rel_swhz);
        rel_appicon = (RelativeLayout) findViewById(R.id.rel_appicon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        mText_size = (TextView) findViewById(R.id.mText_size);
        rel_qchc = (RelativeLayout) findViewById(R.id.rel_qchc);
        rel_qchc_up = (RelativeLayout) findViewById(R.id.rel_qchc_up);

        tv_title.setText("更多");
        ZipSize = FileUtil.readObject();
        mText_size.setText(ZipSize);
        leftButton.setOnClickListener(this);
        rel_appicon.setOnClickListener(this);
        rel_swhz.setOnClickListener(this);
        rel_yjfk.setOnClickListener(this);
        rel_qchc.setOnClickListener(this);
        rel_qchc_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rel_yjfk://意见反馈
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_suggest());
                startActivity(intent);
                break;
            case R.id.rel_swhz://商务合作
                // When UserAuthState() returns false, this screen does nothing further, and any
                // prompt comes from getUserState itself.
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    Intent intent1 = new Intent(getActivity(), XYKtActivity.class);
                    intent1.putExtra("content", new UrlConstants_html(getActivity()).getUrl_business());
                    startActivity(intent1);
                }
                break;
            case R.id.rel_qchc://清空缓存
                // The toast appears right after clearLog returns, without checking whether
                // deletion succeeded.
                clearLog();
                showToast("清除完成！");
                break;
            case R.id.rel_qchc_up://日志上报
                // No progress or result is shown here. Any feedback must come from FileUtil.upLog.
                FileUtil.upLog();
                break;
            case R.id.rel_appicon:
                startActivity(new Intent(this, AppMessActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 清空缓存
     */
    private void clearLog() {
        // The label is set to "0KB" directly rather than re-read from FileUtil.readObject, so it
        // shows zero even if the deletion leaves files behind.
        mText_size.setText("0KB");
        FileUtil.delFile();
    }


}
