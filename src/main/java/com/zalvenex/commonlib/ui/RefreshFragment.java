/*
 * Adds pull-to-refresh to any subclass layout that has a FrameLayout with id refresh_view.
 * initRefreshView(), called once the view exists, moves that frame's children into a
 * touch-watching wrapper and lays a progress spinner over them. A downward drag of more than 60 dp
 * that starts while no child can scroll up calls beginRefresh(), which subclasses override to
 * reload. The spinner then shows for half a second.
 */
package com.zalvenex.commonlib.ui;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvenex.commonlib.R;

import in.srain.cube.app.CubeFragment;

// 列表页的基类：在 refresh_view 中下拉时调用 beginRefresh()
public abstract class RefreshFragment extends CubeFragment {
    private static final int PULL_DISTANCE_DP = 60;

    protected void initRefreshView() {
        View view = getView() == null ? null : getView().findViewById(R.id.refresh_view);
        // Returns without changes if the view is not created yet, or if refresh_view is missing or
        // is not a FrameLayout.
        if (!(view instanceof FrameLayout)) {
            return;
        }
        final FrameLayout refreshView = (FrameLayout) view;
        final ProgressBar indicator = new ProgressBar(refreshView.getContext());
        indicator.setVisibility(View.GONE);
        // Converted to pixels, so at density 2.0 the drag must exceed 120 px.
        final float pullDistance = PULL_DISTANCE_DP * refreshView.getResources().getDisplayMetrics().density;
        // 列表区域先于列表行看到每个触摸事件：从哪里开始下拉都算
        FrameLayout pullArea = new FrameLayout(refreshView.getContext()) {
            // -1 marks a gesture that cannot trigger a refresh.
            float startY = -1;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 只有列表已在顶部时下拉才算刷新
                    startY = canScrollUp(this) ? -1 : event.getRawY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example at density 2.0: down at y 300 and up at 450 gives 150 > 120, so a
                    // refresh fires; up at 400 gives 100, and nothing happens.
                    if (startY >= 0 && event.getRawY() - startY > pullDistance) {
                        indicator.setVisibility(View.VISIBLE);
                        beginRefresh();
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                indicator.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                    startY = -1;
                }
                // Claiming ACTION_DOWN even when no child takes it keeps the rest of the gesture,
                // including ACTION_UP, coming to this wrapper.
                return super.dispatchTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
            }
        };
        // Always moves index 0, so the children keep their original order inside the wrapper.
        while (refreshView.getChildCount() > 0) {
            View child = refreshView.getChildAt(0);
            refreshView.removeViewAt(0);
            pullArea.addView(child);
        }
        refreshView.addView(pullArea, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last so it is drawn above the list, at the top centre.
        refreshView.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    protected void beginRefresh() {
    }

    // 列表是否还能向上滚动（不在顶部）
    private static boolean canScrollUp(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
