/*
 * Lists enterprises and lets the user search them by keyword. searchString decides whether
 * beginRefresh() asks for the default list or runs findEnterprise, and the array callback then
 * replaces mEntArray and redraws. A submitted search stores the query and reloads, and
 * pull-to-refresh repeats whatever query is stored. Tapping a row stores that enterprise in the
 * shared intentParam map and opens ActivityCommon with the enterprise detail type.
 */
package com.zalvenex.commonlib.ui.wuliubu;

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
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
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

// 查找企业（166）：默认企业列表或按关键字搜索，点击进入企业详情（13）添加为合作企业
public class FragmentWuliubuFindEnt extends RefreshFragment implements View.OnClickListener {

    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Replaced, not appended to, by each successful load; the adapter reads it for both the count
     * and the rows.
     */
    ArrayList<Enterprise> mEntArray = new ArrayList<Enterprise>();
    SearchView searchView;
    /**
     * Empty means the default list; only a submitted search changes it.
     */
    String searchString = "";

    /**
     * Not used for the layout; onCreateView inflates activity_wuliubu_find directly.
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
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("请输入关键字");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before reloading so that a later pull-to-refresh repeats the same search.
                searchString = query;
                beginRefresh();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search.
                return false;
            }
        });
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        // Pull-to-refresh is set up before the first load, which runs straight away with the empty
        // query and so fetches the default list.
        initRefreshView();
        beginRefresh();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, by passing it on to the activity's onClick.
        if (v.getId() == R.id.backbtn) {
            ((BenbenBaseActivity) this.getActivity()).onClick(v);
        }
    }

    @Override
    protected void beginRefresh() {
        BenRequestHandler handler = new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception exception) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception exception) {
                // Hides the loading toast that was shown before the request, whatever the outcome.
                ToastInstance.Hide();
                if (exception == null) {
                    // Replaces the list with the returned array, and clearing focus takes the
                    // cursor out of the search box once results arrive.
                    mEntArray = array;
                    mAdapter.notifyDataSetChanged();
                    searchView.clearFocus();
                } else {
                    // On failure the previous results stay on screen.
                    ToastInstance.ShowText("加载失败");
                }
            }
        };
        ToastInstance.ShowLoading1();
        // The default list is fetched while no keyword has been submitted.
        if (searchString.length() == 0) {
            BenbenApplication.getInstance().benRequestManager.getDefaultEntList(handler);
        } else {
            BenbenApplication.getInstance().benRequestManager.findEnterprise(searchString, handler);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            // Every divider is 1 pixel wide and the same colour.
            paint.setStrokeWidth(1);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position) {
            final Enterprise ent = mEntArray.get(position);
            // Both branches set the image, so a recycled row never keeps the previous enterprise's
            // logo; a missing logo falls back to img_pic_default.
            if (ent.getLogo() == null) {
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            } else {
                Globalhelp.loadImg(holder.imageView, ent.getLogo().getUrl());
            }
            holder.name.setText(ent.getName());
            holder.location.setText(ent.getAddress());
            holder.detail.setText(ent.getIntroduction());
            holder.phone.setText(ent.getPhone());
            // ent is final, so the click handler opens the enterprise bound to this row.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 企业详情，右按钮添加为合作企业
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    // The screen type is sent as a string under "driver_follow_type", and a
                    // one-element boolean array is sent under "activity_param".
                    intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_ENT_DETAIL));
                    intent.putExtra("activity_param", new boolean[]{true});
                    // The enterprise object goes through the app-wide map instead of the intent.
                    BenbenApplication.getInstance().intentParam.put("activity_param", ent);
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEntArray.size();
        }
    }

    /**
     * Looks up the row's views once per created holder; location, detail and phone are Buttons
     * used to show text.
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
