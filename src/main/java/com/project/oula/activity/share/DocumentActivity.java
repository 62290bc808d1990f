/*
 * Shows a paged, pull-to-refresh list of news items fetched from a server, each with a title, a
 * styled timestamp and up to nine pictures, plus per-row buttons that save the pictures to
 * external storage and copy the title. onResume and onRefresh call sendgetNewsInforQueryThere,
 * which requests page 1, replaces mList_IT and installs a fresh ITAdapter. onLoadMore raises page
 * and calls sendNewsInforQueryMore, which appends to the same list and notifies the adapter,
 * rolling page back when the server rejects the request. Both request paths finish with onLoad so
 * the XListView's refresh and load-more spinners stop. The static counters number and number_2
 * track picture loads so that saving is only allowed once no load is still pending.
 */
package com.project.oula.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.image_utils.ImagPagerUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the XListView listener, so the list view calls onRefresh on a pull-down
 * gesture and onLoadMore on a pull-up or automatic load.
 */
public class DocumentActivity extends BaseActivity implements XListView.IXListViewListener
{
    /**
     * Created in initView and used by ITAdapter.getView to inflate rows, so initView must run
     * before any row is built.
     */
    private LayoutInflater      layoutInflater;
    private XListView           homelistview;
    private ITAdapter           mITAdapter;
    private ImageButton         leftButton;
    private TextView            tv_title;

    /**
     * Backing data for ITAdapter. Each map is one entry of the response's "list" array, read by
     * the keys text1, createTime and photo1_url through photo9_url. A refresh clears and refills
     * it, and load-more appends to it. The adapter reads this field directly, so every change is
     * followed by notifyDataSetChanged or by a new adapter.
     */
    private List<Map<String, Object>> mList_IT = new ArrayList<Map<String, Object>>();
    /**
     * Page number of the last load-more request. Refresh resets it to 1. onLoadMore raises it
     * before sending, and it is lowered again on a network error or when respCode is missing or
     * not "000", so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * A single flag for the whole activity, not one per row. Each row's post-layout title check
     * writes it, and each row's more button reads and flips it.
     */
    boolean VandINV = true;
    /**
     * Counts picture loads that have completed, raised in onLoadingComplete. It is static, so it
     * outlives one activity instance, and initView resets it.
     */
    private static int number = 0;
    /**
     * Raised once for each non-empty picture url bound in getView and lowered when a load fails or
     * is cancelled. For example, a row with three pictures raises it to 3. If one load fails it
     * drops to 2, and the other two completions raise number to 2, so the counters match and
     * saving is allowed. The counts are global, so a load still pending in any row blocks saving
     * in every row.
     */
    private static int number_2 = 0;


