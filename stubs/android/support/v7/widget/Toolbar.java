// Stand-in for android.support.v7.widget.Toolbar (support-v7 appcompat, not served on Maven Central):
// the bar at the top of each wallet SDK screen. It holds the layout's own children (the SDK puts its
// title TextView in it), an up button at the start (its icon and the word 返回) and an optional title.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Toolbar extends FrameLayout {

    private final TextView mNavButton;
    private final TextView mTitleView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNavButton = new TextView(context);
        mNavButton.setText("返回");
        mNavButton.setGravity(Gravity.CENTER_VERTICAL);
        mNavButton.setVisibility(GONE);
        addView(mNavButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        mTitleView = new TextView(context);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        mTitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNavigationVisible(boolean visible) {
        mNavButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNavigationIcon(int resId) {
        mNavButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        mNavButton.setOnClickListener(listener);
    }
}
