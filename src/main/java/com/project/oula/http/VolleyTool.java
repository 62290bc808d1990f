package com.project.oula.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用的一个 Volley 请求队列。
 */
public class VolleyTool {

    private static VolleyTool instance;
    private final RequestQueue mRequestQueue;

    private VolleyTool(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyTool getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyTool(context);
        }
        return instance;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}
