package com.evtevia.view.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新功能引导蒙层：盖在整个界面上，在目标控件处挖一个透明的圆（CIRCULAR）或椭圆（CIRCULAR2，适合一行文字），
 * 说明图放在目标下方；点蒙层回调 OnClickCallback。用 Builder 建，show()/hide() 显示和移除。
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        BOTTOM
    }

    public enum MyShape {
        CIRCULAR, CIRCULAR2
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private View targetView;
    private View customGuideView;
    private MyShape shape = MyShape.CIRCULAR;
    private int radius;
    private int bgColor = 0xb0000000;
    private OnClickCallback callback;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickedGuideView();
                } else {
                    hide();
                }
            }
        });
    }

    public void show() {
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** 目标中心相对蒙层的坐标 */
    private float[] targetCenter() {
        targetView.getLocationInWindow(location);
        int x = location[0] + targetView.getWidth() / 2;
        int y = location[1] + targetView.getHeight() / 2;
        getLocationInWindow(location);
        return new float[]{x - location[0], y - location[1]};
    }

    private int holeHalfHeight() {
        return shape == MyShape.CIRCULAR ? radius : radius / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (customGuideView != null && targetView != null) {
            float[] c = targetCenter();
            int w = customGuideView.getMeasuredWidth();
            int x = Math.max(0, Math.min(getWidth() - w, (int) c[0] - w / 2));
            int y = (int) c[1] + holeHalfHeight();
            customGuideView.layout(x, y, x + w, y + customGuideView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (targetView == null) {
            return;
        }
        float[] c = targetCenter();
        if (shape == MyShape.CIRCULAR) {
            canvas.drawCircle(c[0], c[1], radius, clearPaint);
        } else {
            canvas.drawOval(new RectF(c[0] - radius, c[1] - radius / 2f, c[0] + radius, c[1] + radius / 2f), clearPaint);
        }
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            guideView.addView(view);
            return this;
        }

        /** 说明图放在目标的哪一边（只有下方） */
        public Builder setDirction(Direction direction) {
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        /** 挖空的半径（像素）；椭圆为横半轴，纵半轴是它的一半 */
        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.callback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
