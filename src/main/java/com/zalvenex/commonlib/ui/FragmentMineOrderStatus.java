/*
 * Shows the current user's orders filtered by one status, chosen by the host activity's
 * "activity_param" intent extra. onViewCreated reads that status, sets the title, builds pageInfo
 * through initSearchInfo and calls beginRefresh. beginRefresh replaces mDeliveryArray with the
 * reply when the request succeeds. For each row, the adapter reads the same extra again to decide
 * whether to show a status text or a star rating. Tapping a row opens a driver goods screen or a
 * general detail screen depending on the client type, and the delivery is handed over through the
 * application's intentParam map.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.param.OrderSearchInfo;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMineOrderStatus extends RefreshFragment implements View.OnClickListener {
    /**
     * The status parsed from the intent extra. It picks the title and, offset by client type, the
     * status sent to the server.
     */
    int order_status;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    ArrayList<Delivery> mDeliveryArray = new ArrayList<>();
    /**
     * Paging and filter parameters, filled by initSearchInfo. The page index set there is the only
     * one used in this class.
     */
    OrderSearchInfo pageInfo = new OrderSearchInfo();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_orders, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);

        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        initRefreshView();

        // The extra arrives as a string, for example "3", and Globalhelp.String2Int turns it into
        // an int.
        order_status = Globalhelp.String2Int(getActivity().getIntent().getStringExtra("activity_param"));
        TextView tv = (TextView)view.findViewById(R.id.titlename);
        // Only 1, 3 and 5 have titles; any other status keeps the title from the layout.
        switch (order_status) {
            case 1:
                tv.setText("未订单");
                break;
            case 3:
                tv.setText("已接订单");
                break;
            case 5:
                tv.setText("已过期订单");
                break;
        }

        // Must run after order_status is read, because initSearchInfo adds it to the client-type
        // offset.
        initSearchInfo();

        beginRefresh();
    }

    void initSearchInfo() {
        pageInfo.setPageSize(20);
        pageInfo.setPageIndex(0);
        // The search is tied to the bind id that the request manager returns for the current
        // user's object id.
        pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
        // the requested status is offset by client type: driver 100, LC 200, company 300
        if(BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppDriver) {
            // For example, status 3 is sent as 103 from a driver client and as 203 from an LC
            // client. The three checks are independent, and a client type that matches none of
            // them leaves the status unset by this method.
            pageInfo.setOrderStatus(order_status + 100);
        } if(BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppLC) {
            pageInfo.setOrderStatus(order_status + 200);
        }
        if(BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppCompany) {
            pageInfo.setOrderStatus(order_status+300);
        }

    }

    /**
     * Runs from onViewCreated and again whenever the base class refreshes. Only a reply without an
     * error replaces the list, so a failed request leaves the old rows on screen.
     */
    protected void beginRefresh() {
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getMyOrderList(pageInfo, new BenRequestHandler(){
            @Override
            public void onRequestEnd4Object(Object obj, Exception e) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList objs, Exception e) {
                ToastInstance.Hide();
                if(e == null) {
                    mDeliveryArray = objs;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }



    @Override
    public void onClick(View v)
    {
        int resid = v.getId();
        if(resid ==R.id.backbtn) {
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }
    }



    /**
     * Caches the views of one order row: the name, a status text, a star view and three subtitle
     * lines.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder{
        View view;
        TextView title;
        TextView content;
        LinearLayout starView;
        TextView subTitle1;
        TextView subTitle2;
        TextView subTitle3;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = (TextView)view.findViewById(R.id.celltitle);
            content = (TextView)view.findViewById(R.id.cellcontent);
            starView = (LinearLayout)view.findViewById(R.id.rankview);
            subTitle1 = (TextView)view.findViewById(R.id.title1);
            subTitle2 = (TextView)view.findViewById(R.id.title2);
            subTitle3 = (TextView)view.findViewById(R.id.title3);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            // A 10-pixel stroke, so orders are separated by a wider band than in the other lists.
            paint.setStrokeWidth(10);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_cell, viewGroup, false);
            return new MsgItemHolder(view);
        }

        @Override
        public void onBindViewHolder(final MsgItemHolder holder, int i) {

            final Delivery delivery = mDeliveryArray.get(i);
            holder.title.setText(delivery.getName());
            // The subtitles show the order's index, then the province and city it is sent from and
            // sent to.
            holder.subTitle1.setText("订单"+delivery.getIndex());
            holder.subTitle2.setText("发货地："+delivery.getSendFrom().getProvince()+" "+delivery.getSendFrom().getCity());
            holder.subTitle3.setText("收货地："+delivery.getSendTo().getProvince()+" "+delivery.getSendTo().getCity());

            // Reads the same extra as order_status, so every row of one screen takes the same
            // branch below.
            int status = Globalhelp.String2Int(getActivity().getIntent().getStringExtra("activity_param"));

            // Both views are reset on every bind because holders are recycled. Without this, a
            // star view shown for one delivery would stay visible on the next delivery bound to
            // that holder.
            holder.content.setVisibility(View.INVISIBLE);
            holder.starView.setVisibility(View.INVISIBLE);

            // Status 2 shows a text for each delivery status from 1 to 5. Status 3 shows a text
            // for 1 to 3, hides it for 4, and shows the star view instead for 5. Status 1 and any
            // other value keep both views hidden.
            switch (status) {

                case 2:
                    holder.content.setVisibility(View.VISIBLE);
                    switch (delivery.getStatus()) {
                        case 1:
                            holder.content.setText("未接单");
                            break;
                        case 2:
                            holder.content.setText("未接单（公开）");
                            break;
                        case 3:
                            holder.content.setText("在途");
                            break;
                        case 4:
                            holder.content.setText("已完成");
                            break;
                        case 5:
                            holder.content.setText("已过期");
                            break;
                    }
                    break;
                case 3:
                    holder.content.setVisibility(View.VISIBLE);
                    switch (delivery.getStatus()) {
                        case 1:
                            holder.content.setText("未接单");
                            break;
                        case 2:
                            holder.content.setText("未接单（公开）");
                            break;
                        case 3:
                            holder.content.setText("在途");
                            break;
                        case 4:
                            holder.content.setVisibility(View.INVISIBLE);
                            break;
                        case 5:
                            holder.content.setVisibility(View.INVISIBLE);
                            holder.starView.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case 1:
                    // none, just use the default
                    break;
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Driver clients open the goods detail screen. Every other client opens
                    // ActivityCommon in TOTAL_DELIVERY_DETAIL mode. In both cases the delivery is
                    // stored under "activity_param" before the screen starts.
                    if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
                        Intent intent = new Intent(getActivity(), ActivityDriverGoodsDetail.class);
                        BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DELIVERY_DETAIL));
                        BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDeliveryArray.size();
        }
    }

}
