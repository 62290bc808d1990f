/*
 * Shows the wallet: balances, monthly income and spending, and the bound bank card's name and last
 * four digits, all read from stored preferences. initView fills the views once, animating balances
 * that parse as numbers, and wires navigation to the card list, an amount-info web page and the
 * withdrawal screen. onResume asks getUserInfo to reload. In its getDataSuccess callback it
 * re-reads the same preference keys to refresh the balances, the card block and the bank icon. It
 * then calls XYKtActivity.SetPrompt.
 */
package com.project.oula.activity.home.qianbao;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.risenum.RiseNumberTextView;
import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.card.CardListActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.https.LogUtil;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.ImportUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.url.getUserInfo;
import com.project.oula.util.url.getUserState;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 钱包首页
 */
public class WalletActivity extends BaseActivity
{
	private ImageButton leftButton;

	private Button bt_withdraw;

	private TextView tv_wallet_bankname;

	private TextView tv_wallet_bankno;

	private TextView rightButton;

	private TextView tv_changecard, tv_inmoney, tv_outmoney;
	private RiseNumberTextView tv_wallet_mymoney, tv_wallet_totalavlAmt;
	private ImageView leftimgs;
	private RelativeLayout layout_card;

	@Override
	public void initLayout()
	{
		setContentView(R.layout.wallet);
	}

	@Override
	public void initView()
	{
		rightButton = (TextView)findViewById(R.id.rightButton);
		layout_card = (RelativeLayout)findViewById(R.id.layout_card);
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftimgs = (ImageView)findViewById(R.id.leftimgs);
		tv_wallet_bankname = (TextView)findViewById(R.id.tv_wallet_bankname);
		tv_wallet_bankno = (TextView)findViewById(R.id.tv_wallet_bankno);
		String urlBanckName = PreferencesUtils.getString(getActivity(), PreferencesUtils.BANKNAME);
		String urlBanckNum = PreferencesUtils.getString(getActivity(), PreferencesUtils.CARDNO);
		// The card block is hidden only when both the bank name and the card number are blank;
		// either one alone keeps it visible.
		if (urlBanckName.trim().equals("") && urlBanckNum.trim().equals(""))
		{
			layout_card.setVisibility(View.GONE);
		}
		else
		{
			layout_card.setVisibility(View.VISIBLE);
		}
		tv_wallet_bankname.setText(urlBanckName + " | 储蓄卡");
		if (!urlBanckNum.equals("")) // 判断卡号是否为空
		{
			// The stored number is decoded first, and only its last four characters are shown:
			// 123456789 gives "6789", and a value of four or fewer characters is shown whole.
			String cardno = ImportUtil.getDecCardNo(urlBanckNum);// 解密
			String lastNo = "";
			if (cardno.length() > 4) // 显示卡号最后4位
			{
				lastNo = cardno.substring(cardno.length() - 4, cardno.length());
			}
			else
			{
				lastNo = cardno;
			}
			tv_wallet_bankno.setText("尾号 " + lastNo);
		}
		tv_changecard = (TextView)findViewById(R.id.tv_changecard);
		tv_inmoney = (TextView)findViewById(R.id.tv_inmoney);
		tv_outmoney = (TextView)findViewById(R.id.tv_outmoney);
		tv_wallet_mymoney = (RiseNumberTextView)findViewById(R.id.tv_wallet_mymoney);
		tv_wallet_totalavlAmt = (RiseNumberTextView)findViewById(R.id.tv_wallet_totalavlAmt);
		String str = PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT);
		try
		{
			// A numeric string such as "1234.50" animates up to 1234.5; an empty or non-numeric
			// value makes BigDecimal throw, and the catch shows the raw text without animation.
			BigDecimal bd = new BigDecimal(str);
			float withNumber = bd.floatValue();
			tv_wallet_mymoney.withNumber(withNumber).start();
		}
		catch(Exception ex){
			tv_wallet_mymoney.setText(str);
		}
		String str1 = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOTALAVLAMT);
		try
		{
			BigDecimal bd = new BigDecimal(str1);
			float withNumber = bd.floatValue();
			tv_wallet_totalavlAmt.withNumber(withNumber).start();
		}
		catch(Exception ex){
			tv_wallet_totalavlAmt.setText(str1);
		}
		// Monthly in and out amounts are shown as stored, with no parsing.
		tv_inmoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.PERMONTHINAMT));
		tv_outmoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.PERMONTHOUTAMT));
		bt_withdraw = (Button)findViewById(R.id.bt_withdraw);

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				getActivity().finish();
			}
		});
		// The card block and the change-card link both open CardListActivity.
		layout_card.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 弹出银行卡列表
				Intent intent = new Intent(getActivity(), CardListActivity.class);
				startActivity(intent);
			}
		});
		tv_changecard.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(), CardListActivity.class);
				startActivity(intent);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(), XYKtActivity.class);
				// The amount-info page address comes from UrlConstants_html and reaches
				// XYKtActivity as the "content" extra.
				intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_amt_info());
				startActivity(intent);
			}
		});
		// Withdrawal opens only when both state checks return true; otherwise this listener does
		// nothing.
		bt_withdraw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 银行卡状态只在认证状态通过后才检查
				if (getUserState.getInstance(getActivity()).UserAuthState()
						&& getUserState.getInstance(getActivity()).UserBankState())
				{
					// 发起提现界面
					Intent intent = new Intent(getActivity(), WithDrawActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs each time the screen resumes and hands the shared progressDialog to getUserInfo.
		getUserInfo user = getUserInfo.getInstance(getActivity(), progressDialog);
		user.geturlinfo();
		// The listener is registered after geturlinfo() is called; getDataSuccess is where the
		// refreshed preferences are applied.
		user.setHttpUtilsListener(new getUserInfo.UserInfoListener()
		{
			@Override
			public void getDataSuccess()
			{
				LogUtil.i("getUserInfo 回调");
				// 赋值

				ImageLoader.getInstance().displayImage(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.BANKICO), leftimgs, ImageLoadOptions.getOptions());

				// Unlike initView, this sets the refreshed balances as plain text, without the
				// rising-number animation.
				tv_wallet_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
				tv_wallet_totalavlAmt.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.TOTALAVLAMT));
				String bankname = PreferencesUtils.getString(getActivity(), PreferencesUtils.BANKNAME);
				String cardno = PreferencesUtils.getString(getActivity(), PreferencesUtils.CARDNO);
				// Applies the same visibility and last-four-digits rules as initView to the
				// refreshed values.
				if (bankname.trim().equals("") && cardno.trim().equals("")){
					layout_card.setVisibility(View.GONE);
				}else{
					layout_card.setVisibility(View.VISIBLE);
				}
				tv_wallet_bankname.setText(bankname + " | 储蓄卡");
				
				if (!cardno.equals("")) // 判断卡号是否为空
				{
					String cardnos = ImportUtil.getDecCardNo(cardno);// 解密
					String len = "";
					if (cardnos.length() > 4) // 显示卡号最后4位
					{
						len = cardnos.substring(cardnos.length() - 4, cardnos.length());
					}
					else
					{
						len = cardnos;
					}
					tv_wallet_bankno.setText("尾号 " + len);
				}
			}
		});
		try
		{
			// SetPrompt can throw JSONException, which is only logged, so the rest of onResume is
			// unaffected.
			XYKtActivity.SetPrompt(getActivity(), 3);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

}
