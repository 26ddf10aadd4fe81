/*
 * Shows a fixed six-row "mine" menu for a company user, where row 1 is a card for the user's
 * enterprise and the other rows are static entries. The enterprise is fetched only in
 * beginRefresh, which onEnter calls; its callback stores the result in mEnt and redraws the list.
 * MsgAdapter picks each row's layout, icon, label and click target by its position. Tapping row 1
 * hands mEnt to the next screen through the shared intentParam map.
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
import android.widget.ImageView;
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

public class FragmentCompanyHomeMine extends RefreshFragment{
	
	
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_homemine, null);
	}
	
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		mListView = (RecyclerView)view.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
		mListView.setAdapter( mAdapter = new MsgAdapter() );
		mListView.addItemDecoration( new HorizontalDividerItemDecoration
				.Builder(this.getActivity())
				.paintProvider(mAdapter)
				.showLastDivider()
				.build() 
				);
		
		
		// No request is made here; the data loads when onEnter runs beginRefresh.
		initRefreshView();
	}
	
	
	@Override
    public void onEnter( Object param )
    {
    	super.onEnter( param );
    	// Each entry sends a new request, so the card shows the enterprise as it was at the latest
    	// entry.
    	beginRefresh();
    }
    
    
    @Override
	protected void beginRefresh() {
		
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.getMyEnterpriseId(new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception e) {
				ToastInstance.Hide();
	    		// A null result without an error leaves mEnt unchanged and shows no message; an
	    		// error shows a load-failure toast.
	    		if( null == e && null != obj )
	    		{
	    			mEnt = (Enterprise) obj;	    			
	    			mAdapter.notifyDataSetChanged();
	    		}
	    		else if( null != e )
	    		{
	    			ToastInstance.ShowText("加载失败");
	    		}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception e) {
				
			}
		});
	}
	
	/**
	 * Stays null until the first successful load, and until then row 1 shows its default icon and
	 * an empty label.
	 */
	Enterprise mEnt = null;

	private class MsgItemHolder extends RecyclerView.ViewHolder
	{
		ImageView imageView;
		TextView nameLabel;
		TextView slogonLabel;
		ImageView arrowView;
		
		public MsgItemHolder( View itemView, int viewType )
		{
			super( itemView );
			
			imageView =  (ImageView) itemView.findViewById( R.id.imgview );
			nameLabel = (TextView) itemView.findViewById( R.id.namelabel );
			// Only the row 1 layout has a slogan view; on other rows slogonLabel stays null, so
			// only binding code for position 1 may use it.
			if( viewType == 1 ) {
				slogonLabel = (TextView) itemView.findViewById( R.id.slogonlabel );
			}
		}
	}
	

	private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder>
	implements FlexibleDividerDecoration.PaintProvider
	{
		
		@Override
		public MsgItemHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// View type 1, which is row 1 only, uses the card layout; every other row uses the
			// plain row layout.
			return viewType == 0 ? new MsgItemHolder( LayoutInflater.from( FragmentCompanyHomeMine.this.getActivity() ).inflate( R.layout.fragment_homemine_cell1, 
					parent, false ),viewType) : new MsgItemHolder( LayoutInflater.from( FragmentCompanyHomeMine.this.getActivity() ).inflate(
							R.layout.fragment_homemine_cell2, 
							parent, false ), viewType);
		}
		
		@Override
		public void onBindViewHolder(MsgItemHolder holder,
				final int position) {
			// Both arrays are indexed by position and have six entries to match getItemCount;
			// adding a row means extending both arrays and the click switch below.
			int[] drawableId = new int[] {R.drawable.icon_mine_building,R.drawable.icon_mine_car,R.drawable.icon_mine_list,R.drawable.icon_mine_list,R.drawable.icon_mine_list_finish,R.drawable.icon_mine_company};
			String[] namelabel = new String[] {"个人信息", "",  "未接单", "已接单", "已过期", "关注的物流部"};
			holder.imageView.setImageResource( drawableId[position] );
			holder.nameLabel.setText( namelabel[position] );
			// Replaces the static icon and label once mEnt has loaded; slogonLabel is set only
			// here, where the view type is 1.
			if( position == 1 && mEnt != null )
			{
				Globalhelp.loadImg(holder.imageView, Globalhelp.getAVFileUrl(mEnt.getLogo()));
				holder.nameLabel.setText( Globalhelp.checkNull(mEnt.getName()) );
				holder.slogonLabel.setText( Globalhelp.checkNull(mEnt.getIntroduction()) );
			}
			holder.itemView.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Uses the position captured when the row was bound.
					switch( position )
					{
					case 0:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.DRIVER_MINE_PERSONINFO));				    	
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					case 1:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_MYENT_INFO));		
				    	// Puts the enterprise, or null before it has loaded, under activity_param,
				    	// so the next screen does not read a value left by an earlier tap.
				    	if( mEnt == null )
							BenbenApplication.getInstance().intentParam.put("activity_param", null);
						else
							BenbenApplication.getInstance().intentParam.put("activity_param", mEnt);
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					case 2:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	// Rows 2, 3 and 4 open the same order-status screen and differ only in
				    	// their activity_param extra: "1", "3" and "5".
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
				    	intent.putExtra("activity_param", "1");				    	
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					case 3:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
				    	intent.putExtra("activity_param", "3");				    	
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					case 4:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_ORDER_STATUS));
				    	intent.putExtra("activity_param", "5");				    	
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					case 5:
					{
				    	Intent intent = new Intent(FragmentCompanyHomeMine.this.getActivity(), ActivityCommon.class);
				    	intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_WULIUBU_SEARCH_RESULT));
				    	intent.putExtra("activity_param", "0");				    	
				    	((BenbenBaseActivity)FragmentCompanyHomeMine.this.getActivity()).activityIn(intent);
				    	break;
					}
					
					default:
						break;
					}
				}										
			} );
		}

		@Override
		public int getItemViewType( int position )
		{
			// Only position 1 gets view type 1, which selects the card layout with the slogan
			// view.
			return position != 1 ? 0 : 1;
		}

		@Override
		public int getItemCount() {
			return 6;
		}

		
		@Override
		public Paint dividerPaint(int position, RecyclerView parent) {
             Paint p = new Paint();
             p.setColor( Color.parseColor( "#ece8e9" ) );
             // Rows 1 and 4 get a divider of stroke width 10, and every other row gets width 2,
             // all in the same colour.
             if( position == 1 || position == 4 )
            	 p.setStrokeWidth( 10 );
             else
            	 p.setStrokeWidth( 2 );
             return p;
		}

	}	
}
