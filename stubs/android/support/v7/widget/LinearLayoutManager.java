// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7). The RecyclerView stand-in
// lays out one vertical list; this program only ever asks for VERTICAL, not reversed.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    /**
     * Orientation and reverseLayout are ignored here, unlike the real class.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
