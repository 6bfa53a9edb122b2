// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: a
// vertical list, the only layout the stand-in RecyclerView (a ListView) has.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
