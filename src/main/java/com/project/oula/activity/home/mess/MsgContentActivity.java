/*
 * Shows a single message: initView reads the "title", "content" and "date" extras from the
 * launching Intent, formats the date through Utils.getDateString, fills the three message views,
 * sets a fixed page heading and closes the screen when the back button is tapped.
 */
package com.project.oula.activity.home.mess;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.util.Utils;

public class MsgContentActivity extends BaseActivity
{
	private TextView tv_title, tv_msgtitle, tv_msgcontent, tv_msgdate;
	private ImageButton leftButton;

	@Override
	public void initLayout()
	{
		setContentView(R.layout.msg_content);
	}

	@Override
	public void initView()
	{
		tv_title = (TextView)findViewById(R.id.tv_title);
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		tv_msgtitle = (TextView)findViewById(R.id.tv_msgtitle);
		tv_msgcontent = (TextView)findViewById(R.id.tv_msgcontent);
		tv_msgdate = (TextView)findViewById(R.id.tv_msgdate);
		// getExtras() is dereferenced directly, so the Intent must carry extras; MsgListActivity
		// supplies all three keys as strings.
		tv_msgtitle.setText(getIntent().getExtras().getString("title"));
		tv_msgcontent.setText(getIntent().getExtras().getString("content"));
		tv_msgdate.setText(Utils.getDateString(getIntent().getExtras().getString("date")));
		tv_title.setText("我的消息");
		
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

}
