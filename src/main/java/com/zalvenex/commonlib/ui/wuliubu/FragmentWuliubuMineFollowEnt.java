/*
 * Shows the enterprises the current user follows as a vertical list, under a header whose right
 * button opens an enterprise search screen. onViewCreated wires the header and the list, sets
 * pageInfo to page 0 with size 20 and the current user's bind id, and then calls beginRefresh. The
 * request callback replaces mEntArray with the returned list and redraws. The adapter binds each
 * enterprise to a cell and opens its detail screen on tap. The page index is never advanced, so
 * only page 0 is requested.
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
import com.zalvenex.commonlib.datamodel.Enterprise;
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

public class FragmentWuliubuMineFollowEnt extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Stays at page 0 with size 20 because nothing in this class changes it after setup.
     */
    PageInfo pageInfo = new PageInfo();
    /**
     * Backing list for the adapter, replaced whole by every successful refresh.
     */
    ArrayList<Enterprise> mEntArray = new ArrayList<Enterprise>();
    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
                             Bundle arg2)
    {
        return arg0.inflate(R.layout.activity_mine_follow_wuliubu,null);
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.backbtn).setOnClickListener(this);
        v.findViewById(R.id.rightbtn).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.titlename)).setText("关注的企业");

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
        // The bind id is looked up from the current user's object id, so a current user must exist
        // when this view is created.
        pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
        this.beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        // Each refresh shows a loading indicator. On error the indicator is hidden and the
        // previous list is kept.
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getContractedEnterpriseList(pageInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception error) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception error) {
                ToastInstance.Hide();
                if (error == null) {
                    // The raw response list itself becomes the backing list, assigned unchecked as
                    // Enterprise objects.
                    mEntArray = ary;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // The back button is handed to the host activity's own click handling, which needs the
        // host to be a BenbenBaseActivity.
        if(resid == R.id.backbtn)
        {
            ((BenbenBaseActivity)this.getActivity()).onClick(v);
        }
        if(resid == R.id.rightbtn)
        {
            Intent i0 = new Intent(this.getActivity(),ActivityCommon.class);
            // Opens ActivityCommon in the enterprise-search mode selected by
            // Globalconfig.WULIUBU_FIND_ENT.
            i0.putExtra("driver_follow_type",String.valueOf(Globalconfig.WULIUBU_FIND_ENT));
            ((BenbenBaseActivity)this.getActivity()).activityIn(i0);
        }

    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider{

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new paint is built for every divider: an 8-pixel line in a fixed colour.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(8);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup arg0,
                                                int arg1) {

            // There is only one view type and no footer, since this list is not paged.
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, arg0, false));

        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder,
                                     final int position) {
            Enterprise ent = mEntArray.get(position);
            // Both branches set the image, so a recycled cell never keeps the previous
            // enterprise's logo.
            if (ent.getLogo() == null) {
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            } else {
                Globalhelp.loadImg(holder.imageView, ent.getLogo().getUrl());
            }
            // The text fields are written on every bind, so recycled cells need no reset.
            holder.name.setText(ent.getName());
            holder.location.setText(ent.getAddress());
            holder.detail.setText(ent.getIntroduction());
            holder.phone.setText(ent.getPhone());
            holder.view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent i0 = new Intent(getActivity(),ActivityCommon.class);
                    i0.putExtra("driver_follow_type",String.valueOf(Globalconfig.TOTAL_ENT_DETAIL));
                    // The detail screen gets a two-element boolean array, both false, under
                    // "activity_param". The enterprise itself goes through the application-wide
                    // intentParam map under the same key.
                    boolean[] param = new boolean[2];
                    param[0] = false;
                    param[1] = false;
                    i0.putExtra("activity_param",param);
                    // The enterprise is looked up when the cell is clicked, using the position
                    // captured when it was bound.
                    BenbenApplication.getInstance().intentParam.put("activity_param", mEntArray.get(position));
                    ((BenbenBaseActivity)FragmentWuliubuMineFollowEnt.this.getActivity()).activityIn(i0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEntArray.size();
        }
    }
    /**
     * Looks up one enterprise cell's views once. Location, introduction and phone are shown on
     * buttons rather than plain text views.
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
            imageView = (ImageView) itemView
                    .findViewById(R.id.wulibu_image);
            name = (TextView) itemView
                    .findViewById(R.id.wuliubu_name);
            location = (Button) itemView
                    .findViewById(R.id.wuliubu_location);
            detail = (Button) itemView
                    .findViewById(R.id.wuliubu_deail);
            phone = (Button) itemView
                    .findViewById(R.id.wuliubu_phone);
        }

    }
}
