/*
 * Shows a paged list of logistics centers fetched with getLCList, plus a button that opens a
 * search screen. Loading starts in onEnter, where beginRefresh resets lcSearchInfo to page 0.
 * loadData then fetches the page at the current index and either replaces the list (page 0) or
 * appends to it. While the last page came back full, the adapter adds a footer row, and asking for
 * that row's view type calls loadMoreData, so scrolling to the bottom pulls in the next page. The
 * request callback and the adapter share the loading and noMore flags, the page index in
 * lcSearchInfo, and dataSource.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.LCSearchInfo;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeWuliu extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Request parameters. The page index is the next page to fetch, and it only moves forward
     * after a non-empty page arrives.
     */
    LCSearchInfo lcSearchInfo = new LCSearchInfo();
    /**
     * Rows the adapter shows. The reply replaces it on page 0, and later pages are appended to it.
     */
    ArrayList<LogisticsCenter> dataSource = new ArrayList<>();
    // a page request is on its way; the last page has come (no load-more footer any more)
    boolean loading = false;
    boolean noMore = false;

    public FragmentHomeWuliu() {
        // Required empty public constructor
    }

    /**
     * Returns no view; the layout is inflated in onCreateView below.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homewuliu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);

        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter, as PaintProvider, supplies the divider colour and width, and a divider is
        // drawn after the last row too.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        // Sets up paging at 20 rows per page from page 0 with no location. No request is made
        // here; the first load waits for onEnter.
        initRefreshView();
        lcSearchInfo.setPageIndex(0);
        lcSearchInfo.setPageSize(20);
        lcSearchInfo.setCurLocation(null);
    }

    @Override
    public void onEnter(Object obj) {
        super.onEnter(obj);
        // Each entry reloads from the first page and replaces what was shown.
        beginRefresh();
    }


    @Override
    protected void beginRefresh() {
        lcSearchInfo.setPageIndex(0);
        loadData();
    }

    void loadData() {
        ToastInstance.ShowLoading1();
        // Remembers the requested page so the callback can spot a reply that a refresh has
        // overtaken. For example, page 2 is in flight, a refresh sets the index to 0, and the late
        // page-2 reply is then dropped.
        final int page = lcSearchInfo.getPageIndex();
        // Set before the request goes out, so the footer being bound again does not start a second
        // request for the same page.
        loading = true;
        BenbenApplication.getInstance().benRequestManager.getLCList(lcSearchInfo, new BenRequestHandler(){
            @Override
            public void onRequestEnd4Object(Object obj, Exception e) {
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList objs, Exception e) {
                ToastInstance.Hide();
                // a page asked for before a refresh is stale: drop it
                if(page != lcSearchInfo.getPageIndex())
                    return;
                loading = false;
                if(e == null) {
                    // A page shorter than the page size ends paging. With size 20, a reply of 7
                    // rows sets noMore and removes the footer, and an empty reply does the same.
                    noMore = objs.size() < lcSearchInfo.getPageSize();
                    // On page 0 the reply becomes the whole list, so a refresh drops rows from
                    // earlier pages; later pages are appended in order.
                    if(lcSearchInfo.getPageIndex() == 0)
                        dataSource = objs;
                    else
                        for(Object o: objs) {
                            dataSource.add((LogisticsCenter)o);
                        }
                    mAdapter.notifyDataSetChanged();
                    // An empty page leaves the index where it is, so the next load asks for the
                    // same page again.
                    if(objs.size() > 0)
                        lcSearchInfo.setPageIndex(lcSearchInfo.getPageIndex()+1);
                } else {
                    // On failure the list and page index stay as they were and a failure toast is
                    // shown. loading is already cleared, so the footer can trigger a retry of the
                    // same page.
                    ToastInstance.ShowText("加载失败");
                }
            }
        });
    }

    /**
     * Called by the adapter every time the footer's view type is requested, which can happen many
     * times during a scroll. The loading flag lets only one request through until its reply
     * arrives.
     */
    void loadMoreData() {
        if(loading)
            return;
        loadData();
    }

    @Override
    public void onClick(View v)
    {
        int resid = v.getId();
        // Opens ActivityCommon in search mode; the mode is passed as the string form of
        // COMPANY_WULIUBU_SEARCH in the driver_follow_type extra.
        if(resid ==R.id.rightbtn) {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_WULIUBU_SEARCH));
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
    }

    /**
     * Caches the views of one logistics-center row so binding does not search the layout again.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder{
        View view;
        ImageView imageView;
        TextView name;
        Button location;
        Button detail;
        Button phone;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView)itemView.findViewById(R.id.wulibu_image);
            name = (TextView)itemView.findViewById(R.id.wuliubu_name);
            location = (Button)itemView.findViewById(R.id.wuliubu_location);
            detail = (Button)itemView.findViewById(R.id.wuliubu_deail);
            phone = (Button)itemView.findViewById(R.id.wuliubu_phone);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View types at or above Globalconfig.LoadMore get the footer layout; every other type
            // gets a center row.
            if(viewType >= Globalconfig.LoadMore) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, viewGroup, false);
                return new LoadMoreViewHolder(view);
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, viewGroup, false);
            return new MsgItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if(viewHolder instanceof  MsgItemHolder) {
                MsgItemHolder holder = (MsgItemHolder)viewHolder;
                final LogisticsCenter center = dataSource.get(i);
                // A center without a logo shows the default picture; otherwise the image is loaded
                // from the logo's URL.
                if(center.getLogo() == null) {
                    holder.imageView.setImageResource(R.drawable.img_pic_default);
                } else {
                    Globalhelp.loadImg(holder.imageView, center.getLogo().getUrl());
                }
                holder.name.setText(center.getName());
                holder.location.setText(center.getAddress());
                holder.detail.setText(center.getIntroduction());
                holder.phone.setText(center.getPhone());

                // The tapped center travels through the application's intentParam map under
                // "activity_param", not inside the Intent, so it is stored before the detail
                // screen is started.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_WULIUBU_DETAIL));
                        BenbenApplication.getInstance().intentParam.put("activity_param", center);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                });
            }
        }

        public int getCount() {
            return  dataSource.size();
        }

        @Override
        public int getItemCount() {
            int ret = getCount();
            // a full page means more may follow (until a short or empty page came), so add a load-more footer row
            if(ret >= lcSearchInfo.getPageSize() && !noMore)
                ret++;
            // For example, 20 rows after a full first page give 21 items, the last being the
            // footer. After a second page of 7 rows, the count is 27 with no footer.
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the data belong to the footer, and asking for their type is what
            // starts loading the next page.
            if(position >= getCount()) {
                loadMoreData();
                return Globalconfig.LoadMore;
            }
            return super.getItemViewType(position);
        }
    }
}
