/*
 * Shows a paged, pull-to-refresh list of deliveries for the current user's bind id, and opens a
 * detail or post screen on tap. onViewCreated fills the shared DeliverySearchInfo and calls
 * beginRefresh, which resets the page index and calls loadData. The request callback either
 * replaces dataSource (first page) or appends to it, then advances the index. MsgAdapter shows
 * dataSource plus one load-more footer row, and asking for that footer's view type calls
 * loadMoreData, so scrolling to the end pulls the next page. The callback and the adapter share
 * the loading and noMore flags and the page index.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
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

public class FragmentCompanyHomeGoods extends RefreshFragment implements View.OnClickListener{
	
	
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // Inflates the company home layout directly; onViewCreated looks up the list, title and
	    // right button in it.
	    return inflater.inflate(R.layout.fragment_company_home, null);
	}
	
	TextView tvTitleName;
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.rightbtn).setOnClickListener(this);
		view.findViewById(R.id.titlename).setOnClickListener(this);
		
        tvTitleName = (TextView)view.findViewById(R.id.titlename);       
               
		mListView = (RecyclerView)view.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
		// The adapter is assigned inline so that mAdapter is already non-null when the divider
		// builder below takes it as its paint provider.
		mListView.setAdapter( mAdapter = new MsgAdapter() );
		mListView.addItemDecoration( new HorizontalDividerItemDecoration
				.Builder(this.getActivity())
				.paintProvider(mAdapter)
				.showLastDivider()
				.build() 
				);
		
		// Page size 20 is both the request size and the threshold used by getItemCount and the
		// noMore test; searchInfo must be filled before beginRefresh sends it.
		searchInfo.setPageIndex(0); searchInfo.setPageSize(20); searchInfo.setCurLocation(null);
		// The bind id is looked up by the current user's object id.
		searchInfo.setBindId(
				BenbenApplication.getInstance().benRequestManager
				.getBindId(BBUser.getCurrentUser().getObjectId())
				);
		
		initRefreshView();
		beginRefresh();
	}    
	
	@Override
	protected void beginRefresh() {
		// Resetting to 0 makes the next response replace dataSource instead of appending to it,
		// and makes any later page still in flight stale.
		searchInfo.setPageIndex(0);
		loadData();
	}
	
	DeliverySearchInfo searchInfo = new DeliverySearchInfo();
	ArrayList<Delivery> dataSource = new ArrayList<Delivery>();
	// a page request is on its way; the last page has come (no load-more footer any more)
	boolean loading = false;
	boolean noMore = false;
	void loadData()
	{
		ToastInstance.ShowLoading1();
		// Captured so the callback can tell whether beginRefresh reset the index while this
		// request was out.
		final int page = searchInfo.getPageIndex();
		loading = true;
		
		BenbenApplication.getInstance().benRequestManager.getDeliveryList(searchInfo, new BenRequestHandler() {			
			@Override
			public void onRequestEnd4Object(Object obj, Exception e) {
				ToastInstance.Hide();
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception e) {
				ToastInstance.Hide();
				// a page asked for before a refresh is stale: drop it
				if( page != searchInfo.getPageIndex() )
					return;
				loading = false;
				if( null == e )
				{
					// A short page ends paging: with page size 20, a response of 20 keeps noMore
					// false, while a response of 7 sets it true and removes the footer.
					noMore = ary.size() < searchInfo.getPageSize();
					if( searchInfo.getPageIndex() == 0 )
					{
						// The first page replaces the whole list, so a refresh discards the
						// earlier pages.
						dataSource = ary;
					}
					else
					{
						for(Object dr : ary ) dataSource.add((Delivery)dr);
					}
					mAdapter.notifyDataSetChanged();
					
					// Advances by an item offset, not a page number: 0 becomes 20, then 40. This
					// runs only on success, so after a failure the same page is requested again on
					// the next load.
					searchInfo.setPageIndex( searchInfo.getPageIndex() + searchInfo.getPageSize() );
				}
				else
					ToastInstance.ShowText("加载失败");
			}
		});
	}
	
	void loadMoreData()
	{
		// Skips the call while a request is out, because getItemViewType can call this on every
		// layout pass that reaches the footer.
		if( loading )
			return;
		loadData();
	}
	
	
	@Override
	public void onClick( View v )
	{
    	int resid = v.getId();    	  
    	if( resid == R.id.rightbtn )
    	{
    		// Clears the shared intent parameters so the post screen gets no leftover
    		// activity_param from an earlier tap.
    		BenbenApplication.getInstance().intentParam.clear();
    		Intent intent = new Intent(this.getActivity(), ActivityCommon.class);
	    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_GOODS_POST));
	    	((BenbenBaseActivity)getActivity()).activityIn(intent); 
    	}
	}
	
	
	private class MsgItemHolder extends RecyclerView.ViewHolder
	{
		View view;
		TextView nameLabel;
		TextView title1;
		TextView title2;
		TextView title3;
		
		public MsgItemHolder( View itemView)
		{
			super( itemView );
			this.view = itemView;
			// Picks view ids by client type to match the layout chosen in onCreateViewHolder; the
			// four fields point at different views in each layout but are bound the same way.
			if( PubHelper.getClientType() == BenbenApplication.clientType.AppDriver )
			{
				this.nameLabel = (TextView) itemView.findViewById( R.id.goods_name );
				this.title1 = (TextView) itemView.findViewById( R.id.title1 );
				this.title2 = (TextView) itemView.findViewById( R.id.title2 );
				this.title3 = (TextView) itemView.findViewById( R.id.title3 );
			}
			else
			{
				this.nameLabel = (TextView) itemView.findViewById( R.id.address );
				this.title1 = (TextView) itemView.findViewById( R.id.time );
				this.title2 = (TextView) itemView.findViewById( R.id.goods );
				this.title3 = (TextView) itemView.findViewById( R.id.status );
			}
		}	
	}
	
	
	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements FlexibleDividerDecoration.PaintProvider
	{
		@Override
		public Paint dividerPaint(int position, RecyclerView parent) {
             Paint p = new Paint();
             p.setColor( Color.parseColor( "#ece8e9" ) );
             p.setStrokeWidth( 10 );
             return p;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Footer rows are marked by getItemViewType; every data row has the default type and
			// gets its layout from the client type.
			if( viewType >= Globalconfig.LoadMore )
    		{
    			return new LoadMoreViewHolder(
    					LayoutInflater.from( FragmentCompanyHomeGoods.this.getActivity() ).inflate( R.layout.loadmore_footer,
    		                    parent, false ));
    		}
			else if( PubHelper.getClientType() == BenbenApplication.clientType.AppDriver )
				return new MsgItemHolder(LayoutInflater.from( FragmentCompanyHomeGoods.this.getActivity() ).inflate( R.layout.fragment_goods_cell,
	                    parent, false ));
			else
				return new MsgItemHolder( LayoutInflater.from( FragmentCompanyHomeGoods.this.getActivity() ).inflate( R.layout.fragment_home_cell,
						parent, false ) );
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {	
			// Footer holders need no binding.
			if( holder instanceof MsgItemHolder )
			{
				final MsgItemHolder h = (MsgItemHolder) holder;
				final Delivery dr = dataSource.get( position ); 

				// Produces "province city--province city", with Globalhelp.checkNull applied to
				// each of the four parts.
				h.nameLabel.setText( Globalhelp.checkNull(dr.getSendFrom().getProvince()) + " " + Globalhelp.checkNull(dr.getSendFrom().getCity()) + 
						"--" + Globalhelp.checkNull(dr.getSendTo().getProvince()) + " " + Globalhelp.checkNull(dr.getSendTo().getCity()) );
				h.title1.setText( "发货日期：" + Globalhelp.getTimeFromDate(dr.getDeliverDate(), "yyyy-MM-dd") );
				
				// Weight is shown with one decimal, so type 1 with weight 12 gives "普通12.0T";
				// types other than 1 and 2 do not set title2 here.
				if( dr.getType() == 1 )
					h.title2.setText( "普通" + String.format( "%.1f", dr.getWeight() ) + "T" );
				else if( dr.getType() == 2 )
					h.title2.setText( "重货" + String.format( "%.1f", dr.getWeight() ) + "T" );
				h.title3.setText( "接受配货" );
				
				h.view.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	Intent intent = new Intent(FragmentCompanyHomeGoods.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_DELIVERY_DETAIL));
				    	// The delivery reaches the next screen through the shared intentParam map,
				    	// so it has to be put there before activityIn starts that screen.
				    	BenbenApplication.getInstance().intentParam.put("activity_param", dr);
				    	((BenbenBaseActivity)FragmentCompanyHomeGoods.this.getActivity()).activityIn(intent);
					}										
				} );
					
				// The background is set on every bind, including the white default, because
				// holders are reused across rows.
				switch( dr.getbColor() )
				{
				case 1:
					h.view.setBackgroundResource( R.color.delivery_cell_color1 ); 
					break;
				case 2:
					h.view.setBackgroundResource( R.color.delivery_cell_color2 ); 
					break;
				default:
					h.view.setBackgroundResource( R.color.white );
					break;
				}
			}
		}
		/**
		 * Counts data rows only, without the footer.
		 */
		public int getCount()
		{
			return dataSource.size();
		}
		@Override
		public int getItemCount() {
			int ret = this.getCount();
			// The footer row is added only when the list holds at least one full page and more may
			// come: 40 items with noMore false gives 41 rows, while 15 items gives 15.
			if( ret >= searchInfo.getPageSize() && !noMore )
				ret ++;
			return ret;
		}
    	
		@Override
    	public int getItemViewType( int position ) 
    	{
	        int itemViewType;
	        // the position past the data is the load-more footer; reaching it triggers the next page
	        if(position >= this.getCount() ){			 
	        		FragmentCompanyHomeGoods.this.loadMoreData();
	                itemViewType = Globalconfig.LoadMore;
	        }
	        else
	            itemViewType = super.getItemViewType( position );
	        return itemViewType;
    	}
	}

}
