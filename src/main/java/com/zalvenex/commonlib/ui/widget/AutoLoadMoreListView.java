/*
 * A ListView that adds a footer and asks a registered listener for more data in three cases: the
 * list comes to rest with its last position showing, the footer is clicked, or loadMore() is
 * called. The private loadingMoreState moves to loading before each request, and only the normal
 * state lets a request through. The caller reports the result through onLoadMoreComplete, which
 * sets the state back to normal or to over. lockLoadMore stops the scroll trigger. Sideways drags
 * are not intercepted, so horizontal child views still get them.
 */
package com.zalvenex.commonlib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.Utils;

@SuppressLint("ShowToast")
public class AutoLoadMoreListView extends ListView implements
        android.view.View.OnClickListener, AbsListView.OnScrollListener {

    private Context context;
    private TextView mLoadMoreTextView;
    private View mLoadMoreView;
    private View mLoadingView;
    private View mFootView;

    private TextView loadingTextView;
    private ProgressBar loadingProgressBar;

    /**
     * The three footer states; updateLoadMoreViewState is the only place that writes them.
     */
    private enum DListViewLoadingMore {
        LV_NORMAL, // 正常状态
        LV_LOADING, // 加载
        LV_OVER
        // 已加载全部
    };

    /**
     * The constructor overwrites this with LV_OVER through changeFooter(false), so no request goes
     * out until the caller calls unLockLoadMore, changeFooter(true) or onLoadMoreComplete(false).
     */
    private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;// 初始状态为正常状态

    private OnLoadingMoreListener onLoadingMoreListener;

    public interface OnLoadingMoreListener {
        public void onLoadMore();
    }

    /**
     * When true, onScrollStateChanged returns at once. Footer clicks and loadMore() do not check
     * it.
     */
    private boolean isUnLoad = false;// 是否锁定加载

    public void setFirstLoadCount(int firstLoadCount) {
        this.firstLoadCount = firstLoadCount;
    }

    /**
     * If the item count is below this when scrolling stops at the end, the list is marked fully
     * loaded. The default of 0 never triggers that.
     */
    private int firstLoadCount;
    /**
     * Set on a fling and cleared when scrolling goes idle. Only onScroll reads it.
     */
    private boolean scrollFlag = false;// 标记是否滑动

    /**
     * The first visible position from the last onScroll call.
     */
    private int lastVisibleItemPosition;// 标记上次滑动位置

    public AutoLoadMoreListView(Context context) {
        super(context, null);
        initDragListView(context);
        this.context = context;
        // A cache color hint of 0 makes the list draw a transparent background while scrolling.
        setCacheColorHint(0);
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragListView(context);
        this.context = context;
        setCacheColorHint(0);
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public void setOnLoadingMoreListener(OnLoadingMoreListener loadingListener) {
        onLoadingMoreListener = loadingListener;
    }

    /**
     * Besides stopping scroll loading, this sets the state to over, which also blocks clicks and
     * loadMore() until unLockLoadMore.
     */
    public void lockLoadMore() {
        isUnLoad = true;
        updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);

    }

    /**
     * This allows loading again and moves the footer to the normal state so the next trigger can
     * go through.
     */
    public void unLockLoadMore() {
        isUnLoad = false;
        // 将状态设置为未加载到全部数据
        updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);

    }

    /**
     * A true argument re-enables loading by going to normal. A false argument goes to over and
     * blocks it.
     */
    public void changeFooter(boolean loadAll) {
        if (loadAll) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    private void initDragListView(Context context) {

        // 初始化脚布局
        initLoadMoreView(context);

        // The list is its own scroll listener, so calling setOnScrollListener from outside would
        // replace the auto-load trigger.
        this.setOnScrollListener(this);

        // 设置是否显示加载更多按钮
        changeFooter(false);

    }

    /**
     * 初始化底部加载更多的View
     */
    private void initLoadMoreView(Context context) {
        mFootView = LayoutInflater.from(context).inflate(
                R.layout.view_list_footer, null);
        mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
        mLoadMoreTextView = (TextView) mFootView
                .findViewById(R.id.load_more_tv);
        mLoadingView = mFootView.findViewById(R.id.loading_layout);

        loadingTextView = (TextView) mFootView.findViewById(R.id.loading_text);
        loadingProgressBar = (ProgressBar) mFootView
                .findViewById(R.id.loading_progressbar);
        mLoadMoreView.setOnClickListener(this);
        // The footer is added as not selectable. It also counts in getCount(), which
        // onScrollStateChanged relies on.
        this.addFooterView(mFootView, null, false);// 直接底部
    }

    private int xDistance, yDistance, xLast, yLast;
    private int curX, curY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = (int) ev.getX();
                yLast = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = (int) ev.getX();
                curY = (int) ev.getY();
                // These are absolute offsets from the ACTION_DOWN point. A move of 30 px sideways
                // and 10 px down returns false, so the list does not take the gesture.
                xDistance = Math.abs(curX - xLast);
                yDistance = Math.abs(curY - yLast);

                // 横向滑动时不拦截
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 加载完成
     */
    public void onLoadMoreComplete(boolean isAllLoaded) {
        // This is the caller's half of the protocol. Without this call after onLoadMore, the state
        // stays at loading and no later trigger goes through.
        if (!isAllLoaded) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * 更新加载更多的view的状态
     *
     * @param state
     */
    private void updateLoadMoreViewState(DListViewLoadingMore state) {
        // In the normal state the whole footer is gone. The loading state shows the spinner and
        // its text. The over state hides the footer but leaves the inner view visible.
        switch (state) {
            case LV_NORMAL:
                // 底部布局
                mFootView.setVisibility(GONE);
                // "加载更多"布局
                mLoadMoreView.setVisibility(GONE);
                // 加载中布局
                mLoadingView.setVisibility(GONE);
                // "加载更多"的文字
                mLoadMoreTextView.setVisibility(GONE);
                break;
            case LV_LOADING:
                // 底部布局
                mFootView.setVisibility(VISIBLE);
                // "加载更多"布局
                mLoadMoreView.setVisibility(VISIBLE);
                // 加载中布局
                mLoadingView.setVisibility(VISIBLE);
                // "加载更多"的文字
                mLoadMoreTextView.setVisibility(GONE);
                mLoadMoreView.setVisibility(VISIBLE);

                loadingTextView.setVisibility(VISIBLE);
                loadingProgressBar.setVisibility(VISIBLE);
                break;
            case LV_OVER:
                // 底部布局
                mFootView.setVisibility(GONE);
                // 加载中布局
                mLoadingView.setVisibility(GONE);
                // 加载中布局
                mLoadingView.setVisibility(GONE);
                // "加载更多"布局
                mLoadMoreView.setVisibility(VISIBLE);
                // "加载更多"的文字
                mLoadMoreTextView.setVisibility(GONE);
               break;
        }
        // The new state is stored after the views change, and the load checks test it.
        loadingMoreState = state;
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // When offline, this shows a toast and sets the state to normal, so the user can retry
        // after reconnecting.
        if (Utils.isConnect(context)) {
            if (onLoadingMoreListener != null
                    && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
                // 加载
                updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
                onLoadingMoreListener.onLoadMore();
            }
        } else {
            Utils.showToast(context, "请检查网络连接~");
            onLoadMoreComplete(false);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Locking only stops this scroll path.
        if (isUnLoad) {
            return;
        }
        // 当滚动停止时
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The count includes the footer. With 20 rows the count is 21, so this is true when
            // position 20, the footer, is the last one visible.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (Utils.isConnect(context)) {
                    // With firstLoadCount 20 and 15 rows, the count is 16 and 16 < 20, so the list
                    // goes to over without calling the listener.
                    if (view.getCount() < firstLoadCount) {
                        onLoadMoreComplete(true);
                    } else {
                        if (onLoadingMoreListener != null
                                && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
                            updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);// 加载中
                            onLoadingMoreListener.onLoadMore();
                        }
                    }
                } else {
                    Utils.showToast(context, "请检查网络连接~");
                    onLoadMoreComplete(false);
                }

            }
            // The flag is cleared whenever scrolling stops, whether or not the end was reached.
            scrollFlag = false;
        } else {
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                scrollFlag = true;
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollFlag) {
            // 向下滑动
            if (firstVisibleItem > lastVisibleItemPosition) {
            }
            // 向上滑动
            if (firstVisibleItem < lastVisibleItemPosition) {
            }
        }
        // This keeps the last first-visible position for the next onScroll comparison.
        if (firstVisibleItem != lastVisibleItemPosition) {
            lastVisibleItemPosition = firstVisibleItem;
        }

    }

    /***
     * Footer等点击回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // This is the same guard as loadMore(), minus the network check, so a click during a load
        // or after all data has loaded does nothing.
        if (onLoadingMoreListener != null
                && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);// 加载中
            onLoadingMoreListener.onLoadMore();
        }

    }

    public interface ListViewScrollListener {
        public void OnGoTop(boolean goTop);
    }

}
