/*
 * Shows a paged list of drivers fetched through the application's request manager, with dialogs
 * and a drop-down title bar that change the search criteria held in one shared DriverSearchInfo.
 * Each criterion change and each entry into the module calls beginRefresh, which resets the page
 * index to 0 and calls loadData. loadData sends the search and, when a reply arrives for the
 * still-current page, replaces or extends mDriverArray and advances the page index. The adapter
 * adds a footer row while the list holds at least one page and noMore is false. Asking for that
 * row's view type calls loadMoreData, so scrolling drives paging, guarded by the loading flag.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Acts as its own click listener: onClick dispatches by view id for every tappable view registered
 * in onViewCreated.
 */
public class FragmentHomeDriver extends RefreshFragment implements View.OnClickListener {

    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Holds the filters set by the dialogs and title bar, plus page size and page index; the page
     * index is both the next page to request and the value replies are checked against.
     */
    DriverSearchInfo searchInfo = new DriverSearchInfo();
    LinearLayout mFilterTitle = null;
    TextView tvChechang;
    TextView tvChexing;
    TextView tvPianhao;
    TextView tvTitlename;
    ImageView arrowView = null;
    // 获取数据
    ArrayList<BBUser> mDriverArray = new ArrayList<BBUser>();
    // 正在加载某一页；最后一页已加载（不再显示"查看更多"）
    boolean loading = false;
    /**
     * Recomputed on every successful reply, so it clears again as soon as a full page comes back.
     */
    boolean noMore = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homedriver, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept as tvTitlename below; tapping it toggles the filter bar, and the
        // driver_all/mine/nearby options rewrite its text.
        View vname = view.findViewById(R.id.titlename);
        vname.setOnClickListener(this);
        // 右上角
        view.findViewById(R.id.rightbtn).setOnClickListener(this);
        // 车长
        view.findViewById(R.id.filter_chechang).setOnClickListener(this);
        view.findViewById(R.id.filter_chexing).setOnClickListener(this);
        view.findViewById(R.id.filter_pianhao).setOnClickListener(this);
        tvChechang = (TextView)view.findViewById(R.id.filter_chechang_text);
        tvPianhao = (TextView)view.findViewById(R.id.filter_pianhao_text);
        tvChexing = (TextView)view.findViewById(R.id.filter_chexing_text);
        tvTitlename = (TextView)vname;

