/*
 * Gives the user two ways to verify their identity. The automatic choice opens XYKtActivity with a
 * URL that UrlConstants_html builds from the stored authAdditional value. The manual choice only
 * shows a dialog through AuthUtils. The activity registers itself with the application, and both
 * the back path and the automatic path call exitSmrz.
 */
package com.project.oula.activity.selfcenter.smrz;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants_html;

public class SmrzActivity extends BaseActivity{
	
	private TextView tv_title;
	private ImageButton   leftButton;
	private Button bt_zdsh;
	private Button bt_rgsh;

    @Override
    public void initLayout() {
        // Registers this instance so that the exitSmrz calls in the back and automatic handlers
        // can act on it.
        BaseApplication.getInstance().addSmrzActivity(this);
        setContentView(R.layout.smrz);
    }
    
    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_zdsh = (Button) findViewById(R.id.bt_zdsh);
        bt_rgsh = (Button) findViewById(R.id.bt_rgsh);
        leftButton = (ImageButton)findViewById(R.id.leftButton);

        tv_title.setText("实名认证");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Runs after finish, so the application's exitSmrz step follows this screen's own
                // close.
                BaseApplication.getInstance().exitSmrz();
            }
        });
        
        //自动审核
        bt_zdsh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),XYKtActivity.class);
				// The stored authAdditional value is added as an "&authAdditional=" parameter, and
				// getUrl_auto's result is passed to the web screen as the "content" extra.
				intent.putExtra("content", new UrlConstants_html(getActivity(),"&authAdditional="+(String)PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHADDITIONAL)).getUrl_auto());
				startActivity(intent);
				BaseApplication.getInstance().exitSmrz();
			}
		});
        //人工审核
        bt_rgsh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The manual choice only shows this dialog; it starts no activity and does not
				// call exitSmrz.
				AuthUtils.showSmrzDialog(getActivity(), "您当前选择了人工认证，需要1-3个工作日人工审核确认通过。");
			}
		});

    }

    
}
