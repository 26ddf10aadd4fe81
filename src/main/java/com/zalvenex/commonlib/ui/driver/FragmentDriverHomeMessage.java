/*
 * Shows a paged list of broadcasts for the driver home screen and lets the user narrow it with two
 * filter panels. Each filter click writes into the shared searchInfo, redraws the checkboxes from
 * it with updateFilterView, and calls beginRefresh, which reloads from offset zero and replaces
 * the adapter data. Scrolling to the end triggers onLoadMore, which requests the next page from
 * PAGE_SKIP and appends it. PAGE_SKIP is the counter both paths share: a refresh sets it to the
 * size of the first page, and each full later page advances it.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.zalvenex.commonlib.ui.ActivityArticlePost;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.driver.adapter.ArticleAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverHomeMessage extends RefreshFragment implements View.OnClickListener,
        AutoLoadMoreListView.OnLoadingMoreListener {

    private AutoLoadMoreListView moreListView;
    private ArticleAdapter articleAdapter;
    private TextView tvTitlename;
    private Button post_btn;
    /**
     * Page size sent with every request and given to the list as its first-load count; a page
     * shorter than this marks the end of the data.
     */
    private int PAGE_SIZE = 2;
    /**
     * Offset of the next page to request; a refresh resets it and only a full page advances it.
     */
    private int PAGE_SKIP = 0;
    /**
     * Single search state read by every request and by updateFilterView; filter clicks change it
     * in place.
     */
    private BroadcastSearchInfo searchInfo = new BroadcastSearchInfo();

    /**
     * Holds the most recently received page; after a load-more it holds only that page, not the
     * whole list.
     */
    private List<Broadcast> sourceData = new ArrayList<Broadcast>();

    private LinearLayout mFilterTitle = null;
    private RelativeLayout mFilterView = null;

    private ImageView arrowView = null;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the layout's root tag are not
        // applied against the container.
        return inflater.inflate(R.layout.fragment_driver_message, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        view.findViewById(R.id.post_btn).setOnClickListener(this);
        view.findViewById(R.id.titlename).setOnClickListener(this);
        view.findViewById(R.id.historybtn).setOnClickListener(this);
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);
        // Every entry into the fragment reloads from offset zero with the current filters.
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        initData();
    }

    private void initData() {
        // 这个view 是加载的时候的view
        moreListView.changeFooter(false);
        ToastInstance.ShowLoading1();
        // The page index is an item offset, not a page number, so a refresh always starts at 0.
        searchInfo.setPageIndex(0);
        BenbenApplication.getInstance().benRequestManager.getBroadcastList(
                searchInfo, new BenRequestHandler() {

                    @Override
                    public void onRequestEnd4Object(Object obj, Exception e) {

                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList ary, Exception e) {
                        ToastInstance.Hide();
                        moreListView.changeFooter(true);
                        if (ary != null) {
                            // The response replaces the list and PAGE_SKIP becomes its size, e.g.
                            // 2 items with PAGE_SIZE 2 gives a next offset of 2.
                            sourceData = ary;
                            PAGE_SKIP = sourceData.size();
                        } else {
                            // 错误
                            sourceData = new ArrayList<Broadcast>();
                        }
                        articleAdapter.setSourceData(sourceData);
                    }
                });
    }

    private void lodaData() {
        // Reuses the current filters and asks from the running offset.
        searchInfo.setPageIndex(PAGE_SKIP);
        BenbenApplication.getInstance().benRequestManager.getBroadcastList(
                searchInfo, new BenRequestHandler() {

                    @Override
                    public void onRequestEnd4Object(Object obj, Exception e) {

                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList ary, Exception e) {
                        if (ary != null) {
                            if (ary.size() == 0) {
                                // An empty page ends loading more.
                                moreListView.onLoadMoreComplete(true);
                            } else {
                                // 不足一页说明已全部加载
                                moreListView.onLoadMoreComplete(ary.size() < PAGE_SIZE);
                                sourceData = ary;
                                // The offset grows only by a full page; a short page, e.g. 1 item
                                // with PAGE_SIZE 2, has already told the list it reached the end,
                                // so the offset stays put.
                                if (sourceData.size() == PAGE_SIZE) {
                                    PAGE_SKIP += sourceData.size();
                                }
                                // Appended rather than replaced, so earlier pages stay in the
                                // adapter.
                                articleAdapter.addSourceData(sourceData);
                            }
                        } else {
                            // A failed request is also reported as the end, so the list stops
                            // asking for more.
                            moreListView.onLoadMoreComplete(true);
                        }
                    }
                });
    }

    private void initViews(View root) {

        arrowView = (ImageView) root.findViewById(R.id.imagearrow);

        tvTitlename = (TextView) root.findViewById(R.id.titlename);
        mFilterView = (RelativeLayout) root.findViewById(R.id.filterview);
        mFilterTitle = (LinearLayout) root.findViewById(R.id.filtertitle);
        // Both panels start hidden; onClick shows at most one of them at a time.
        mFilterView.setVisibility(View.INVISIBLE);
        mFilterTitle.setVisibility(View.INVISIBLE);

        mFilterView.findViewById(R.id.messagebtn11).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn12).setOnClickListener(this);


        mFilterView.findViewById(R.id.messagebtn21).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn22).setOnClickListener(this);

        mFilterView.findViewById(R.id.messagebtn31).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn32).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn33).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn34).setOnClickListener(this);


        mFilterTitle.findViewById(R.id.all).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.kefu).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.tucao).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.mymsg).setOnClickListener(this);

        moreListView = (AutoLoadMoreListView) root
                .findViewById(R.id.list_item);
        moreListView.setFirstLoadCount(PAGE_SIZE);
        moreListView.setOnLoadingMoreListener(this);
        post_btn = (Button) root.findViewById(R.id.post_btn);
        post_btn.setOnClickListener(this);
        articleAdapter = new ArticleAdapter(getActivity());
        moreListView.setAdapter(articleAdapter);
        super.initRefreshView();

        // searchInfo must hold its defaults before updateFilterView reads it to set the
        // checkboxes.
        initSearchInfo();
        updateFilterView();
    }

    /**
     * Makes the checkboxes mirror searchInfo rather than the user's taps: role bits 1 and 2 drive
     * btn11 and btn12, time period 1 or 2 picks btn21 or btn22, and address filter 0 to 3 picks
     * one of btn31 to btn34. With the defaults (role 7, time 2, address 0) btn11, btn12, btn22 and
     * btn31 end up checked.
     */
    private void updateFilterView() {
        int role = searchInfo.getPublisherRole();
        int time = searchInfo.getTimePeriod();
        int address = searchInfo.getAddressFilter();

        final CheckBox btn11 = (CheckBox) mFilterView.findViewById(R.id.messagebtn11);
        final CheckBox btn12 = (CheckBox) mFilterView.findViewById(R.id.messagebtn12);


        btn11.setChecked((role & (1 << 1)) != 0);
        btn12.setChecked((role & (1 << 2)) != 0);

        updateBtnStatus(btn11);
        updateBtnStatus(btn12);

        final CheckBox btn21 = (CheckBox) mFilterView.findViewById(R.id.messagebtn21);
        final CheckBox btn22 = (CheckBox) mFilterView.findViewById(R.id.messagebtn22);
        // The time buttons behave as a radio pair: both are cleared, then only the matching one is
        // set; any other period leaves both unchecked.
        btn21.setChecked(false);
        btn22.setChecked(false);
        if ((time == 1)) {
            btn21.setChecked(!btn21.isChecked());
        }

        if ((time == 2)) {
            btn22.setChecked(!btn22.isChecked());
        }
        updateBtnStatus(btn21);
        updateBtnStatus(btn22);

        final CheckBox btn31 = (CheckBox) mFilterView.findViewById(R.id.messagebtn31);
        final CheckBox btn32 = (CheckBox) mFilterView.findViewById(R.id.messagebtn32);
        final CheckBox btn33 = (CheckBox) mFilterView.findViewById(R.id.messagebtn33);
        final CheckBox btn34 = (CheckBox) mFilterView.findViewById(R.id.messagebtn34);
        // Cleared first so exactly one address button is checked for values 0 to 3 and none for
        // any other value.
        btn31.setChecked(false);
        btn32.setChecked(false);
        btn33.setChecked(false);
        btn34.setChecked(false);

        switch (address) {
            case 0:
                btn31.setChecked(btn31.isChecked() == true ? false : true);
                break;
            case 1:
                btn32.setChecked(btn31.isChecked() == true ? false : true);
                break;
            case 2:
                btn33.setChecked(btn31.isChecked() == true ? false : true);
                break;
            case 3:
                btn34.setChecked(btn31.isChecked() == true ? false : true);
                break;
            default:
                break;
        }

        updateBtnStatus(btn31);
        updateBtnStatus(btn32);
        updateBtnStatus(btn33);
        updateBtnStatus(btn34);
    }

    /**
     * Colors a button by its checked state; it reads resources through getActivity(), so the
     * fragment must be attached.
     */
    private void updateBtnStatus(CheckBox btn) {
        if (btn.isChecked()) {
            btn.setBackgroundResource(R.color.message_btn_press);
            btn.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            btn.setBackgroundResource(R.color.message_btn_normal);
            btn.setTextColor(getActivity().getResources().getColor(R.color.message_btn_color));
        }
    }

    private void initSearchInfo() {
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(PAGE_SIZE);
        searchInfo.setTimePeriod(2);
        //显示全部
        searchInfo.setPublisherRole(7);
        searchInfo.setAddressFilter(0);
        searchInfo.setTypeFilter(0);
    }

    @Override
    public void onClick(View v) {
        // Handles the post button, both panel toggles and the filter buttons; only the filter
        // buttons reach the refresh at the end.
        int resId = v.getId();
        if (resId == R.id.post_btn) {
            Intent intentPost = new Intent(getActivity(),
                    ActivityArticlePost.class);
            ((BenbenBaseActivity) getActivity()).activityIn(intentPost);
            ToastInstance.ShowText(SettingUtil.getCity());
        }
        if (resId == R.id.historybtn) {
            // Opening the history panel closes the title panel and the reverse, so the two never
            // show together.
            if (mFilterView.getVisibility() == View.INVISIBLE) {
                collapseTitleFilter();
                mFilterView.setVisibility(View.VISIBLE);
            } else
                mFilterView.setVisibility(View.INVISIBLE);
        }
        if (resId == R.id.titlename) {
            if (mFilterTitle.getVisibility() == View.INVISIBLE) {
                expandTitleFilter();
                mFilterView.setVisibility(View.INVISIBLE);
            } else
                collapseTitleFilter();
        }
        // 筛选条件：更新搜索条件并刷新
        if (resId == R.id.messagebtn11 || resId == R.id.messagebtn12) {
            // Bit 0 is always set; a CheckBox has already toggled by the time its click listener
            // runs, so isChecked gives the new state. E.g. only btn11 checked gives 1 | 2 = 3, and
            // both checked gives 7.
            int role = 1;
            if (((CheckBox) mFilterView.findViewById(R.id.messagebtn11)).isChecked()) {
                role |= 1 << 1;
            }
            if (((CheckBox) mFilterView.findViewById(R.id.messagebtn12)).isChecked()) {
                role |= 1 << 2;
            }
            searchInfo.setPublisherRole(role);
        } else if (resId == R.id.messagebtn21 || resId == R.id.messagebtn22) {
            searchInfo.setTimePeriod(resId == R.id.messagebtn21 ? 1 : 2);
        } else if (resId == R.id.messagebtn31) {
            searchInfo.setAddressFilter(0);
        } else if (resId == R.id.messagebtn32) {
            searchInfo.setAddressFilter(1);
        } else if (resId == R.id.messagebtn33) {
            searchInfo.setAddressFilter(2);
        } else if (resId == R.id.messagebtn34) {
            searchInfo.setAddressFilter(3);
        } else if (resId == R.id.all || resId == R.id.kefu || resId == R.id.tucao || resId == R.id.mymsg) {
            // Type codes: all 0, kefu 1, tucao 3, mymsg 4.
            searchInfo.setTypeFilter(resId == R.id.all ? 0 : resId == R.id.kefu ? 1 : resId == R.id.tucao ? 3 : 4);
            collapseTitleFilter();
            // The tapped view's text becomes the title, so these four views must be TextViews.
            tvTitlename.setText(((TextView) v).getText());
        } else {
            // The post button and the panel toggles stop here without a refresh.
            return;
        }
        // Redraws the buttons from the changed filters, then reloads from offset zero.
        updateFilterView();
        beginRefresh();
    }

    void expandTitleFilter() {
        mFilterTitle.setVisibility(View.VISIBLE);
        arrowView.setImageResource(R.drawable.arrow_up);
    }

    void collapseTitleFilter() {
        mFilterTitle.setVisibility(View.INVISIBLE);
        arrowView.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void onLoadMore() {
        // Starts the next page request; the toast shows at once, before any response arrives.
        lodaData();
        ToastInstance.ShowText("加载更多");
    }
}
