/*
 * Home screen that lists deliveries in a RecyclerView and inherits its refresh behavior from
 * RefreshFragment. On view creation it builds an address picker and a history search view, both
 * hidden, and wires a filter bar with all and public buttons. It then starts the first load. Each
 * load asks the request manager for the page described by searchInfo. beginRefresh rewinds the
 * page index to zero, and each successful reply replaces dataSource and advances the index by the
 * page size.
 */
package com.zalvenex.commonlib.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.HistorySearchView;
import com.zalvenex.commonlib.commonui.SelectAddressView;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeDelivery extends RefreshFragment implements View.OnClickListener {

    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;

    LinearLayout    mFilterTitle = null;
    ImageView       arrowView = null;
    TextView tvSendfrom;
    TextView tvSendto;
    TextView tvType;
    TextView tvKeywork;

    SelectAddressView selectView;
    HistorySearchView searchView;
    /**
     * Query state shared by every load; its page index works as a running offset.
     */
    DeliverySearchInfo searchInfo = new DeliverySearchInfo();
    /**
     * Replaced wholesale by each successful load rather than appended to.
     */
    ArrayList<Delivery> dataSource = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectView = new SelectAddressView();
        selectView.initUI(view.findViewById(R.id.addressselect), getActivity());
        // The address picker and history search are built here but start hidden.
        selectView.parentView.setVisibility(View.GONE);

        searchView = new HistorySearchView(getActivity(), view.findViewById(R.id.historysearch));
        view.findViewById(R.id.historysearch).setVisibility(View.INVISIBLE);

        mListView = (RecyclerView)view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // Dividers take their paint from the adapter, and showLastDivider draws one under the
        // final row too.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        mFilterTitle = (LinearLayout)view.findViewById(R.id.filtertitle);
        mFilterTitle.setVisibility(View.INVISIBLE);
        arrowView = (ImageView)view.findViewById(R.id.imagearrow);

        mFilterTitle.findViewById(R.id.goods_all).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.goods_public).setOnClickListener(this);
        // Only the all and public filters get click handling; the mine filter is hidden.
        mFilterTitle.findViewById(R.id.goods_mine).setVisibility(View.GONE);

        tvSendfrom = (TextView)view.findViewById(R.id.filter_sendfrom_text);
        tvSendto = (TextView)view.findViewById(R.id.filter_sendto_text);
        tvType = (TextView)view.findViewById(R.id.filter_type_text);
        tvKeywork = (TextView)view.findViewById(R.id.filter_keyword);

        initRefreshView();

        // The first page starts at index 0 with 20 items; beginRefresh sets the index again before
        // loading.
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(20);
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        // Resets paging so a refresh always fetches from the start.
        searchInfo.setPageIndex(0);
        loadData();
    }

    void loadData(){
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getDeliveryList(searchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception e) {
                // Object replies only hide the loading indicator.
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList arrayList, Exception e) {
                ToastInstance.Hide();
                if(e==null){
                    // On success the list is replaced and the index moves forward one page, e.g. 0
                    // to 20, then 20 to 40 on the next call; on error the index stays, so a retry
                    // asks for the same page.
                    dataSource = arrayList;
                    mAdapter.notifyDataSetChanged();
                    searchInfo.setPageIndex(searchInfo.getPageIndex()+searchInfo.getPageSize());
                } else {
                    ToastInstance.ShowText("加载失败");
                }
            }
        });
    }

    /**
     * The next page uses the index left by the last successful load, since loadData reads
     * searchInfo as it stands.
     */
    void loadMoreData(){
        loadData();
    }


    @Override
    public void onClick(View v) {

    }

    private class MsgItemHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView title;
        TextView subTitle;

        public MsgItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }


    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new Paint is built for each divider: a fixed colour and a stroke two pixels wide.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the parent without being attached, as RecyclerView
            // requires.
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_cell,parent,false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Reports a constant six rows.
            return 6;
        }
    }
}
