/*
 * Shows an update prompt built from the "content" and "url" extras of the launching intent.
 * Tapping the button hands the url to an ACTION_VIEW intent, and the system picks an app to open
 * it. A download helper fetches a file on a background thread behind a horizontal progress dialog,
 * then passes the file to the package installer through installApk.
 */
package com.project.oula.activity.selfcenter.sett;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.DownLoadManager;
import com.project.oula.BaseActivity;
import com.project.oula.R;

import java.io.File;

public class CheckVersionUpdateActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title;
    private TextView tv_content;
    private Button bt_reg3_next;
    /**
     * Both defaults are replaced in initLayout by the extras that AppMessActivity puts on the
     * intent.
     */
    private String content = "";
    private String url = "";
    private ProgressDialog pro;

    public void initLayout() {
        setContentView(R.layout.check_hasversion);
        // getExtras() must be non-null, so this screen must always be launched with extras.
        content = getIntent().getExtras().getString("content");
        url = getIntent().getExtras().getString("url");
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);

        tv_content.setText(content);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("版本更新");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_reg3_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (url.contains("update.example")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Uri.parse does not validate the link. If no installed app can handle its
                    // scheme, startActivity fails.
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    private void downLoadApk(final String url) {
        // pro is a field shared with the worker thread below, which dismisses it and sets it to
        // null when finished.
        pro = new ProgressDialog(getActivity());// 进度条，在下载的时候实时更新进度，提高用户友好度
        pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pro.setMessage("正在下载");
        pro.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pro.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The dialog is passed in so the download call can report progress through it.
                    File file = DownLoadManager.getFileFromServer(url, pro);
                    // 结束掉进度条对话框
                    pro.dismiss();
                    // Waits 1000 ms after dismissing the dialog before starting the install.
                    sleep(1000);
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after both success and failure, so the dialog is
                    // cleared even when the download throws. A second dismiss after the normal
                    // path is harmless.
                    if (pro != null) {
                        pro.dismiss();
                        pro = null;
                    }
                }
            }
        }.start();
    }

    protected void installApk(File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the installer start from any context, including one that is not the
        // current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
