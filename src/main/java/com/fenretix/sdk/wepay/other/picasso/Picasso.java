package com.fenretix.sdk.wepay.other.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.lib.core.module.imageloader.ImageRequest;

/**
 * SDK 自带的图片加载器：按地址（http/https 或本地文件路径）取图，内存缓存，在主线程交给 ImageView。
 * get()/load() 与 a()/a() 是同一入口的两个名字。
 */
public class Picasso {

    private static Picasso sInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Picasso get() {
        if (sInstance == null) {
            sInstance = new Picasso();
        }
        return sInstance;
    }

    public static Picasso a() {
        return get();
    }

    public ImageRequest load(String path) {
        return new ImageRequest(this, path);
    }

    public ImageRequest a(String path) {
        return load(path);
    }

    /** 内存缓存中的图片，没有时为 null */
    public Bitmap cached(String path) {
        return mCache.get(path);
    }

    /** 在后台线程取图，结果（失败时为 null）在主线程交给 callback */
    public void fetch(final String path, final Fetched callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(path);
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    mCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetched(result);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) throws Exception {
        InputStream in;
        HttpURLConnection connection = null;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(path);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface Fetched {
        void onFetched(Bitmap bitmap);
    }
}
