package com.project.oula.util.down;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.oula.R;

/**
 * 新版本下载进度框（0-100）。
 */
public class DownloadDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView percent;
    private int progress;

    public DownloadDialog(Context context) {
        super(context, R.style.BaseDialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_download_dialog);
        progressBar = findViewById(R.id.base_download_progress);
        percent = findViewById(R.id.base_download_percent);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            percent.setText(progress + "%");
        }
    }
}
