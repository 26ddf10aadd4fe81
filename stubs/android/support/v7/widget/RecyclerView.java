// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7), which needs a newer support-v4
// than the r7 served here. A small vertical list: a ScrollView holding a vertical LinearLayout, into which
// a view holder is created and bound for each adapter item as far as the visible area reaches (more as it
// is scrolled), like the real list. notifyDataSetChanged rebinds on the next layout pass. Item decorations
// add space below each row and draw into it. Only the members this program calls, plus the hooks the
// divider stand-in needs.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub extends ScrollView, unlike the library's RecyclerView, which extends ViewGroup
 * directly.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private LayoutManager layoutManager;
    private Adapter<ViewHolder> adapter;
    private int filledHeight;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        dataChanged();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        dataChanged();
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        dataChanged();
    }

    void dataChanged() {
        rows.removeAllViews();
        filledHeight = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean all = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int rowWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        while (layoutManager != null && adapter != null && rows.getChildCount() < adapter.getItemCount()
                && (all || filledHeight <= getScrollY() + height)) {
            filledHeight += addRow(rows.getChildCount(), rowWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int addRow(int position, int rowWidth) {
        // Every row gets a fresh holder from onCreateViewHolder, and rows stay once added. The
        // library instead reuses holders that scroll out of view, so onCreateViewHolder is called
        // far less often there.
        ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        View row = holder.itemView;
        ViewGroup.LayoutParams p = row.getLayoutParams();
        LinearLayout.LayoutParams lp = p == null
                ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : p instanceof MarginLayoutParams ? new LinearLayout.LayoutParams((MarginLayoutParams) p)
                : new LinearLayout.LayoutParams(p);
        for (ItemDecoration decor : decorations) {
            lp.bottomMargin += decor.getItemOffset(position, isLast(position), this);
        }
        rows.addView(row, lp);
        row.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                        lp.leftMargin + lp.rightMargin, lp.width),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private boolean isLast(int position) {
        return position == adapter.getItemCount() - 1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (adapter != null && rows.getChildCount() < adapter.getItemCount()
                && filledHeight <= t + getHeight()) {
            requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect gap = new Rect();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int bottom = rows.getTop() + row.getBottom()
                    + ((MarginLayoutParams) row.getLayoutParams()).bottomMargin;
            for (int d = decorations.size() - 1; d >= 0; d--) {
                int offset = decorations.get(d).getItemOffset(i, isLast(i), this);
                gap.set(rows.getLeft() + row.getLeft(), bottom - offset, rows.getLeft() + row.getRight(), bottom);
                decorations.get(d).onDraw(canvas, gap, i, this);
                bottom -= offset;
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    /** Space kept below a row, and what is drawn into it (the hooks of this stand-in). */
    public abstract static class ItemDecoration {
        /**
         * The library's ItemDecoration reports offsets through getItemOffsets, filling a Rect for
         * all four sides of a child view. This stub only takes a bottom gap per position and
         * passes that gap to onDraw.
         */
        public abstract int getItemOffset(int position, boolean last, RecyclerView parent);

        public abstract void onDraw(Canvas c, Rect gap, int position, RecyclerView parent);
    }
}
