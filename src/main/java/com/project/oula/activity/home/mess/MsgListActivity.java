/*
 * Lists the merchant's messages in a pull-to-refresh list split into two tabs by type. onRefresh
 * resets page to 1, and sendAgentIdRequest replaces listmap and the adapter with the first page;
 * onLoadMore advances page, and sendAgentIdRequestMore appends the next page to listmap. Both
 * requests post the merchant id, type, page and a page size of 10 with the stored token, and each
 * response path calls onLoad to stop the list's indicators. Tapping a row opens MsgContentActivity
 * with that row's fields.
 */
package com.project.oula.activity.home.mess;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.adapter.MsgListAdapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends BaseActivity implements XListView.IXListViewListener
{
	private ImageButton leftButton;
	private TextView tv_title1, tv_title2;
	private LinearLayout linebs;
	private XListView listview;
	/**
	 * Tab selector sent as msgType, "N" for the first tab and "A" for the second; it is also
	 * passed to MsgListAdapter.
	 */
	private String type = "N";
	/**
	 * One-based page number: onRefresh sets it to 1, each load-more request increments it first,
	 * and a failed load-more rolls it back.
	 */
	private int page = 1;
	/**
	 * Rows from the last successful first-page response; load-more appends to this list and item
	 * clicks index into it.
	 */
	private List<Map<String, Object>> listmap;
	private MsgListAdapter adapter;

	@Override
	public void initLayout()
	{
		setContentView(R.layout.messages_list);
	}

	@Override
	public void initView()
	{
		tv_title1 = (TextView)findViewById(R.id.tv_title1);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		linebs = (LinearLayout)findViewById(R.id.linebs);
		initListView();

		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent it = new Intent(MsgListActivity.this, MsgContentActivity.class);
				// Positions are offset by one from listmap indices, so the row at position 1 reads
				// listmap entry 0; appending "" turns each value into text, and a missing value
				// becomes "null".
				it.putExtra("title", listmap.get(arg2 - 1).get("title") + "");
				it.putExtra("content", listmap.get(arg2 - 1).get("content") + "");
				it.putExtra("date", listmap.get(arg2 - 1).get("createDateTime") + "");
				startActivity(it);
			}
		});

		onRefresh();

		tv_title1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Switching tabs changes type and restyles the tab strip, then reloads from page 1
				// with the new type.
				type = "N";
				linebs.setBackgroundResource(R.drawable.tabs1);
				tv_title1.setTextColor(getResources().getColor(R.color.white));
				tv_title2.setTextColor(getResources().getColor(R.color.blues));
				onRefresh();
			}
		});
		tv_title2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				type = "A";
				linebs.setBackgroundResource(R.drawable.tabs2);
				tv_title1.setTextColor(getResources().getColor(R.color.blues));
				tv_title2.setTextColor(getResources().getColor(R.color.white));
				onRefresh();
			}
		});

	}

	public void sendAgentIdRequest() throws JSONException
	{
		progressDialog.show();
		String url = UrlConstants.queryInfoList();
		JSONObject obj = new JSONObject();
		obj.put("merId", PreferencesUtils.getString(this, PreferencesUtils.MERID));// 商户id
		obj.put("msgType", type);
		obj.put("pageNum", page);// 页码
		obj.put("pageSize", "10");// 记录数
		obj.put("appType", "android");
		new HttpRequest(getApplicationContext())
		{

			@Override
			public void onResponse(String response)
			{
				onLoad();
				progressDialog.dismiss();
				Map<String, Object> resMap = parseJsonMap(response);
				// Only respCode "000" replaces the list and the adapter; any other code leaves the
				// previous rows in place, and onLoad has already stopped the animation.
				if (null != resMap.get("respCode") && resMap.get("respCode").toString().equals("000"))
				{
					listmap = (List)resMap.get("ordersInfo");
					adapter = new MsgListAdapter(MsgListActivity.this, listmap, type);
					listview.setAdapter(adapter);
				}
			}

			@Override
			public void onErrorResponse()
			{
				progressDialog.dismiss();
				onLoad();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	public void sendAgentIdRequestMore() throws JSONException
	{
		progressDialog.show();
		String url = UrlConstants.queryInfoList();
		JSONObject obj = new JSONObject();
		obj.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));// 商户id
		obj.put("msgType", type);
		obj.put("pageNum", page);// 页码
		obj.put("pageSize", "10");// 记录数
		obj.put("appType", "android");
		new HttpRequest(getApplicationContext())
		{
			@Override
			public void onResponse(String response)
			{
				progressDialog.dismiss();
				Map<String, Object> resMap = parseJsonMap(response);
				// A missing respCode, a code other than "000" or a network error decrements page,
				// so the next load-more asks for the same page again.
				if (null != resMap.get("respCode"))
				{
					if (resMap.get("respCode").toString().equals("000"))
					{
						List<Map<String, Object>> list = (List)resMap.get("ordersInfo");
						for (int i = 0; i < list.size(); i++)
						{
							listmap.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page still counts as success, so page stays advanced; the toast
						// tells the user there is no data.
						if (list.size() == 0)
						{
							showToast(getActivity(), "暂无数据");
						}
					}
					else
					{
						page--;
						onLoad();
					}
				}
				else
				{
					page--;
					onLoad();
				}
			}

			@Override
			public void onErrorResponse()
			{
				page--;
				onLoad();
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	@Override
	public void onRefresh()
	{
		page = 1;
		try
		{
			sendAgentIdRequest();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore()
	{
		// The adapter is created only after a successful first page, so while it is null a
		// load-more gesture falls back to a full refresh instead of requesting page 2.
		if (adapter == null)
		{
			onRefresh();
			return;
		}
		page++;
		try
		{
			sendAgentIdRequestMore();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void initListView()
	{
		listview = (XListView)findViewById(R.id.list_msg);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}

	private String getTime()
	{
		// Formats the current time as month-day hour:minute for the list's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Ends both the pull-down and the load-more indicators and stamps the current time, whichever
	 * gesture started the request.
	 */
	private void onLoad()
	{
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

}
