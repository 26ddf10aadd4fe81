// Stand-in for com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration (RecyclerView-FlexibleDivider):
// keeps a gap as high as the provider's Paint stroke below each row (the last one only with showLastDivider)
// and draws a line across it with that Paint.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.paintProvider, builder.showLastDivider);
    }

    @Override
    public int getItemOffset(int position, boolean last, RecyclerView parent) {
        if (last && !showLastDivider) {
            return 0;
        }
        return (int) paintProvider.dividerPaint(position, parent).getStrokeWidth();
    }

    @Override
    public void onDraw(Canvas c, Rect gap, int position, RecyclerView parent) {
        if (gap.height() > 0) {
            Paint paint = paintProvider.dividerPaint(position, parent);
            c.drawLine(gap.left, gap.exactCenterY(), gap.right, gap.exactCenterY(), paint);
        }
    }

    public static class Builder {
        private PaintProvider paintProvider;
        private boolean showLastDivider;

        /**
         * The context is ignored, and unlike the library this stub has no default divider
         * drawable, so paintProvider must be set before build().
         */
        public Builder(Context context) {
        }

        public Builder paintProvider(PaintProvider provider) {
            paintProvider = provider;
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
