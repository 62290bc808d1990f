// Stand-in for android.support.v7.widget.LinearLayoutManager (support-v7 recyclerview, not served on
// Maven Central): lays the RecyclerView stand-in's items out in one vertical column.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    int getOrientation() {
        return LinearLayout.VERTICAL;
    }
}
