/*
 * Shows the driver's followed logistics centers in a RecyclerView and lets the driver open or
 * unfollow each one. onViewCreated wires the buttons and list, then beginRefresh loads the centers
 * through the application's request manager into mLogisticsArray, which MsgAdapter reads directly.
 * Tapping a cell opens ActivityCommon in detail mode and hands over the tapped center through the
 * application's intentParam map. Long-pressing a cell asks for confirmation, calls followLC and
 * removes the center from the list on success. Each list change is followed by
 * notifyDataSetChanged, because the adapter keeps no copy of the list.
 */
package com.zalvenex.commonlib.ui.driver;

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
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverMineFollowWuliubu extends RefreshFragment implements View.OnClickListener {

    /**
     * beginRefresh sends this object unchanged; within this class only onViewCreated sets it, to
     * page index 0 and page size 20.
     */
    PageInfo pageInfo  = new PageInfo();
    /**
     * The adapter's only data source. A load replaces it outright and an unfollow removes one
     * entry from it.
     */
    ArrayList<LogisticsCenter> mLogisticsArray = new ArrayList<LogisticsCenter>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // at this point.
        return inflater.inflate(R.layout.activity_mine_follow_wuliubu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);

        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // mAdapter is assigned inline so that the next statement can pass it to the divider
        // builder as its paint provider.
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // showLastDivider also draws a divider below the final cell; the adapter's dividerPaint
        // supplies the color and width.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter).showLastDivider().build());


        initRefreshView();

        //下拉刷新
        pageInfo.setPageIndex(0);
        pageInfo.setPageSize(20);
        // With index 0 and size 20, the first load requests up to 20 centers from the first page.
        beginRefresh();
    }

    protected void beginRefresh()
    {
        // The loading indicator is hidden in the array callback on both success and failure.
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getMyFollowedLC(pageInfo, new BenRequestHandler() {

            // This request reports its result through onRequestEnd4Array, so this callback does
            // nothing.
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                ToastInstance.Hide();
                if(ex==null)
                {
                    // Replaces the whole list rather than appending to it. On failure the previous
                    // list stays on screen and only a message is shown.
                    mLogisticsArray = ary;
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    ToastInstance.ShowText("加载失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // These are two separate if statements, but the ids differ, so at most one branch runs for
        // a click.
        if(resid==R.id.backbtn)
        {
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }
        if(resid==R.id.rightbtn)
        {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            // The type constant is sent as its decimal string under the key driver_follow_type.
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.DRIVER_FIND_WULIUBU));
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
    }

    /**
     * Looks up the child views once for each inflated cell, so binding a recycled cell does not
     * search the view tree again.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView name;
        Button location;
        Button detail;
        Button phone;


        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            this.imageView=(ImageView) itemView.findViewById(R.id.wulibu_image);
            this.name=(TextView) itemView.findViewById(R.id.wuliubu_name);
            this.location=(Button) itemView.findViewById(R.id.wuliubu_location);
            this.detail=(Button) itemView.findViewById(R.id.wuliubu_deail);
            this.phone=(Button) itemView.findViewById(R.id.wuliubu_phone);
        }
    }
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {


        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            Paint paint = new Paint();
            // Each call builds a new Paint with this color and an 8-pixel stroke, once for every
            // divider.
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(8);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(final MsgItemHolder holder, final int position) {

            // position is always below mLogisticsArray.size(), because getItemCount reports that
            // same list.
            final LogisticsCenter center = mLogisticsArray.get(position);

            // The default image is set explicitly because a recycled holder may still show the
            // previous center's logo.
            if(center.getLogo()==null)
            {
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            }
            else
            {
                Globalhelp.loadImg(holder.imageView,center.getLogo().getUrl());
            }

            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText(center.getIntroduction());
            holder.phone.setText(center.getPhone());

            // Listeners are replaced on every bind, so a recycled holder acts on the center it
            // currently shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_WULIUBU_DETAIL));
                    // The boolean array and the intentParam entry share the key activity_param.
                    // The center is looked up by the captured position when the click happens.
                    intent.putExtra("activity_param", new boolean[]{false, true});
                    BenbenApplication.getInstance().intentParam.put("activity_param", mLogisticsArray.get(position));
                    ((BenbenBaseActivity)getActivity()).activityIn(intent);
                }
            });

            holder.view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(getActivity())
                    .setTitle("是否取消关注")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastInstance.ShowLoading1();
                                    // center is captured at bind time, so the request carries the
                                    // long-pressed item's object id together with the false flag.
                                    BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(), false, new BenRequestHandler() {

                                        @Override
                                        public void onRequestEnd4Object(Object obj, Exception ex) {
                                            ToastInstance.Hide();
                                            if(ex==null) {
                                                // Removal uses the object rather than its position.
                                                // This still works if the list shifted between
                                                // binding and the reply.
                                                mLogisticsArray.remove(center);
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastInstance.ShowText("取消关注失败");
                                            }
                                        }

                                        @Override
                                        public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                                        }
                                    });
                                    // The dialog closes as soon as the request starts; the result
                                    // arrives later in the handler above.
                                    dialog.dismiss();
                                }})
                            .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }})
                            .show();

                    // consume the long press so the item's click does not also fire
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty or cleared list shows no cells. A successful reload or unfollow updates
            // this count once notifyDataSetChanged runs.
            return mLogisticsArray.size();
        }

    }


}
