// Stand-in for the Baidu face liveness SDK's camera screen com.baidu.idl.face.platform.ui.FaceLivenessActivity.
// There is no camera or face model here. onCreate builds a plain view holding the fields the app's
// screens use. A run gives the camera its pictures with setLivenessImages(base64 JPEGs, best first)
// before the screen starts; the next onResume hands them over once through
// onLivenessCompletion(FaceStatusNewEnum.OK, ...). With none given it reports nothing.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceLivenessActivity extends Activity {

    private static final List<String> givenImages = new ArrayList<String>();

    /** 活体动作全部完成 */
    protected boolean mIsCompletion = false;
    /** 超时等情况下盖住预览的背景 */
    protected View mViewBg;
    protected ImageView mCloseView;
    /** 采集到的图片的缩略图区 */
    protected LinearLayout mImageLayout;

    /** 给“相机”下一次要交出的图片（base64 JPEG，按质量从高到低）；null 或空表示没有 */
    public static void setLivenessImages(List<String> base64Jpegs) {
        synchronized (givenImages) {
            givenImages.clear();
            if (base64Jpegs != null) {
                givenImages.addAll(base64Jpegs);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mImageLayout = new LinearLayout(this);
        mImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mImageLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewBg = new View(this);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCloseView = new ImageView(this);
        mCloseView.setContentDescription("close");
        root.addView(mCloseView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final List<String> images;
        synchronized (givenImages) {
            images = new ArrayList<String>(givenImages);
            givenImages.clear();
        }
        if (images.isEmpty()) {
            return;
        }
        // 像相机回调一样稍后在主线程送达，子类的 onResume 先走完
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                HashMap<String, ImageInfo> cropMap = new HashMap<String, ImageInfo>();
                HashMap<String, ImageInfo> srcMap = new HashMap<String, ImageInfo>();
                int n = images.size();
                for (int i = 0; i < n; i++) {
                    // key 的第三段是质量分，先给的分高
                    String score = String.valueOf((float) (n - i));
                    cropMap.put("crop_" + i + "_" + score, new ImageInfo(images.get(i)));
                    srcMap.put("src_" + i + "_" + score, new ImageInfo(images.get(i)));
                }
                mIsCompletion = true;
                onLivenessCompletion(FaceStatusNewEnum.OK, "活体检测完成", cropMap, srcMap, 0);
            }
        });
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
    }
}
