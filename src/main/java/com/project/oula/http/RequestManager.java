package com.project.oula.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 应用启动时初始化请求队列（即 VolleyTool 的队列），之后按标签加入请求。
 */
public class RequestManager {

    private static RequestQueue queue;

    public static void init(Context context) {
        queue = VolleyTool.getInstance(context).getmRequestQueue();
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (queue == null) {
            throw new IllegalStateException("RequestManager.init 未调用");
        }
        if (tag != null) {
            request.setTag(tag);
        }
        queue.add(request);
    }
}
