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
        if (!(view instanceof FrameLayout)) {
            return;
        }
        final FrameLayout refreshView = (FrameLayout) view;
        final ProgressBar indicator = new ProgressBar(refreshView.getContext());
        indicator.setVisibility(View.GONE);
        final float pullDistance = PULL_DISTANCE_DP * refreshView.getResources().getDisplayMetrics().density;
        View.OnTouchListener listener = new View.OnTouchListener() {
            float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 只有列表已在顶部时下拉才算刷新
                    startY = v.canScrollVertically(-1) ? -1 : event.getRawY();
                    return v == refreshView;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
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
                return false;
            }
        };
        refreshView.setOnTouchListener(listener);
        for (int i = 0; i < refreshView.getChildCount(); i++) {
            refreshView.getChildAt(i).setOnTouchListener(listener);
        }
        refreshView.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    protected void beginRefresh() {
    }
}
