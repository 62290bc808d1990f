package com.project.oula.util.image_utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.R;

import java.util.List;

/**
 * 全屏看大图：左右滑动切换，顶部显示“当前/总数”，点图片关闭。
 */
public class ImagPagerUtil {

    private final Dialog dialog;

    public ImagPagerUtil(Activity activity, final List<String> urls, int position) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.base_image_pager);
        final TextView indicator = dialog.findViewById(R.id.base_image_pager_indicator);
        ViewPager pager = dialog.findViewById(R.id.base_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(index), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                indicator.setText((index + 1) + "/" + urls.size());
            }
        });
        pager.setCurrentItem(position);
        indicator.setText((position + 1) + "/" + urls.size());
    }

    public void show() {
        dialog.show();
    }
}
