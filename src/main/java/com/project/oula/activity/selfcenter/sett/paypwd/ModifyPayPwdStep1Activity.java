/*
 * Requests an SMS code, then checks the typed code before opening AddPayPwdActivity. Each onResume
 * starts a HandlerThread running an SmsCountDownHandler. Its callbacks set canGetCode and post
 * messages to a main-thread Handler, which shows the countdown on the send button or restores its
 * label. A successful SMS response stores smsCode and msgCode in fields. The next button compares
 * the input with smsCode and forwards both values. Typed characters are mirrored one per box into
 * six TextViews.
 */
package com.project.oula.activity.selfcenter.sett.paypwd;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPayPwdStep1Activity extends BaseActivity{
	/** 获取验证码 */
	private Button bt_sendyzm;
	private Button bt_reg3_next;
	/**
	 * Single input whose text setKey copies into the boxes t1 to t6.
	 */
	private EditText passwEditText;
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t5;
	private TextView t6;
	// 头部返回
	private ImageButton leftButton;
	private TextView title_tips;
	private TextView tv_title;
	/**
	 * Full current text of passwEditText, refreshed by the watcher before each setKey call.
	 */
	private String key = "";
	/**
	 * Values of Message.what read by handlerCon: 5 restores the send button label and 6 shows the
	 * countdown text carried in msg.obj.
	 */
	private static final int HANDLER_SHOW_MESSAGE = 0; 
	private static final int HANDLER_ENABLE_SUBMIT = 1; 
	private static final int HANDLER_DISABLE_SUBMIT = 2; 
	private static final int HANDLER_ENABLE_CODE = 3; 
	private static final int HANDLER_DISABLE_CODE = 4; 
	private static final int HANDLER_ENABLE_CODE_OK = 5; 
	private static final int HANDLER_ENABLE_CODE_TIME = 6; 
	
	/**
	 * Recreated on every resume on the looper of the new HandlerThread.
	 */
	private SmsCountDownHandler smsHandler;
	/**
	 * Set to false on each countdown tick and back to true at time-up; the counter thread writes
	 * it and the click handler and onResume read it.
	 */
	private Boolean canGetCode = true;
	private HandlerThread thread;
	/**
	 * smsCode from the last successful SMS response, and empty until one arrives.
	 */
	private String theCode = "";
	private String msgCode = "";
    /**
     * Built on the thread that constructs the activity, so handlerCon runs on the main thread;
     * this lets the counter thread's callbacks update the button safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

	@Override
	public void initLayout() {
		// Registers this activity through both addActivity and addUpdatePwdActivity before the
		// layout is set.
		BaseApplication.getInstance().addActivity(this);
		BaseApplication.getInstance().addUpdatePwdActivity(this);
		setContentView(R.layout.reg_step2);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		title_tips = (TextView) findViewById(R.id.title_tips);
		title_tips.setVisibility(View.INVISIBLE);
		bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
		bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);
		passwEditText = (EditText) findViewById(R.id.set_trade_passw_edit);
		t1 = (TextView) findViewById(R.id.set_trade_passw_1);
		t2 = (TextView) findViewById(R.id.set_trade_passw_2);
		t3 = (TextView) findViewById(R.id.set_trade_passw_3);
		t4 = (TextView) findViewById(R.id.set_trade_passw_4);
		t5 = (TextView) findViewById(R.id.set_trade_passw_5);
		t6 = (TextView) findViewById(R.id.set_trade_passw_6);
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		tv_title.setText("获取短信验证码");

		// 设置头部的返回点击事件
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_sendyzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				if(canGetCode){
					// The countdown starts before the request is built, so the button is locked
					// even if building the request throws.
					smsHandler.start();
					try{
						sendSmsRequest();
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		});

		bt_reg3_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is rejected before the comparison, so an empty theCode (no SMS
				// received yet) can never match.
				if (passwEditText.getText().toString().equals("")) {
					showToast(getActivity(), "请输入验证码");
					return;
				}

				// Exact comparison with no trim: for a theCode of "123456", the input " 123456"
				// fails.
				if (passwEditText.getText().toString().equals(theCode)) {
					// 下一步
					Intent intent = new Intent(getActivity(), AddPayPwdActivity.class);
					intent.putExtra("smsCode", theCode);
					intent.putExtra("msgCode", msgCode);
					startActivity(intent);
					
				} else {
					showToast(getActivity(), "验证码错误");
				}
			}
		});

		// 验证码输入
		passwEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable charSequence) {
				// Runs after every edit, including deletions, so the boxes always reflect the
				// whole text.
				key = charSequence.toString();
				setKey();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new thread and counter are created on each resume, and the listener is attached before
		// start can be called.
		thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
        	@Override
        	public void onTimeUp() {
        		// Runs on the counter thread, so the label change is posted to the main-thread
        		// handler.
        		canGetCode = true;
        		handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
        	}
        	@Override
        	public void onCountDown(int time) {
        		canGetCode = false;
        		Message msg = Message.obtain();
        		// With time 45, the button text becomes "倒计时：45秒".
        		msg.obj = "倒计时：" + time + "秒";
        		msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
        	}
        });
        // Sends automatically on resume whenever no countdown is running, including on the first
        // display.
        if(canGetCode){
        	smsHandler.start();
        	try{
        		sendSmsRequest();
        	}catch(JSONException e){
        		e.printStackTrace();
        	}
        }
	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Stops the counter before quitting its looper, then drops pending handler messages so no
        // label updates arrive after destroy.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	
	/**
	 * Clears all six boxes, then fills one box per character up to the sixth. For "1234", boxes t1
	 * to t4 are filled and t5 and t6 stay blank; characters after the sixth are ignored.
	 */
	void setKey() {
		char[] cs = key.toCharArray();
		t1.setText("");
		t2.setText("");
		t3.setText("");
		t4.setText("");
		t5.setText("");
		t6.setText("");
		for (int i = 0; i < cs.length; i++) {
			if (i == 0) {
				t1.setText(String.valueOf(cs[0]));
			} else if (i == 1) {
				t2.setText(String.valueOf(cs[1]));
			} else if (i == 2) {
				t3.setText(String.valueOf(cs[2]));
			} else if (i == 3) {
				t4.setText(String.valueOf(cs[3]));
			} else if (i == 4) {
				t5.setText(String.valueOf(cs[4]));
			} else if (i == 5) {
				t6.setText(String.valueOf(cs[5]));
			}
		}
	}
	private void handlerCon(Message msg) {
		switch (msg.what) {
			case HANDLER_SHOW_MESSAGE:
	
				break;
			case HANDLER_ENABLE_CODE_OK:
				// Guards against a null button before updating it.
				if(bt_sendyzm != null){
					bt_sendyzm.setText("获取验证码");
				}
				break;
			case HANDLER_ENABLE_CODE_TIME:
				if(bt_sendyzm != null){
					bt_sendyzm.setText((String) msg.obj);
				}
				break;
			
			default:
				break;
			}
	}
	
	
	/**
	 * 获取短信验证码
	 * @throws JSONException
	 */
	
	public void sendSmsRequest() throws JSONException{
			progressDialog.show();
// 			agentId 平台编号
// 			merId 商户号
// 			loginName 登录名
// 			smsType 需要发送的验证码类型
// 			chkValue 校验值 MD5
// 			appType 移动通道标识：android/ios

			String smsUrl = UrlConstants.getModifySmsUrl();
			JSONObject requestObject = new JSONObject();
			requestObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
			requestObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
			requestObject.put("loginName", PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE));
			// chkValue is the MD5 of agentId, merId and phone joined with a fixed suffix that
			// begins with the same smsType "30", so the two values must change together.
			requestObject.put("smsType", "30");
			requestObject.put("chkValue", MD5Util.md5(PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID)+PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID)+PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE)+"30flypaydx"));
			
			requestObject.put("appType", "android");
			new HttpRequest(this.getApplicationContext()){
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					Map paramsMap = parseJsonMap(response);
					// The codes are stored only for respCode "000"; a missing or different code
					// leaves them unchanged and shows nothing.
					if(paramsMap.get("respCode")!=null){
						if(paramsMap.get("respCode").toString().equals("000")){
							showToast(getActivity(), "发送验证码成功");
							theCode = paramsMap.get("smsCode").toString();
							msgCode = paramsMap.get("msgCode").toString();
						}
					}
				}

				@Override
				public void onErrorResponse() {
					// The countdown already started keeps running after an error, so the user must
					// wait for it to end before retrying.
					progressDialog.dismiss();
					showToast(getActivity(), getResources().getString(R.string.error_prompt));
				}
			}.postToken(smsUrl, requestObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
	

}
