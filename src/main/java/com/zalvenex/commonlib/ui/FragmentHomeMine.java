/*
 * Shows a fixed menu of eight rows. Row 1 shows the user's logistics center, fetched each time the
 * fragment is entered, and the other rows show static icons and names. beginRefresh stores the
 * center in mCenter and redraws the list. MsgAdapter gives row 1 its own layout with a slogan line
 * and binds it from mCenter when one is loaded. Tapping a row opens ActivityCommon with a
 * driver_follow_type extra taken from Globalconfig, plus a center or an order status for some
 * rows.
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
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeMine extends RefreshFragment
{
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Logistics center from the last successful request; it is null until then, which leaves row 1
     * on its static placeholder.
     */
    LogisticsCenter mCenter;

    @Override
    protected View createView(LayoutInflater layoutInflater,ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view; the layout is inflated in onCreateView instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homemine,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        mListView = (RecyclerView)view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        initRefreshView();
    }

    @Override
    public void onEnter(Object param)
    {
        super.onEnter(param);
        // Each time the fragment is entered the center is fetched again.
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        ToastInstance.ShowLoading1();
        // The result arrives in onRequestEnd4Object; on error the old mCenter is kept and the rows
        // are not redrawn.
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception err) {
                ToastInstance.Hide();
                if (err != null) {
                    ToastInstance.ShowText("加载失败");
                    return;
                }
                // Row 1 is bound again from this object once notifyDataSetChanged runs.
                mCenter = (LogisticsCenter)object;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception err) {

            }
        });

    }

    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView slogonLabel;
        TextView nameLabel;
        ImageView arrowView;
        /**
         * type is the view type from getItemViewType; only type 1 (row 1) looks up slogonlabel, so
         * slogonLabel stays null in every other holder.
         */
        public MsgItemHolder(View itemView,int type) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgview);
            nameLabel = (TextView) itemView.findViewById(R.id.namelabel);
            if (type == 1)
            {
                slogonLabel = (TextView) itemView.findViewById(R.id.slogonlabel);
            }

        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            // Rows 1 and 4 get a 10-pixel divider after them, setting apart the center row and the
            // three order-status rows 2 to 4; every other divider is 2 pixels.
            if (position == 1 || position == 4)
            {
                paint.setStrokeWidth(10);
            }
            else
            {
                paint.setStrokeWidth(2);
            }

            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 uses cell1 and any other value uses cell2; only row 1 is type 1.
            if (viewType == 0)
            {
                return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemine_cell1, parent, false),viewType);
            }
            else
            {
                return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemine_cell2, parent, false),viewType);
            }
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, final int position)
        {
            // Both arrays are indexed by position and hold exactly 8 entries, matching
            // getItemCount; a new row needs an entry in both and a case in the switch below.
            int piclist[] = {R.drawable.icon_mine_info,R.drawable.icon_mine_car,R.drawable.icon_mine_list,R.drawable.icon_mine_list,R.drawable.icon_mine_list_finish,R.drawable.icon_mine_notice,R.drawable.icon_mine_company,R.drawable.icon_mine_driver};
            String namelist[] = {"个人信息","","未接单","已接单","已过期","我的消息","关注的企业","挂靠司机"};
            holder.imageView.setImageResource(piclist[position]);
            holder.nameLabel.setText(namelist[position]);

            // Row 1 keeps the car icon and an empty name until mCenter loads. slogonLabel is only
            // touched here, where the holder is type 1 and so has it set.
            if (position == 1 && mCenter != null)
            {
                Globalhelp.loadImg(holder.imageView,Globalhelp.getAVFileUrl(mCenter.getLogo()));
                holder.nameLabel.setText(Globalhelp.checkNull(mCenter.getName()));
                holder.slogonLabel.setText(Globalhelp.checkNull(mCenter.getIntroduction()));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final so the listener acts on the row it was bound for; every
                    // case opens ActivityCommon with a driver_follow_type string from
                    // Globalconfig.
                    switch (position)
                    {
                        case 0:
                            {
                                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.DRIVER_MINE_PERSONINFO));
                                ((BenbenBaseActivity)getActivity()).activityIn(intent);
                            }
                            break;

                        case 1:
                        {
                            // With no center loaded, null is stored under activity_param so the
                            // opened screen gets no center object; otherwise mCenter is passed
                            // through the application map.
                            if (mCenter == null)
                            {
                                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.COMPANY_MYENT_INFO));
                                BenbenApplication.getInstance().intentParam.put("activity_param",null);
                                ((BenbenBaseActivity)getActivity()).activityIn(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.COMPANY_MYENT_INFO));
                                BenbenApplication.getInstance().intentParam.put("activity_param",mCenter);
                                ((BenbenBaseActivity)getActivity()).activityIn(intent);
                            }
                        }
                        break;

                        case 2:
                        {
                            // Rows 2 to 4 open the same screen type and differ only in the
                            // activity_param extra: "1" here, then "3" and "5". Unlike row 1, this
                            // value goes in the Intent itself.
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
                            intent.putExtra("activity_param","1");
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);

                        }
                        break;

                        case 3:
                        {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
                            intent.putExtra("activity_param","3")
                            ;
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);

                        }
                        break;

                        case 4:
                        {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
                            intent.putExtra("activity_param","5")
                            ;
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);

                        }
                        break;

                        case 5:
                        {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.DRIVER_MINE_MESSAGE));
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);
                        }
                        break;

                        case 6:
                        {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.WULIUBU_FOLLOW_ENT));
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);
                        }
                        break;

                        case 7:
                        {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type",String.valueOf(Globalconfig.WULIUBU_FOLLOW_DRIVER));
                            ((BenbenBaseActivity)getActivity()).activityIn(intent);
                        }
                        break;
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 1 is type 1, which selects cell2 and the slogan lookup in MsgItemHolder.
            if (position == 1)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // The menu is fixed at 8 rows and does not depend on the fetched data.
            return 8;
        }
    }

}