    /**
     * initView looks up its views with findViewById, so this layout has to be set before initView
     * runs.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_document);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        LogUtil.i(TAG, "initView: ");
        // Both counters are static, so without this reset they would keep values left over from an
        // earlier instance of this screen.
        number = 0;
        number_2 = 0;
        layoutInflater = LayoutInflater.from(getActivity());
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        homelistview = (XListView) findViewById(R.id.homelistview);
        // Turns on pull-down refresh, pull-up load and automatic load at the list end. All of
        // these report back through the listener set just below.
        homelistview.setPullRefreshEnable(true);
        homelistview.setPullLoadEnable(true);
        homelistview.setAutoLoadEnable(true);
        homelistview.setXListViewListener(this);
        // Shows the current time in the header before any request has finished. Later values come
        // from onLoad.
        homelistview.setRefreshTime(getTime());
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("资讯站");
    }
    /**
     * 初始化数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front it reloads from page 1, so any pages loaded
        // with load-more are dropped. The progress dialog is shown after sending, and the refresh
        // callbacks dismiss it.
        page = 1;
        try {
            sendgetNewsInforQueryThere();
            progressDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtil.i(TAG, "onRefresh: 刷新");
        // Uses the same page-1 request as onResume but shows no progress dialog, because the list
        // header already shows a refresh indicator.
        page = 1;
        try {
            sendgetNewsInforQueryThere();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *   上拉加载更多
     */
    @Override
    public void onLoadMore() {
        LogUtil.i(TAG, "onLoadMore: 加载");
        // No adapter exists until the first page-1 request has succeeded, so a load-more at that
        // point does a full refresh instead of appending to a list that is not on screen. page
        // stays at 1.
        if (mITAdapter == null) {
            onRefresh();
            return;
        }
        // Raised before sending so the request carries the next page. For example, page 1 becomes
        // 2, and a failure in sendNewsInforQueryMore lowers it back to 1.
        page++;
        try {
            sendNewsInforQueryMore();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置图片
     */
    private void setImage(final ImageView mView, String mS){
        // Loads asynchronously through the shared image loader, using a placeholder drawable. The
        // listener keeps the save counters in step: a completed load raises number, and a failed
        // or cancelled load lowers number_2, which getView raised before this call.
        ImageLoader.getInstance().displayImage(mS, mView, ImageLoadOptions.getOptions2(R.drawable.walletholebg),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String mS, View mView) {
                        LogUtil.i(TAG, "onLoadingStarted: mS " + mS + "    mView " + mView);
                    }
                    @Override
                    public void onLoadingFailed(String mS, View mView, FailReason mFailReason) {
                        LogUtil.i(TAG, "onLoadingFailed: mS " + mS + "    mView " + mView+ "   mFailReason "+ mFailReason);
                        number_2 = number_2 - 1;
                    }
                    @Override
                    public void onLoadingComplete(String mS, View mView, Bitmap mBitmap) {
                        LogUtil.i(TAG, "onLoadingComplete: mS " + mS + "    mView " + mView+ "   mBitmap "+ mBitmap);
                        number = number + 1;
                    }
                    @Override
                    public void onLoadingCancelled(String mS, View mView) {
                        LogUtil.i(TAG, "onLoadingCancelled:mS " + mS + "    mView " + mView);
                        number_2 = number_2 - 1;
                    }
                }
        );
    }
    /**
     * 保存图片
    */
    private void boby_tp(ImageView mImageView,Bitmap mBitmap){
            // Writes the picture only if its slot is visible and a bitmap came back. Visible means
            // getView found a url for that slot, so empty slots are skipped. This runs on the save
            // thread. An IOException is printed and swallowed, so the remaining slots are still
            // tried.
            if (mImageView.getVisibility()==View.VISIBLE && mBitmap != null){
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        saveFile(mBitmap);
                    } else {
                        showToast(getActivity(), "内存卡不存在");
                    }
                } catch (IOException mE) {
                    mE.printStackTrace();
                }
            }
    }
    /** 判断设置Text */
    private boolean isTextView(TextView textView) {
        // Returns true when the full text, measured with the view's paint, is wider than three
        // times the content width, which roughly means more than three lines. For example, width
        // 500 with 20 px padding on each side gives 460, so the limit is 1380, and a title
        // measuring 1500 px returns true. Before layout the width is 0, which makes the limit
        // negative and the result true, so this must run after layout.
        Boolean b = textView.getPaint().measureText(textView.getText().toString()) > (textView.getWidth() - textView.getPaddingRight() - textView
                .getPaddingLeft()) * 3;
        return b;
    }



    /**
     * 下拉刷新 请求接口
     * */
    public  void sendgetNewsInforQueryThere() throws JSONException {
        // Sends the ids stored in preferences, with a fixed pageNum of "1" and a pageSize of "10"
        // passed as strings. postToken sends the request together with the stored token.
        LogUtil.i(TAG, "sendgetNewsInforQueryThere: 下拉刷新");
        String url = UrlConstants.getNewsInforQueryThere();
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        mJSONObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        mJSONObject.put("pageNum","1");
        mJSONObject.put("pageSize","10");
        mJSONObject.put("appType","android");

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed first, whatever the response says. Only
                // respCode "000" touches the list.
                Map<String, Object> res_json = parseJsonMap(response);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + res_json.toString());
                progressDialog.dismiss();
                if (res_json.get("respCode") != null) {
                    if (res_json.get("respCode").toString().equals("000")) {
                        // The list is cleared before adding, so a refresh replaces the content
                        // instead of appending. An empty or missing "list" leaves the screen
                        // empty.
                        mList_IT.clear();
                        List<Map<String, Object>> mList_ITs = (List<Map<String, Object>>) res_json.get("list");
                        onLoad();
                        if (mList_ITs != null && mList_ITs.size() > 0) {
                            mList_IT.addAll(mList_ITs);
                        }
                        // A new adapter is made and set on every successful refresh. This rebuilds
                        // every row and gives onLoadMore the non-null mITAdapter it checks for.
                        mITAdapter = new ITAdapter();
                        homelistview.setAdapter(mITAdapter);
                    } else {
                        onLoad();
                        showToast(getActivity(), "暂无数据");
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                // On a network error the previous list and adapter stay on screen. Only the
                // spinners and the dialog are cleared.
                progressDialog.dismiss();
                onLoad();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }
    /**
     * 上拉加载更多 请求接口
     * */
    public  void sendNewsInforQueryMore() throws JSONException {
        // Unlike the refresh request, this shows the dialog itself. Both of its callbacks dismiss
        // it again.
        progressDialog.show();
        LogUtil.i(TAG, "sendNewsInforQuery: 上拉加载");
        String url = UrlConstants.getNewsInforQueryThere();
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        mJSONObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        // Sends the current page as a number, while pageSize stays "10". The server is expected to
        // return the items that follow those already shown.
        mJSONObject.put("pageNum",page);
        mJSONObject.put("pageSize","10");
        mJSONObject.put("appType","android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map<String, Object> res_json = parseJsonMap(response);
                LogUtil.d(BaseActivity.TAG, "onResponse: 加载时 ："+ res_json.toString());
                if (res_json.get("respCode") != null) {
                    if (res_json.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> mList_ITs = (List<Map<String, Object>>) res_json.get("list");
                        // With respCode "000", an empty or missing list keeps page at its raised
                        // value and only shows a toast. Later loads therefore ask for the page
                        // after it.
                        if (mList_ITs != null) {
                            if (mList_ITs.size()>0){
                                for (int i = 0; i < mList_ITs.size(); i++) {
                                    mList_IT.add(mList_ITs.get(i));
                                }
                                // Items are appended to the same list object, so notifying the
                                // existing adapter is enough. mITAdapter is non-null here because
                                // onLoadMore only reaches this request after a refresh has set it.
                                mITAdapter.notifyDataSetChanged();
                                onLoad();
                            }else{
                                onLoad();
                                showToast(getActivity(), "暂无数据");
                            }
                        }else{
                            onLoad();
                            showToast(getActivity(), "暂无数据");
                        }
                    }else{
                        // A non-"000" respCode lowers page so the same page is requested again
                        // next time.
                        page--;
                        onLoad();
                        showToast(getActivity(), "暂无数据");
                    }
                }else{
                    page--;
                    onLoad();
                    showToast(getActivity(), "暂无数据");
                }
                progressDialog.dismiss();
            }
            @Override
            public void onErrorResponse() {
                // A network error also lowers page, then stops the spinners and the dialog.
                page--;
                onLoad();
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }
    /**
     * Stops both the refresh and the load-more animations, whichever is running, so either request
     * path can call it. It also stamps the header with the current time.
     */
    private void onLoad() {
        homelistview.stopRefresh();
        homelistview.stopLoadMore();
        homelistview.setRefreshTime(getTime());
    }
    private String getTime() {
        // Formats month-day and hour:minute in the China locale. This is the only text shown as
        // the last refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
    /**
     * 保存图片
     */
    public void saveFile(Bitmap bm) throws IOException {
        // getPath gives the base folder, and pictures go into its AppPicture subfolder, which is
        // created if missing. Each file is named after the current milliseconds, so saves made in
        // the same millisecond would share one name. The bitmap is compressed as JPEG at quality
        // 80. The media-scanner broadcast then lets gallery apps see the new file.
        String path = getPath()+"/AppPicture";
        File dirPath = new File(path);
        if (!dirPath.exists())
        {
            dirPath.mkdirs();
        }
        File file = new File(path, "img" + System.currentTimeMillis() + ".png");
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        //发送广播通知更新数据库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }
    /**
     * 将布局转化为bitmap
     */
    public Bitmap convertViewToBitmap(View view){
        // Draws the view at its current size into an ARGB_8888 bitmap. A view that has not been
        // laid out has width or height 0, and createBitmap throws IllegalArgumentException for
        // that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 首页 Adapter
     */
    private class ITAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mList_IT live, so the count always matches the shared list at the time of the
            // call.
            return mList_IT.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_IT.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position, because the items carry no id field that the
            // adapter uses.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LogUtil.i(TAG, "getView: position " + position);
            final ViewHolder holder;
            // A new row is inflated and its views are looked up once and cached in a ViewHolder
            // stored as the tag. A recycled row reuses its holder, so every visibility, text and
            // listener below is set again on each bind to overwrite the previous item's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.home_list_item, parent, false);
                holder.mLine_new_Item = (LinearLayout) convertView.findViewById(R.id.mLine_new_Item);
                holder.mLinear_img = (LinearLayout) convertView.findViewById(R.id.mLinear_img);
                holder.mLine_new_Item2 = (LinearLayout) convertView.findViewById(R.id.mLine_new_Item2);
                holder.mLine_new_Item3 = (LinearLayout) convertView.findViewById(R.id.mLine_new_Item3);
                holder.ImageView = (ImageView) convertView.findViewById(R.id.ImageView);
                holder.ImageView2 = (ImageView) convertView.findViewById(R.id.ImageView2);
                holder.ImageView3 = (ImageView) convertView.findViewById(R.id.ImageView3);
                holder.ImageView4 = (ImageView) convertView.findViewById(R.id.ImageView4);
                holder.ImageView5 = (ImageView) convertView.findViewById(R.id.ImageView5);
                holder.ImageView6 = (ImageView) convertView.findViewById(R.id.ImageView6);
                holder.ImageView7 = (ImageView) convertView.findViewById(R.id.ImageView7);
                holder.ImageView8 = (ImageView) convertView.findViewById(R.id.ImageView8);
                holder.ImageView9 = (ImageView) convertView.findViewById(R.id.ImageView9);
                holder.mText_new_title = (TextView) convertView.findViewById(R.id.mText_new_title);
                holder.mText_new_date = (TextView) convertView.findViewById(R.id.mText_new_date);
                holder.mText_new_bctp = (TextView) convertView.findViewById(R.id.mText_new_bctp);
                holder.mText_new_fzwm = (TextView) convertView.findViewById(R.id.mText_new_fzwm);
                holder.mText_new_mroe = (TextView) convertView.findViewById(R.id.mText_new_mroe);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Built fresh for every bind and captured by the picture click listeners. It holds
            // only the urls that are present, in slot order.
            final ArrayList<String> picList = new ArrayList<>();
            final  String photo1_url;
            final  String photo2_url;
            final  String photo3_url;
            final  String photo4_url;
            final  String photo5_url;
            final  String photo6_url;
            final  String photo7_url;
            final  String photo8_url;
            final  String photo9_url;

            // 设置标题
            String title = mList_IT.get(position).get("text1").toString();
            title = title.replace("&ldquo;","“");
            title = title.replace("&rdquo;","”");
            holder.mText_new_title.setText(title);
            // 设置时间
            String Time = TimeUtil.getStrTime2(mList_IT.get(position).get("createTime") + "");
            int length = Time.length();;
            SpannableString spannableString= new SpannableString (Time);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(),R.style.mText_style1),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(),R.style.mText_style2),2,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(),R.style.mText_style3),5,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mText_new_date.setText(spannableString);

            //设置图片

            picList.clear();
            // For each of the nine slots, a present key stores its url and adds it to picList, and
            // a missing key stores "" and hides the slot. A key that is present but holds null
            // makes toString throw.
            if (mList_IT.get(position).containsKey("photo1_url")){
                photo1_url = mList_IT.get(position).get("photo1_url").toString();
                picList.add(photo1_url);
            }else{
                photo1_url = "";
                holder.ImageView.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo2_url")){
                photo2_url = mList_IT.get(position).get("photo2_url").toString();
                picList.add(photo2_url);
            }else {
                photo2_url = "";
                holder.ImageView2.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo3_url")){
                photo3_url = mList_IT.get(position).get("photo3_url").toString();
                picList.add(photo3_url);
            }else{
                photo3_url = "";
                holder.ImageView3.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo4_url")){
                photo4_url = mList_IT.get(position).get("photo4_url").toString();
                picList.add(photo4_url);
            }else{
                photo4_url = "";
                holder.ImageView4.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo5_url")){
                photo5_url = mList_IT.get(position).get("photo5_url").toString();
                picList.add(photo5_url);
            }else{
                photo5_url = "";
                holder.ImageView5.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo6_url")){
                photo6_url = mList_IT.get(position).get("photo6_url").toString();
                picList.add(photo6_url);
            }else{
                photo6_url = "";
                holder.ImageView6.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo7_url")){
                photo7_url = mList_IT.get(position).get("photo7_url").toString();
                picList.add(photo7_url);
            }else{
                photo7_url = "";
                holder.ImageView7.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo8_url")){
                photo8_url = mList_IT.get(position).get("photo8_url").toString();
                picList.add(photo8_url);
            }else{
                photo8_url = "";
                holder.ImageView8.setVisibility(View.INVISIBLE);
            }
            if (mList_IT.get(position).containsKey("photo9_url")){
                photo9_url = mList_IT.get(position).get("photo9_url").toString();
                picList.add(photo9_url);
            }else{
                photo9_url = "";
                holder.ImageView9.setVisibility(View.INVISIBLE);
            }

            // This second pass hides every slot whose url is "", which covers both missing keys
            // and empty values. Every other slot raises number_2 before setImage starts its load,
            // so the counter is already raised when any callback arrives. INVISIBLE keeps the
            // slot's space, so the pictures keep their grid positions.
            if (photo1_url.equals("")){
                holder.ImageView.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2+1;
                holder.ImageView.setVisibility(View.VISIBLE);
                setImage(holder.ImageView,photo1_url);
            }
            if (photo2_url.equals("")){
                holder.ImageView2.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView2.setVisibility(View.VISIBLE);
                setImage(holder.ImageView2,photo2_url);
            }
            if (photo3_url.equals("")){
                holder.ImageView3.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView3.setVisibility(View.VISIBLE);
                setImage(holder.ImageView3,photo3_url);
            }
            if (photo4_url.equals("")){
                holder.ImageView4.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView4.setVisibility(View.VISIBLE);
                setImage(holder.ImageView4,photo4_url);
            }
            if (photo5_url.equals("")){
                holder.ImageView5.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView5.setVisibility(View.VISIBLE);
                setImage(holder.ImageView5,photo5_url);
            }
            if (photo6_url.equals("")){
                holder.ImageView6.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView6.setVisibility(View.VISIBLE);
                setImage(holder.ImageView6,photo6_url);
            }
            if (photo7_url.equals("")){
                holder.ImageView7.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView7.setVisibility(View.VISIBLE);
                setImage(holder.ImageView7,photo7_url);
            }
            if (photo8_url.equals("")){
                holder.ImageView8.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView8.setVisibility(View.VISIBLE);
                setImage(holder.ImageView8,photo8_url);
            }
            if (photo9_url.equals("")){
                holder.ImageView9.setVisibility(View.INVISIBLE);
            }else {
                number_2 = number_2 +1;
                holder.ImageView9.setVisibility(View.VISIBLE);
                setImage(holder.ImageView9,photo9_url);
            }

            // Each of the three row containers follows only the visibility of slots 1, 4 and 7
            // respectively. GONE removes the container's space entirely.
            if (holder.ImageView.getVisibility() == View.VISIBLE){
                holder.mLine_new_Item.setVisibility(View.VISIBLE);
            }else{
                holder.mLine_new_Item.setVisibility(View.GONE);
            }
            if (holder.ImageView4.getVisibility() == View.VISIBLE){
                holder.mLine_new_Item2.setVisibility(View.VISIBLE);
            }else{
                holder.mLine_new_Item2.setVisibility(View.GONE);
            }
            if (holder.ImageView7.getVisibility() == View.VISIBLE){
                holder.mLine_new_Item3.setVisibility(View.VISIBLE);
            }else{
                holder.mLine_new_Item3.setVisibility(View.GONE);
            }

            // 保存图片
            holder.mText_new_bctp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving runs only when every picture load started so far, in any row, has
                    // completed, failed or been cancelled. Otherwise a toast refuses the save.
                    if (number == number_2){
                        // Caching in memory lets loadImageSync reuse bitmaps that are already
                        // decoded instead of fetching them again.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .build();
                        Utils.showToast(getActivity(),"正在保存");
                        // loadImageSync blocks and may download, so the nine slots are saved one
                        // after another on a background thread. The final toast is posted to the
                        // UI thread only after all nine calls return. Hidden slots are skipped
                        // inside boby_tp.
                        new Thread(new Runnable() {// 图片没有缓存时要从网络下载，不能在主线程
                            @Override
                            public void run() {
                                boby_tp(holder.ImageView,ImageLoader.getInstance().loadImageSync(photo1_url,options));
                                boby_tp(holder.ImageView2,ImageLoader.getInstance().loadImageSync(photo2_url,options));
                                boby_tp(holder.ImageView3,ImageLoader.getInstance().loadImageSync(photo3_url,options));
                                boby_tp(holder.ImageView4,ImageLoader.getInstance().loadImageSync(photo4_url,options));
                                boby_tp(holder.ImageView5,ImageLoader.getInstance().loadImageSync(photo5_url,options));
                                boby_tp(holder.ImageView6,ImageLoader.getInstance().loadImageSync(photo6_url,options));
                                boby_tp(holder.ImageView7,ImageLoader.getInstance().loadImageSync(photo7_url,options));
                                boby_tp(holder.ImageView8,ImageLoader.getInstance().loadImageSync(photo8_url,options));
                                boby_tp(holder.ImageView9,ImageLoader.getInstance().loadImageSync(photo9_url,options));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showToast(getActivity(),"全部保存完成");
                                    }
                                });
                            }
                        }).start();
                    }else{
                        Utils.showToast(getActivity(),"图片下载未完成，不能保存");
                    }
                }
            });
            //复制文字
            holder.mText_new_fzwm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the trimmed title text as currently shown, after the quote entities
                    // have been replaced.
                    Utils.setCopy_Text(getActivity(), holder.mText_new_title.getText().toString().trim(), 0);
                }
            });
            //判断剩余文字
            holder.mText_new_title.post(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean b = isTextView(holder.mText_new_title);
                    VandINV = b;
                    LogUtil.d("TextViewActivity","b----:"+b);
                    LogUtil.d("TextViewActivity","VandINV----:"+VandINV);
                    if(VandINV){
                        VandINV = true;
                        holder.mText_new_mroe.setVisibility(View.VISIBLE);
                        holder.mText_new_mroe.setText("更多");
                        holder.mText_new_title.setMaxLines(3);
                        holder.mText_new_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        holder.mText_new_title.requestLayout();
                    }else{
                        VandINV = false;
                        holder.mText_new_mroe.setVisibility(View.INVISIBLE);
                    }
                }
            });
            //点击更多
            holder.mText_new_mroe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between fully expanded, with the line limit lifted to
                    // Integer.MAX_VALUE, and the 3-line ellipsized form, changing the button label
                    // each time. Because VandINV is one field for the whole activity, the branch
                    // taken depends on whichever row last wrote it.
                    if (VandINV == true ){
                        VandINV = false;
                        holder.mText_new_mroe.setVisibility(View.VISIBLE);
                        holder.mText_new_mroe.setText("收回");
                        holder.mText_new_title.setMaxLines(Integer.MAX_VALUE);
                        holder.mText_new_title.requestLayout();
                    }else{
                        VandINV = true;
                        holder.mText_new_mroe.setVisibility(View.VISIBLE);
                        holder.mText_new_mroe.setText("更多");
                        holder.mText_new_title.setMaxLines(3);
                        holder.mText_new_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        holder.mText_new_title.requestLayout();
                    }
                }
            });

            // 图片点击事件
            holder.ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 0;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 1;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 2;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 3;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 4;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 5;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 6;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 7;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            holder.ImageView9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bigPosition = 8;
                    new ImagPagerUtil(getActivity(), picList, bigPosition).show();
                }
            });
            return convertView;
        }
    }
    /**
     * Holds the views looked up once per inflated row, stored as the row's tag so recycled rows
     * skip findViewById.
     */
    private class ViewHolder {

        private ImageView   ImageView;
        private ImageView   ImageView2;
        private ImageView   ImageView3;
        private ImageView   ImageView4;
        private ImageView   ImageView5;
        private ImageView   ImageView6;
        private ImageView   ImageView7;
        private ImageView   ImageView8;
        private ImageView   ImageView9;

        private LinearLayout mLine_new_Item;
        private LinearLayout mLinear_img;
        private LinearLayout mLine_new_Item2;
        private LinearLayout mLine_new_Item3;
        private TextView mText_new_title;
        private TextView mText_new_date;
        private TextView mText_new_bctp;
        private TextView mText_new_fzwm;
        private TextView mText_new_mroe;
    }
}
