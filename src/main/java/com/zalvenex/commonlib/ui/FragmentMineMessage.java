/*
 * Lists the current user's broadcast messages, each showing its content and a month-day date, and
 * opens a detail screen when a row is tapped. onViewCreated sets the request to page 0 of 20 rows
 * and calls beginRefresh at once. beginRefresh also runs whenever the RefreshFragment base calls
 * it, and each time it replaces sourceData with the reply. The adapter reads sourceData directly
 * by position, so it shows whatever the latest reply held.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMineMessage  extends RefreshFragment implements View.OnClickListener{
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    BroadcastSearchInfo searchInfo = new BroadcastSearchInfo();
    /**
     * Replaced wholesale by each reply; the adapter indexes into it by row position.
     */
    ArrayList<Broadcast> sourceData = new ArrayList<>();


    /**
     * Returns no view; the layout is inflated in onCreateView below.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_message, null);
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

        // Nothing in this class changes the page index afterwards, so every refresh asks for page
        // 0 of 20 rows.
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(20);

        // The first load starts as soon as the view exists, unlike screens that wait for onEnter.
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getMyBroadcastList(searchInfo, new BenRequestHandler(){
            @Override
            public void onRequestEnd4Object(Object obj, Exception e) {
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList objs, Exception e) {
                // Hides the loading indicator whichever callback the request ends in.
                ToastInstance.Hide();
                // The reply replaces the list as it stands, and the whole adapter is redrawn.
                sourceData = objs;
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // The back button is passed on to the host activity's onClick, which handles that view id.
        if(resid == R.id.backbtn) {
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }
    }

    private class MsgItemHolder extends RecyclerView.ViewHolder{
        View view;
        ImageView imageView;
        TextView titlelabel;
        TextView timelabel;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView)itemView.findViewById(R.id.iconview);
            titlelabel = (TextView)itemView.findViewById(R.id.titlelabel);
            timelabel = (TextView)itemView.findViewById(R.id.desclabel);
            // Every row uses the same icon, so it is set once when the holder is created and
            // binding leaves it alone.
            imageView.setImageResource(R.drawable.icon_person);
        }
    }
    /**
     * Formats a date as month-day; for example, 5 March becomes "03-05". A new formatter is built
     * on every call, using the default locale and time zone.
     */
    String getTime1(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        /**
         * There is only one row type, so the view type argument is ignored.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemessage_cell, viewGroup, false);
            return new MsgItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if(viewHolder instanceof  MsgItemHolder) {
                MsgItemHolder holder = (MsgItemHolder)viewHolder;

                final Broadcast bc = sourceData.get(i);
                holder.titlelabel.setText(bc.getContent());
                // The creation time is shown through getTime1, so the year and time of day are not
                // displayed.
                holder.timelabel.setText(getTime1(bc.getCreatedAt()));
                // The tapped broadcast is stored in the application's intentParam map under
                // "activity_param" before ActivityMessageDetail is started; it is not passed
                // inside the Intent.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActivityMessageDetail.class);
                        BenbenApplication.getInstance().intentParam.put("activity_param", bc);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return sourceData.size();
        }
    }
}
