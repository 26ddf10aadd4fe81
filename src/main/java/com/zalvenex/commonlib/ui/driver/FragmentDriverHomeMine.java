/*
 * Shows the driver's "mine" menu as a fixed seven-row list. The first row shows the current user's
 * name and phone, and each other row opens ActivityCommon with a screen type and, for the three
 * order rows, a status. Entering the page, pulling down, or returning after IsMineInfoRefresh was
 * set reloads the user's truck from the server and redraws the list. The row tables in MsgAdapter
 * are parallel arrays indexed by position.
 */
package com.zalvenex.commonlib.ui.driver;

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
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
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

public class FragmentDriverHomeMine extends RefreshFragment {

    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;

    /**
     * Not used for the layout here; onCreateView is overridden directly and inflates
     * fragment_homemine.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homemine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        // Needs the created view, so it runs at the end of onViewCreated.
        initRefreshView();
    }

    @Override
    public void onEnter(Object param) {
        super.onEnter(param);
        beginRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 车辆信息修改后刷新
        if (BenbenApplication.IsMineInfoRefresh) {
            // Cleared before reloading, so one change to the truck info causes one reload.
            BenbenApplication.IsMineInfoRefresh = false;
            beginRefresh();
        }
    }

    @Override
    protected void beginRefresh() {
        // The loading toast is hidden in the callback whether the request succeeds or fails.
        ToastInstance.ShowLoading1();
        final BBUser user = (BBUser) BBUser.getCurrentUser();
        BenbenApplication.getInstance().benRequestManager.getMyTruck(user.getCurrentLocation(), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
                // A null result without an error keeps the user's existing truck and shows no
                // message; in every case the list is redrawn.
                if (ex == null && obj != null) {
                    user.setTruck((Truck) obj);
                } else if (ex != null) {
                    ToastInstance.ShowText("加载失败");
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });
    }

    /**
     * Only the cell2 layout used for row 0 has slogonlabel, so slogonLabel stays null for every
     * other row.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameLabel;
        TextView slogonLabel;

        public MsgItemHolder(View itemView, int viewType) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgview);
            nameLabel = (TextView) itemView.findViewById(R.id.namelabel);
            if (viewType == 1) {
                slogonLabel = (TextView) itemView.findViewById(R.id.slogonlabel);
            }
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        /**
         * Parallel tables by row: icon, label, ActivityCommon screen type and optional
         * ACTIVITY_PARAM extra. Rows 2 to 4 all open the order status screen and differ only by
         * the status "1", "3" or "5".
         */
        int piclist[] = {R.drawable.icon_mine_info, R.drawable.icon_mine_car, R.drawable.icon_mine_list, R.drawable.icon_mine_list, R.drawable.icon_mine_list_finish, R.drawable.icon_mine_notice, R.drawable.icon_mine_company};
        String namelist[] = {"", "我的车辆", "未接单", "已接单", "已过期", "我的消息", "关注的物流部"};
        int typelist[] = {Globalconfig.DRIVER_MINE_PERSONINFO, Globalconfig.DRIVER_MINE_TRUCK, Globalconfig.TOTAL_ORDER_STATUS, Globalconfig.TOTAL_ORDER_STATUS, Globalconfig.TOTAL_ORDER_STATUS, Globalconfig.DRIVER_MINE_MESSAGE, Globalconfig.DRIVER_FOLLOW_TYPE_WULIUBU};
        String paramlist[] = {null, null, "1", "3", "5", null, null};

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            // Rows 1 and 4 get a 10-pixel divider and the others get 2 pixels.
            if (position == 1 || position == 4) {
                paint.setStrokeWidth(10);
            } else {
                paint.setStrokeWidth(2);
            }
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 1, which only row 0 has, uses cell2, the layout that contains the phone
            // label.
            int layout = viewType == 0 ? R.layout.fragment_homemine_cell1 : R.layout.fragment_homemine_cell2;
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(layout, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, final int position) {
            holder.imageView.setImageResource(piclist[position]);
            holder.nameLabel.setText(namelist[position]);
            // Row 0's empty table label is replaced by the user's name, with the phone number in
            // the second label.
            if (position == 0) {
                // 当前用户
                BBUser user = (BBUser) BBUser.getCurrentUser();
                holder.nameLabel.setText(Globalhelp.checkNull(user.getName()));
                holder.slogonLabel.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    // Sent as a string because ActivityCommon reads the type with getStringExtra
                    // and converts it back to an int.
                    intent.putExtra(Globalconfig.DRIVER_MINE_TYPE, String.valueOf(typelist[position]));
                    if (paramlist[position] != null) {
                        intent.putExtra(Globalconfig.ACTIVITY_PARAM, paramlist[position]);
                    }
                    if (position == 1) {
                        // 没有车辆时为添加模式
                        Truck truck = ((BBUser) BBUser.getCurrentUser()).getTruck();
                        // A truck without an objectId counts as none, so null is stored and the
                        // next screen receives no truck.
                        BenbenApplication.getInstance().intentParam.put("activity_param", truck != null && truck.getObjectId() != null ? truck : null);
                    }
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 0 returns type 1, which matches the holder's slogonlabel lookup.
            return position == 0 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // Fixed at 7, the length of each row table; adding a row means extending every table
            // and this count together.
            return 7;
        }
    }
}
