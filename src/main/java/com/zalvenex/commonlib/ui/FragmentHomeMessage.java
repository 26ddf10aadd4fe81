/*
 * Shows a list of broadcasts fetched with the filters held in searchInfo, plus two panels that
 * change those filters: a filter panel (publisher role, time period, address) opened by historybtn
 * and a type dropdown opened by the title. Each filter click writes searchInfo, then
 * updateFilterView redraws every checkbox from searchInfo, then beginRefresh requests the list
 * again and replaces sourceData. MsgAdapter reads sourceData by position, and tapping a row opens
 * the detail screen unless a panel is showing. The chosen broadcast is handed over through the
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class FragmentHomeMessage extends RefreshFragment implements  View.OnClickListener
{
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    TextView tvTitlename;

    LinearLayout mFilterTitle = null;
    RelativeLayout mFilterView = null;

    ImageView arrowView = null;

    /**
     * Holds every filter sent with the list request; onClick writes it and updateFilterView reads
     * it back, so the checkboxes always show what it holds.
     */
    BroadcastSearchInfo searchInfo = new BroadcastSearchInfo();
    /**
     * Current rows as Broadcast objects; beginRefresh replaces the whole list on each response.
     */
    ArrayList sourceData = new ArrayList<Broadcast>();
    @Override
    protected View createView(LayoutInflater layoutInflater,ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view; the layout is inflated in onCreateView instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homemessage,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        tvTitlename = (TextView)view.findViewById(R.id.titlename);
        view.findViewById(R.id.titlename).setOnClickListener(this);
        view.findViewById(R.id.historybtn).setOnClickListener(this);
        view.findViewById(R.id.postbtn).setOnClickListener(this);

        arrowView = (ImageView)view.findViewById(R.id.imagearrow);

        mFilterView = (RelativeLayout)view.findViewById(R.id.filterview);
        mFilterTitle = (LinearLayout) view.findViewById(R.id.filtertitle);
        // Both panels start hidden; the toggles in onClick test for INVISIBLE, so this starting
        // state lets the first tap open them.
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

        mListView = (RecyclerView)view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // mAdapter is assigned inside this call so the divider decoration on the next line can use
        // it as its paint provider.
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        initRefreshView();
        // initSearchInfo must run before updateFilterView, which reads the filters back out of
        // searchInfo to set the checkboxes.
        initSearchInfo();
        updateFilterView();
    }

    @Override
    public void onEnter(Object param) {
        super.onEnter(param);
        // Each time the fragment is entered the list is fetched again with the current filters.
        beginRefresh();
    }

    void initSearchInfo()
    {
        // Page 0 with page size 20; no click handler here changes either, so each refresh asks for
        // the same page.
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(20);

        // Period 2 checks messagebtn22 on first draw; role 7 is bits 1, 2 and 4 together, so both
        // role boxes start checked.
        searchInfo.setTimePeriod(2);

        searchInfo.setPublisherRole(7);
        searchInfo.setAddressFilter(0);
        searchInfo.setTypeFilter(0);
    }

    void updateFilterView()
    {
        int pROLE = searchInfo.getPublisherRole();
        int pTIMEPERIOD = searchInfo.getTimePeriod();
        int pADDRESSFILTER = searchInfo.getAddressFilter();

        // Publisher role is a bit mask: bit 2 drives messagebtn11 and bit 4 drives messagebtn12,
        // while bit 1 has no box. For example role 5 (1|4) leaves messagebtn11 unchecked and
        // checks messagebtn12.
        CheckBox btnP1 = (CheckBox) mFilterView.findViewById(R.id.messagebtn11);
        CheckBox btnP2 = (CheckBox) mFilterView.findViewById(R.id.messagebtn12);
        btnP1.setChecked((pROLE & 2)!=0);
        btnP2.setChecked((pROLE & 4)!=0);
        updateBtnStatus(btnP1);
        updateBtnStatus(btnP2);

        CheckBox btnP3 = (CheckBox) mFilterView.findViewById(R.id.messagebtn21);
        CheckBox btnP4 = (CheckBox) mFilterView.findViewById(R.id.messagebtn22);
        //如果再来一个值的话，全部false哦
        btnP3.setChecked(false);
        btnP4.setChecked(false);
        // Both boxes were just cleared, so a toggle here always ends checked; the pair acts as a
        // radio group driven by the period value.
        if (pTIMEPERIOD == 1)
        {
            btnP3.setChecked(!btnP3.isChecked());
        }
        if (pTIMEPERIOD == 2)
        {
            btnP4.setChecked(!btnP4.isChecked());
        }
        updateBtnStatus(btnP3);
        updateBtnStatus(btnP4);


        CheckBox btnP5 = (CheckBox) mFilterView.findViewById(R.id.messagebtn31);
        CheckBox btnP6 = (CheckBox) mFilterView.findViewById(R.id.messagebtn32);
        CheckBox btnP7 = (CheckBox) mFilterView.findViewById(R.id.messagebtn33);
        CheckBox btnP8 = (CheckBox) mFilterView.findViewById(R.id.messagebtn34);

        // All four are cleared first so at most one ends checked; btnP5 is false after this, so
        // every case below sets its box to true, and a value outside 0 to 3 leaves all four
        // unchecked.
        btnP5.setChecked(false);
        btnP6.setChecked(false);
        btnP7.setChecked(false);
        btnP8.setChecked(false);

        switch (pADDRESSFILTER)
        {
            case 0://默认是传0
                btnP5.setChecked(btnP5.isChecked()?false:true);
                break;
            case 1:
                btnP6.setChecked(btnP5.isChecked()?false:true);
                break;
            case 2:
                btnP7.setChecked(btnP5.isChecked()?false:true);
                break;
            case 3:
                btnP8.setChecked(btnP5.isChecked()?false:true);
                break;
        }
        // updateBtnStatus reads the checked state, so it has to run after every setChecked above
        // or the colors would show the old state.
        updateBtnStatus(btnP5);
        updateBtnStatus(btnP6);
        updateBtnStatus(btnP7);
        updateBtnStatus(btnP8);

    }
    @Override
    protected void beginRefresh()
    {
        ToastInstance.ShowLoading1();
        // Sends the whole searchInfo; rows arrive through onRequestEnd4Array, while
        // onRequestEnd4Object only hides the loading indicator.
        BenbenApplication.getInstance().benRequestManager.getBroadcastList(searchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception err) {
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception err) {
                ToastInstance.Hide();
                // A failure shows a toast but does not return; the list is still replaced from
                // array below, or emptied when array is null.
                if (err != null) {
                    ToastInstance.ShowText("加载失败");
                }
                if (array != null) {
                    sourceData = array;
                } else {
                    // An empty list rather than null keeps getItemCount and onBindViewHolder from
                    // failing after a failed load.
                    sourceData = new ArrayList<Broadcast>();
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Opens the type dropdown and flips the arrow up; collapseTitleFilter reverses both. The
     * titlename branch in onClick does the same steps inline.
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
    public void onClick(View v)
    {
        // Each block below tests its own group of ids, and a view id falls into at most one of
        // them.
        int vid = v.getId();
        if (vid == R.id.historybtn)
        {
            if (mFilterView.getVisibility() == View.INVISIBLE)
            {
                mFilterView.setVisibility(View.VISIBLE);
            }
            else
            {
                mFilterView.setVisibility(View.INVISIBLE);
            }
        }



        if (vid == R.id.titlename)
        {
            if (mFilterTitle.getVisibility() == View.INVISIBLE)
            {
                mFilterTitle.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.arrow_up);
            }
            else
            {
                mFilterTitle.setVisibility(View.INVISIBLE);
                arrowView.setImageResource(R.drawable.arrow_down);
            }
        }




        // The CheckBox has already flipped its own state when this runs, so the mask is rebuilt
        // from both boxes as they now stand. Bit 1 is always set: with both unchecked the role is
        // 1, with both checked it is 7.
        if (vid == R.id.messagebtn11 || vid == R.id.messagebtn12)
        {
            int PROLE = 1;
            CheckBox p1 = (CheckBox) mFilterView.findViewById(R.id.messagebtn11);
            CheckBox p2 = (CheckBox) mFilterView.findViewById(R.id.messagebtn12);
            if (p1.isChecked())
            {
                PROLE = PROLE | 2;
            }
            if (p2.isChecked())
            {
                PROLE = PROLE | 4;
            }
            searchInfo.setPublisherRole(PROLE);
            updateFilterView();
            beginRefresh();
        }

        // Clicking the box that is already checked unchecks it for a moment; setting the same
        // period and calling updateFilterView checks it again, so one box of the pair stays
        // checked.
        if (vid == R.id.messagebtn21 || vid == R.id.messagebtn22)
        {
            CheckBox p = (CheckBox) v;
            CheckBox p1 = (CheckBox) mFilterView.findViewById(R.id.messagebtn21);
            CheckBox p2 = (CheckBox) mFilterView.findViewById(R.id.messagebtn22);
            if (p == p1)
            {
                searchInfo.setTimePeriod(1);
            }
            if (p == p2)
            {
                searchInfo.setTimePeriod(2);
            }

            updateFilterView();
            beginRefresh();
        }



        // Same radio behaviour as the time pair: the clicked box picks address filter 0 to 3 and
        // updateFilterView redraws all four from that value.
        if (vid == R.id.messagebtn31 || vid == R.id.messagebtn32 || vid == R.id.messagebtn33 || vid == R.id.messagebtn34)
        {
            CheckBox p = (CheckBox) v;
            CheckBox btnP5 = (CheckBox) mFilterView.findViewById(R.id.messagebtn31);
            CheckBox btnP6 = (CheckBox) mFilterView.findViewById(R.id.messagebtn32);
            CheckBox btnP7 = (CheckBox) mFilterView.findViewById(R.id.messagebtn33);
            CheckBox btnP8 = (CheckBox) mFilterView.findViewById(R.id.messagebtn34);
            if (p == btnP5)
            {
                searchInfo.setAddressFilter(0);
            }
            if (p == btnP6)
            {
                searchInfo.setAddressFilter(1);
            }
            if (p == btnP7)
            {
                searchInfo.setAddressFilter(2);
            }
            if (p == btnP8)
            {
                searchInfo.setAddressFilter(3);
            }

            updateFilterView();
            beginRefresh();
        }


        // The type filter values used are 0, 1, 3 and 4; each choice also closes the dropdown and
        // shows its label as the title before reloading.
        if (vid == R.id.all)
        {
            searchInfo.setTypeFilter(0);
            collapseTitleFilter();
            tvTitlename.setText("全部消息");
            beginRefresh();
        }
        if (vid == R.id.kefu)
        {
            searchInfo.setTypeFilter(1);
            collapseTitleFilter();
            tvTitlename.setText("客服");
            beginRefresh();
        }
        if (vid == R.id.tucao)
        {
            searchInfo.setTypeFilter(3);
            collapseTitleFilter();
            tvTitlename.setText("吐槽");
            beginRefresh();
        }
        if (vid == R.id.mymsg)
        {
            searchInfo.setTypeFilter(4);
            collapseTitleFilter();
            tvTitlename.setText("我的消息");
            beginRefresh();
        }


        if (vid == R.id.postbtn)
        {
            // The host activity has to be a BenbenBaseActivity for the cast below.
            Intent intent = new Intent(getActivity(), ActivityMessagePost.class);
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
    }

    /**
     * Colors follow the current checked state only, so callers set the state first.
     */
    void updateBtnStatus(CheckBox btn)
    {
        if (btn.isChecked())
        {
            btn.setBackgroundResource(R.color.message_btn_press);
        }
        else
        {
            btn.setBackgroundResource(R.color.message_btn_normal);
        }

        if (btn.isChecked())
        {
            btn.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        else
        {
            btn.setTextColor(getActivity().getResources().getColor(R.color.message_btn_color));
        }
    }

    /**
     * Every row gets the same person icon when the holder is created, and binding only sets the
     * two texts. The time text goes into the view with id desclabel.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView titlelabel;
        TextView timelabel;
        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.iconview);
            titlelabel = (TextView) itemView.findViewById(R.id.titlelabel);
            timelabel = (TextView) itemView.findViewById(R.id.desclabel);

            imageView.setImageResource(R.drawable.icon_person);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemessage_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, final int position) {
            // bc is final so the click listener below opens the broadcast this row was bound to.
            final Broadcast bc = (Broadcast)sourceData.get(position);
            holder.titlelabel.setText(bc.getContent());
            holder.timelabel.setText(getTime1(bc.getCreatedAt()));

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps on a row are ignored while either filter panel is showing, so a tap
                    // meant for the panel does not also open a message.
                    if (mFilterView.getVisibility() == View.VISIBLE || mFilterTitle.getVisibility() == View.VISIBLE)
                    {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ActivityMessageDetail.class);
                    // The broadcast is passed through the application's intentParam map under
                    // activity_param, not in the Intent.
                    BenbenApplication.getInstance().intentParam.put("activity_param",bc);
                    ((BenbenBaseActivity)getActivity()).activityIn(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts whatever list beginRefresh last stored, which is empty until the first
            // response.
            return sourceData.size();
        }
    }


    String getTime1(Date date)
    {
        // Month and day only, zero padded: a creation date of March 5 shows as 03-05, and the year
        // and time are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

}
