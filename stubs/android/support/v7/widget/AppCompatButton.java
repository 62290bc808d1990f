// Stand-in for android.support.v7.widget.AppCompatButton (support-v7 appcompat, not served on Maven
// Central): a plain Button under the support name that the SDK's layouts and casts use.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {

    public AppCompatButton(Context context) {
        super(context);
    }

    public AppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
