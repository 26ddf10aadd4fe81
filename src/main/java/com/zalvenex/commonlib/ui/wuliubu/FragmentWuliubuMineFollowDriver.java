/*
 * Shows the current user's attached drivers as a vertical list that is fetched twenty at a time
 * and extended by a load-more footer row. onViewCreated wires the header buttons and the list,
 * fills pageInfo with page 0, size 20 and the bind id looked up for the current user, and then
 * starts the first fetch through beginRefresh. loadData requests the page held in pageInfo. On
 * success it replaces or extends mDriverArray and advances the page index, and the adapter asks
 * for the next page when RecyclerView requests the footer's view type. The request callback and
 * the adapter share the loading and noMore flags and pageInfo's index.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.LoadMoreViewHolder;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuMineFollowDriver extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Holds the index of the next page to request. Each successful response sets it to the page
     * just received plus one, and a refresh sets it back to 0.
     */
    DriverSearchInfo pageInfo = new DriverSearchInfo();
    /**
     * Backing list for the adapter. A page-0 response replaces it with the response list itself,
     * and later pages are appended to it.
     */
    ArrayList<BBUser> mDriverArray = new ArrayList<BBUser>();
    // 正在加载某一页；最后一页已加载（不再显示loadmore）
    boolean loading = false;
    boolean noMore = false;
    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        // The view is built in onCreateView below, so this returns no view.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
                             Bundle arg2)
    {
        // Inflates without a parent, so the layout root's own layout parameters are not resolved
        // against a container.
        return arg0.inflate(R.layout.activity_mine_follow_wuliubu,null);
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.backbtn).setOnClickListener(this);
        v.findViewById(R.id.rightbtn).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.titlename)).setText("挂靠司机");

        mListView = (RecyclerView) v.findViewById(R.id.list_item);

        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL,false));
        mListView.setAdapter(mAdapter = new MsgAdapter());

        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .paintProvider(mAdapter)
                        .showLastDivider()
                        .build());
        initRefreshView();//初始化各个参数
        pageInfo.setPageIndex(0);
        pageInfo.setPageSize(20);
        // The bind id comes from the current user's object id, so a current user must exist by the
        // time this view is created.
        pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
        this.beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        // Going back to page 0 makes the next response replace the list instead of appending to
        // it. Any later-page response still in flight then fails the page check in the callback
        // and is dropped.
        pageInfo.setPageIndex(0);
        loadData();
    }
    void loadData() {
        ToastInstance.ShowLoading1();
        // The page is captured before the request is sent. For example, page 2 is in flight and a
        // refresh resets the index to 0; page 2's response then compares 2 with 0 and is
        // discarded.
        final int page = pageInfo.getPageIndex();
        loading = true;
        BenbenApplication.getInstance().benRequestManager.getMyCarDriverList(pageInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception error) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception error) {
                ToastInstance.Hide();
                //刷新之后才到的旧页，丢弃
                if (page != pageInfo.getPageIndex()) {
                    return;
                }
                // loading is cleared on both success and error, so a failed page is requested
                // again the next time the footer's type is asked for. On error the list and the
                // page index stay as they were.
                loading = false;
                if (error == null) {
                    // A short page ends paging. With size 20, a response of 7 sets noMore and
                    // removes the footer, while a response of exactly 20 keeps the footer, so a
                    // final full page leads to one more request.
                    noMore = ary.size() < pageInfo.getPageSize();
                    if (page == 0) {
                        // The raw response list is assigned unchecked and is assumed to hold
                        // BBUser objects.
                        mDriverArray = ary;
                    } else {
                        mDriverArray.addAll(ary);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advanced only after a successful response, so the next loadMoreData asks for
                    // the following page.
                    pageInfo.setPageIndex(page + 1);
                }
            }
        });
    }


    void loadMoreData() {
        // Skips a second request while one is pending, because getItemViewType can call this
        // several times for the same footer during layout.
        if (loading) {
            return;
        }
        loadData();
    }
    @Override
    public void onClick(View v) {
        int resid = v.getId();
        if(resid == R.id.backbtn)
        {
            ((BenbenBaseActivity)this.getActivity()).onClick(v);
        }
        if(resid == R.id.rightbtn)
        {
            Intent i0 = new Intent(this.getActivity(),ActivityCommon.class);
            i0.putExtra("driver_follow_type",String.valueOf(Globalconfig.WULIUBU_FIND_DRIVER));
            ((BenbenBaseActivity)this.getActivity()).activityIn(i0);
        }

    }
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider{
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new paint is built for every divider: a 2-pixel line in a fixed colour.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0,
                                                          int arg1) {
            // Types at or above Globalconfig.LoadMore get the footer, and every other type gets a
            // driver cell.
            if(arg1 >= Globalconfig.LoadMore)
            {//加载更多
                return new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer,arg0,false));
            }else {
                return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homedriver_cell, arg0, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     final int position) {
            // The footer holder needs no binding, so only driver cells are filled.
            if(holder instanceof MsgItemHolder) {

                final BBUser user = mDriverArray.get(position);
                MsgItemHolder h = (MsgItemHolder) holder;
                // The photo and truck line are reset first because holders are recycled. Without
                // this, a driver with no truck would show the previous row's truck photo and
                // description.
                h.imageView.setImageResource(R.drawable.img_pic_default);
                h.title2.setText("");
                if (user.getTruck() != null) {
                    Globalhelp.loadImg(h.imageView, Globalhelp.getAVFileUrl(user.getTruck().getPhoto()));
                    // The truck line is the display form of the truck name, with null checked,
                    // followed by the car description.
                    h.title2.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName())) + Globalhelp.getCarDesc(user.getTruck()));
                }
                h.title1.setText(Globalhelp.checkNull(user.getName()));
                h.title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i0 = new Intent(getActivity(), ActivityCommon.class);
                        i0.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DRIVER_DETAIL));
                        // The driver object is passed through the application-wide intentParam map
                        // under "activity_param", while the intent carries a one-element boolean
                        // array under the same key.
                        BenbenApplication.getInstance().intentParam.put("activity_param", user);
                        boolean[] param = new boolean[1];
                        param[0] = false;
                        i0.putExtra("activity_param", param);
                        ((BenbenBaseActivity) FragmentWuliubuMineFollowDriver.this.getActivity()).activityIn(i0);
                    }
                });

                h.callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials the raw phone number, not the checkNull'd text shown in the row.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
                    }
                });
            }
        }
        public int getCount() {
            return mDriverArray.size();
        }



        @Override
        public int getItemCount() {
            int ret = this.getCount();
            // The footer appears only when at least a full page is loaded and the last response
            // was not short. For example, 20 drivers with noMore false gives 21 rows and position
            // 20 is the footer, while 7 drivers gives 7 rows.
            if(ret >= pageInfo.getPageSize() && !noMore)
            {//实际数量大于或者等于默认加载数字 说明还有继续加载的需求，才显示loadmore
                ret++;
            }
            return ret;
        }
        @Override
        public int getItemViewType(int position) {
            int viewtype;
            // Asking for the footer's type is what triggers loading the next page, so scrolling
            // the footer into view pulls in more data. Driver rows keep the adapter's default
            // type.
            if(position >= getCount())
            {
                viewtype = Globalconfig.LoadMore;
                //做loadmore的事情
                loadMoreData();
            }else
            {
                viewtype = super.getItemViewType(position);
            }
            return viewtype;
        }
    }
    /**
     * Looks up the views of one driver cell once, so binding does not search the layout again.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title1;
        TextView title2;
        TextView title3;
        Button callBtn;

        public MsgItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imgview);
            title1 = (TextView)itemView.findViewById(R.id.namelabel);
            title2 = (TextView)itemView.findViewById(R.id.contentlabel);
            title3 = (TextView)itemView.findViewById(R.id.cellphonelabel);
            callBtn = (Button)itemView.findViewById(R.id.callbtn);

        }

    }
}
