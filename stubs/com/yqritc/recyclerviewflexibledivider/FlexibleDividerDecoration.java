// Stand-in for com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration (RecyclerView-FlexibleDivider):
// the base of the divider decoration, with the paint provider this program's adapters implement.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final PaintProvider paintProvider;
    protected final boolean showLastDivider;

    protected FlexibleDividerDecoration(PaintProvider paintProvider, boolean showLastDivider) {
        this.paintProvider = paintProvider;
        this.showLastDivider = showLastDivider;
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }
}
