/*
 * Lists, page by page in a RecyclerView, the drivers that match the DriverSearchDetail left in
 * intentParam by the search form. loadData asks benRequestManager for the page at searchInfo's
 * pageIndex. A good reply replaces the list for page 0 or appends to it otherwise, then advances
 * pageIndex, so the index names the next page to fetch. The adapter adds a footer row while the
 * list holds at least a full page and noMore is false; asking for that row's view type calls
 * loadMoreData, and the loading flag keeps that to one request at a time. beginRefresh restarts
 * from page 0.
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
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.LoadMoreViewHolder;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentSearchDriverResult extends RefreshFragment implements View.OnClickListener {
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
    ArrayList<BBUser> mDriverArray = new ArrayList<>();
    /**
     * Shared with the search form through intentParam; its pageIndex is the page the next loadData
     * fetches.
     */
    DriverSearchDetail searchInfo;
    // a page request is on its way; the last page has come (no load-more footer any more)
    boolean loading = false;
    boolean noMore = false;

	/**
	 * Returns null; the layout is inflated in onCreateView below.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_homedriver_search, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (RecyclerView) view.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

		initRefreshView();
        // Same key the search form's right button writes; a new DriverSearchDetail is used when
        // nothing was stored.
        searchInfo = (DriverSearchDetail) BenbenApplication.getInstance().intentParam.get("activity_param");
        if(searchInfo == null) {
            searchInfo = new DriverSearchDetail();
        }
        searchInfo.setPageIndex(0);

        searchInfo.setPageIndex(0);
        beginRefresh();
	}

    /**
     * Page 0 makes the reply replace the list instead of appending to it.
     */
    @Override
    protected void beginRefresh() {
        searchInfo.setPageIndex(0);
        loadData();
    }

    void loadData(){
        ToastInstance.ShowLoading1();
        // Captured so the reply can be compared with the index at the time the reply arrives.
        final int page = searchInfo.getPageIndex();
        loading = true;
        BenbenApplication.getInstance().benRequestManager.searchDriverList(searchInfo, new BenRequestHandler() {
            // Object replies only close the loading indicator.
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
            }

            // Example: page 2 is requested, a refresh resets the index to 0, and page 2's reply
            // compares 2 with 0 and is dropped, leaving the loading flag to the refresh's own
            // request.
            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                ToastInstance.Hide();
                // a page asked for before a refresh is stale: drop it
                if (page != searchInfo.getPageIndex()) {
                    return;
                }
                // Cleared on error too, and pageIndex is then not advanced, so the next footer
                // bind asks for the same page again.
                loading = false;
                if(ex == null) {
                    // Example: with a page size of 20, a reply of 7 drivers sets noMore and
                    // removes the footer, while a reply of exactly 20 keeps it.
                    noMore = ary.size() < searchInfo.getPageSize();
                    if (searchInfo.getPageIndex() == 0) {
                        // Takes the reply list itself as the new backing list.
                        mDriverArray = ary;
                    } else{
                        for (Object dr : ary) {
                            mDriverArray.add((BBUser) dr);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advanced only on success, after the new items are in the list.
                    searchInfo.setPageIndex(searchInfo.getPageIndex() +1);
                }
            }
        });
    }

    /**
     * Skips while a request is pending, since getItemViewType may call it each time the footer is
     * laid out.
     */
    void loadMoreData(){
        if (loading) {
            return;
        }
        loadData();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}


   	/**
   	 * Views of one driver row from fragment_homedriver_cell.
   	 */
   	private class MsgItemHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
        TextView title1;
        TextView title2;
        TextView title3;
        Button callBtn;

		public MsgItemHolder(View iv) {
			super(iv);
			imageView = (ImageView) iv.findViewById(R.id.imgview);
            title1= (TextView) iv.findViewById(R.id.namelabel);
            title2 = (TextView) iv.findViewById(R.id.contentlabel);
            title3 = (TextView) iv.findViewById(R.id.cellphonelabel);
            callBtn = (Button) iv.findViewById(R.id.callbtn);
        }

	}

	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {

		/**
		 * Returns a new Paint on every call, colored #ece8e9 with stroke width 2, for every
		 * divider including the last one.
		 */
		@Override
		public Paint dividerPaint(int position, RecyclerView parent) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(2);
			return paint;
		}

		/**
		 * Types at or above Globalconfig.LoadMore get the footer layout, and all others get a
		 * driver row.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return viewType >= Globalconfig.LoadMore ? new LoadMoreViewHolder(LayoutInflater.from(FragmentSearchDriverResult.this.getActivity()).inflate(R.layout.loadmore_footer, parent, false)) :
            new MsgItemHolder(LayoutInflater.from(FragmentSearchDriverResult.this.getActivity()).inflate(R.layout.fragment_homedriver_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
			if(holder1 instanceof MsgItemHolder) {
                final BBUser user = mDriverArray.get(position);

				MsgItemHolder holder = (MsgItemHolder) holder1;
                // Reset first because holders are reused; without it, a driver with no truck would
                // show the previous row's photo and car text.
                holder.imageView.setImageResource(R.drawable.img_pic_default);
                holder.title2.setText("");
                if(user.getTruck() != null) {
                    Globalhelp.loadImg(holder.imageView, Globalhelp.getAVFileUrl(user.getTruck().getPhoto()));
                    holder.title2.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName())) + Globalhelp.getCarDesc(user.getTruck()));
                }
				holder.title1.setText(Globalhelp.checkNull(user.getName()));
				holder.title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DRIVER_DETAIL));
                        // The driver goes through intentParam under the same key the search used,
                        // and the intent extra of that name carries the boolean array {true}.
                        BenbenApplication.getInstance().intentParam.put("activity_param", user);
                        boolean[] ret = {true};
                        intent.putExtra("activity_param", ret);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                });
                holder.callBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Passes the driver's mobile number as stored, without checkNull.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
                    }
                });
			}
		}

        public int getCount() {
            return mDriverArray.size();
        }

		@Override
		public int getItemCount() {
            int ret = getCount();
            // a full page means more may follow (until a short or empty page came), so reserve a row for the load-more footer
            if(ret >= searchInfo.getPageSize() && !noMore){
                ret++;
            }
			return ret;
		}

		/**
		 * The footer is the one position at or past getCount; returning its type also starts
		 * loading the next page, so a scroll that lays out the footer triggers the fetch.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemType = 0;
			if (position >= getCount()) {
				itemType = Globalconfig.LoadMore;
                loadMoreData();
			} else {
				itemType = super.getItemViewType(position);
			}
			return itemType;
		}
	}
}
