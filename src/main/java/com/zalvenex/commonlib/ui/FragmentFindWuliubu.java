/*
 * Shows a searchable vertical list of logistics centers. onViewCreated sets up the search box, the
 * list and its dividers, then calls beginRefresh. beginRefresh fetches either the default list or
 * search results, depending on searchString, replaces mLogisticsArray and notifies MsgAdapter. The
 * adapter binds each LogisticsCenter into a MsgItemHolder row. Tapping a row puts that center into
 * the application's shared intentParam map and opens ActivityCommon as a detail screen. A right
 * header button, made visible only for the AppLC client type, opens ActivityCommon with a
 * different screen type.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentFindWuliubu extends RefreshFragment implements View.OnClickListener {

    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Each successful response replaces this list as a whole rather than appending to it; the
     * adapter always reads this field, so reassigning it and then notifying is enough to redraw.
     */
    ArrayList<LogisticsCenter> mLogisticsArray = new ArrayList<LogisticsCenter>();
    SearchView searchView;
    /**
     * When empty, beginRefresh requests the default list; any other text is sent as a search
     * query.
     */
    String searchString = "";

    /**
     * The layout comes from onCreateView instead, so this base-class hook returns no view.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_wuliubu_find, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);
        SearchView sv = (SearchView) view.findViewById(R.id.searchView);
        // Looks up the platform's inner query text field by resource name so its text and hint
        // colors can be set; this relies on the SearchView containing a view with that id.
        int searchTextId = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) sv.findViewById(searchTextId);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setHintTextColor(getResources().getColor(R.color.textcolor999));
        searchView = sv;
        sv.setQueryHint("请输入关键字");
        sv.setSubmitButtonEnabled(true);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the query and reloads; returning false leaves the SearchView's default
                // submit handling in place.
                searchString = query;
                beginRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // 清空搜索框后恢复默认列表
                if (newText.length() == 0) {
                    // Only the query is reset here; the default list is loaded at the next
                    // beginRefresh call.
                    searchString = "";
                }
                return false;
            }
        });
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // paintProvider makes the decoration ask the adapter for each divider's paint, and
        // showLastDivider also draws one below the final row.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        initRefreshView();
        // For client types other than AppLC the right button keeps the visibility set in the
        // layout.
        if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {
            view.findViewById(R.id.rightbtn).setVisibility(View.VISIBLE);

        }
        // The first load uses searchString as it stands, which is empty on first creation, so the
        // default list is requested.
        beginRefresh();
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // The back button is passed to the hosting activity's own click handler, which requires
        // the host to be a BenbenBaseActivity.
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) this.getActivity()).onClick(v);
        }
        if (resid == R.id.rightbtn) {
            Intent intent = new Intent(this.getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_MYWULIUBU_INFO));
            // Clears the shared activity_param entry so the opened screen does not receive a
            // center left there by an earlier row tap.
            BenbenApplication.getInstance().intentParam.put("activity_param", null);
            ((BenbenBaseActivity) getActivity()).activityIn(intent);
        }
    }

    @Override
    protected void beginRefresh() {
        // Both paths show a loading indicator and hide it in the array callback whether or not the
        // request failed; on failure the current list stays on screen.
        if (searchString.length() == 0) {
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.getDefaultLCList(new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object object, Exception exception) {

                }

                @Override
                public void onRequestEnd4Array(ArrayList array, Exception exception) {
                    ToastInstance.Hide();
                    if (exception == null) {
                        mLogisticsArray = array;
                        mAdapter.notifyDataSetChanged();
                    }

                }
            });
        } else {
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.findLC(searchString, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object object, Exception exception) {

                }

                @Override
                public void onRequestEnd4Array(ArrayList array, Exception exception) {
                    ToastInstance.Hide();
                    if (exception == null) {
                        mLogisticsArray = array;
                        mAdapter.notifyDataSetChanged();
                        // Focus leaves the search box only after a successful search.
                        searchView.clearFocus();
                    }

                }
            });
        }
    }


    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {


        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new paint, one pixel wide and in one fixed color, is built for every divider
            // request.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(1);
            return paint;
        }


        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position) {
            final LogisticsCenter center = mLogisticsArray.get(position);
            // Rows are recycled, so a missing logo must reset the image explicitly; otherwise a
            // reused holder would still show the previous center's logo.
            if (center.getLogo() == null) {
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            } else {
                Globalhelp.loadImg(holder.imageView, center.getLogo().getUrl());

            }
            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText((center.getIntroduction()));
            holder.phone.setText(center.getPhone());
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_WULIUBU_DETAIL));
                    intent.putExtra("activity_param", new boolean[]{true, true});
                    // The selected center travels through the application-wide intentParam map,
                    // not the intent, under the same activity_param key that the right button
                    // clears.
                    BenbenApplication.getInstance().intentParam.put("activity_param", center);
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mLogisticsArray.size();
        }
    }

    /**
     * Holds the row's views, found once when the holder is created; location, detail and phone are
     * buttons used to display text.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        Button location, detail, phone;
        View view;


        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
            name = (TextView) itemView.findViewById(R.id.wuliubu_name);
            location = (Button) itemView.findViewById(R.id.wuliubu_location);
            detail = (Button) itemView.findViewById(R.id.wuliubu_deail);
            phone = (Button) itemView.findViewById(R.id.wuliubu_phone);

        }
    }
}