        // 过滤条件标题栏
        view.findViewById(R.id.filter_chechang).setOnClickListener(this);
        view.findViewById(R.id.filter_pianhao).setOnClickListener(this);
        view.findViewById(R.id.filter_chexing).setOnClickListener(this);
        // 标题行
        mFilterTitle = (LinearLayout)view.findViewById(R.id.filtertitle);
        // Starts hidden; onClick tests for INVISIBLE on a title tap to choose expand or collapse,
        // so hiding it with GONE elsewhere would make every tap expand.
        mFilterTitle.setVisibility(View.INVISIBLE);
        mFilterTitle.findViewById(R.id.driver_all).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.driver_mine).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.driver_nearby).setOnClickListener(this);
        arrowView = (ImageView)view.findViewById(R.id.imagearrow);
        // 司机列表
        mListView = (RecyclerView)view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter doubles as the divider paint provider, so every divider, including the one
        // after the last row, uses the paint from dividerPaint.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        // Page size 20 drives both the footer rule in getItemCount and the noMore test in
        // loadData.
        searchInfo.setPageSize(20);
        searchInfo.setPageIndex(0);

        initRefreshView();
    }

    // 进入模块消息，刷新界面
    @Override
    public void onEnter(Object param)
    {
        super.onEnter(param);
        // Every entry reloads from page 0, dropping any pages appended earlier.
        beginRefresh();
    }

    /** 开始刷新 */
    @Override
    protected void beginRefresh() {
        // Resetting to 0 makes the next matching reply replace mDriverArray rather than append,
        // and a reply still pending for a later page, say page 2, no longer matches and is
        // dropped.
        searchInfo.setPageIndex(0);
        loadData();
    }

    // 加载数据
    void loadData()
    {
        // 进入页面刷新数据，以及页面刷新数据
        ToastInstance.ShowLoading1();
        // Captures the requested page so the reply can be compared with the page index at arrival;
        // the index only advances inside a matching reply.
        final int page = searchInfo.getPageIndex();
        // loadMoreData checks this flag, so footer binding does not send a second request while
        // one is out; only a matching array reply clears it.
        loading = true;
        BenbenApplication.getInstance().benRequestManager.getCarDriverList(searchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object ret, Exception e) {
                // Only the loading indicator is hidden; object replies do not touch the list.
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList ret, Exception e) {
                ToastInstance.Hide();
                // 筛选或刷新之后才到的旧页，丢弃
                if (page != searchInfo.getPageIndex())
                    return;
                loading = false;
                if (e == null)
                {
                    // Example with size 20: a reply of 20 rows leaves noMore false and keeps the
                    // footer, a reply of 13 rows sets it true and the footer goes away.
                    noMore = ret.size() < searchInfo.getPageSize();
                    // Page 0 assigns the returned list itself to mDriverArray, so an empty first
                    // page empties the list; later pages cast each element to BBUser and append
                    // it.
                    if (searchInfo.getPageIndex() == 0)
                        mDriverArray = ret;
                    else
                        for (Object dr : ret)
                            mDriverArray.add((BBUser)dr);
                    // Only a non-empty reply advances the index, so after pages 0 and 1 the next
                    // request asks for page 2; an empty reply leaves the index where it was.
                    if (ret.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                    } else {
                        // 刷新结果为空时也要清空列表，没有更多时去掉"查看更多"
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    // 后台加载更多数据
    void loadMoreData()
    {
        // Skips the call while a page is in flight, since getItemViewType can ask for the footer
        // type many times during layout.
        if (loading)
            return;
        loadData();
    }

    // 列表
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider
    {
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new paint is built on each call, with a fixed colour and a stroke width of 2.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type at or above Globalconfig.LoadMore gets the footer layout;
            // getItemViewType returns exactly that value for positions past the data.
            if (viewType >= Globalconfig.LoadMore)
                return new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false));
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homedriver_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            // 绑定数据到 ViewHolder 上
            if (holder1 instanceof MsgItemHolder) {
                // Only MsgItemHolder rows index into mDriverArray; the footer sits at position
                // getCount() and is left unbound.
                final BBUser user = mDriverArray.get(position);
                MsgItemHolder holder = (MsgItemHolder) holder1;
                // Image and car text are reset first because holders are recycled; a user without
                // a truck would otherwise show the previous row's picture and car text.
                holder.imageView.setImageResource(R.drawable.img_pic_default);
                holder.title2.setText("");
                if (user.getTruck() != null) {
                    Globalhelp.loadImg(holder.imageView, Globalhelp.getAVFileUrl(user.getTruck().getPhoto()));
                    // Car text is the display form of the truck name, with checkNull applied to
                    // the name first, followed by Globalhelp.getCarDesc of the same truck.
                    holder.title2.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName())) + Globalhelp.getCarDesc(user.getTruck()));
                }
                holder.title1.setText(Globalhelp.checkNull(user.getName()));
                holder.title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 进入司机详情页面
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        // The detail screen is chosen by driver_follow_type; the driver object
                        // goes into the application's intentParam map under activity_param, while
                        // the intent carries a one-element boolean array set to true under the
                        // same key.
                        intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DRIVER_DETAIL));
                        BenbenApplication.getInstance().intentParam.put("activity_param", user);
                        boolean []ret = new boolean[1];
                        ret[0] = true;
                        intent.putExtra("activity_param", ret);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                });
                holder.callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the phone number at tap time from the user bound to this row and
                        // hands it to Globalhelp.callActivity.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
                    }
                });
            }
        }

        /**
         * Counts data rows only, without the footer; getItemCount and getItemViewType both build
         * on it.
         */
        public int getCount()
        {
            return mDriverArray.size();
        }

        @Override
        public int getItemCount() {
            int ret = getCount();
            // Example with size 20: 40 rows and noMore false give 41 items; 15 rows give 15 even
            // with noMore false, since less than one page never shows the footer.
            if (ret >= searchInfo.getPageSize() && !noMore)
                ret++; //增加一行显示"查看更多"消息
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // Asking for the footer's type starts the next page load, so paging relies on
            // RecyclerView asking for the view type as the footer enters layout.
            if (position >= getCount()) {
                loadMoreData();
                return Globalconfig.LoadMore;
            }
            return super.getItemViewType(position);
        }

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
    /**
     * Shows the all/mine/nearby bar and flips the arrow up; collapseTitleFilter is its inverse.
     */
    void expandTitleFilter()
    {
        mFilterTitle.setVisibility(View.VISIBLE);
        arrowView.setImageResource(R.drawable.arrow_up);
    }
    void collapseTitleFilter()
    {
        mFilterTitle.setVisibility(View.INVISIBLE);
        arrowView.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void onClick(View v) {
        // Ids are tested with separate ifs rather than else-if; each id matches one branch at
        // most.
        int resid = v.getId();

        if (resid == R.id.titlename)
        {
            if (mFilterTitle.getVisibility() == View.INVISIBLE) {
                expandTitleFilter();
            }
            else {
                collapseTitleFilter();
            }
        }
        if (resid == R.id.rightbtn)
        {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            // Opens ActivityCommon on the driver search screen, selected only by the
            // driver_follow_type extra.
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DRIVER_SEARCH));
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
        if (resid == R.id.filter_chechang)
        {
            //车长
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("货物类型")
                    .setItems(R.array.driver_chechang, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes both the string array and doubleparams, so both need
                            // the same order and at least five entries; e.g. which 1 shows the
                            // second string and sets 9.6, while which 0 restores the "车长" label
                            // and sets 0.0.
                            String[] chechang = getResources().getStringArray(R.array.driver_chechang);
                            if (which == 0) {
                                tvChechang.setText("车长");
                                searchInfo.setCarWidth(0.0);
                            } else {
                                tvChechang.setText(chechang[which]);
                                double[] doubleparams = {0, 9.6, 13.0, 16.0, 17.5};
                                searchInfo.setCarWidth(doubleparams[which]);
                            }
                                // Any choice, including the reset entry, dismisses the dialog and
                                // reloads from page 0.
                                dialog.dismiss();
                                beginRefresh();
                            }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        if (resid == R.id.filter_pianhao)
        {
            //偏好
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("拉货偏好")
                    .setItems(R.array.driver_type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] pianhao = getResources().getStringArray(R.array.driver_type);
                            if (which == 0) {
                                tvPianhao.setText("拉货偏好");
                                searchInfo.setCarDeadWeight(0);
                            } else {
                                tvPianhao.setText(pianhao[which]);
                                // The chosen index itself is stored, so 0 clears the preference
                                // and 3 sends 3.
                                searchInfo.setCarDeadWeight(which);
                            }
                            dialog.dismiss();
                            beginRefresh();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        if (resid == R.id.filter_chexing)
        {
            //车型
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("车型")
                    .setItems(R.array.driver_chexing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] chexing = getResources().getStringArray(R.array.driver_chexing);
                            if (which == 0) {
                                tvChexing.setText("车型");
                                // Null clears the vehicle type; any other choice sends the
                                // displayed string as the search value.
                                searchInfo.setCarRemark(null);
                            } else {
                                tvChexing.setText(chexing[which]);
                                searchInfo.setCarRemark(chexing[which]);
                            }
                            dialog.dismiss();
                            beginRefresh();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Each of the three options sets its filter code 0, 1 or 2, collapses the bar, renames the
        // title and reloads from page 0.
        if (resid == R.id.driver_all)
        {
            // 全部 司机
            searchInfo.setFilter(0);
            collapseTitleFilter();
            tvTitlename.setText("所有司机");
            beginRefresh();
        }
        if (resid == R.id.driver_mine)
        {
            // 我的车队
            searchInfo.setFilter(1);
            collapseTitleFilter();
            tvTitlename.setText("我的车队");
            beginRefresh();
        }
        if (resid == R.id.driver_nearby)
        {
            // 附近的车
            searchInfo.setFilter(2);
            collapseTitleFilter();
            tvTitlename.setText("附近的车");
            beginRefresh();
        }
    }
}
