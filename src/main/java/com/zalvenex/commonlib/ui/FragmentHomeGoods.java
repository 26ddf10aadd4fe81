/*
 * Shows a paged, filterable list of goods deliveries and keeps it in step with a
 * DeliverySearchInfo query held in searchInfo. Every filter control (title menu, origin,
 * destination, goods type, keyword, history entry) writes into searchInfo and then calls
 * beginRefresh, which resets to page 0 and calls loadData. loadData fetches one page; the callback
 * either replaces dataSource (page 0) or appends to it, then advances the page index. The adapter
 * adds a footer row while more pages may exist, and asking for that row's view type triggers
 * loadMoreData, so scrolling to the end fetches the next page.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.commonui.HistorySearchView;
import com.zalvenex.commonlib.commonui.HistorySearchViewListener;
import com.zalvenex.commonlib.commonui.SelectAddressView;
import com.zalvenex.commonlib.commonui.SelectAddressViewListener;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.HistorySearchMgr;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeGoods extends RefreshFragment implements View.OnClickListener {
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	LinearLayout mFilterTitle = null;
	ImageView arrowView = null;
	/**
	 * Single shared query; its page index doubles as the next page to fetch and as the staleness
	 * check in loadData.
	 */
	DeliverySearchInfo searchInfo = new DeliverySearchInfo();
	ArrayList<Delivery> dataSource = new ArrayList<Delivery>();
	// 正在加载某一页；最后一页已加载（不再显示加载更多）
	boolean loading = false;
	boolean noMore = false;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	/**
	 * Supplies the fragment's view directly from the inflated layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, null);
	}
	
	SelectAddressView selectView;
	HistorySearchView searchView;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		selectView = new SelectAddressView();
		selectView.initUI(view.findViewById(R.id.addressselect), getActivity());
		// Address picker and history panel start hidden; the sendfrom, sendto and leftbtn clicks
		// reveal them.
		selectView.parentView.setVisibility(View.GONE);
		searchView = new HistorySearchView(getActivity(), view.findViewById(R.id.historysearch));
		view.findViewById(R.id.historysearch).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.leftbtn).setOnClickListener(this);
		view.findViewById(R.id.rightbtn).setOnClickListener(this);
		view.findViewById(R.id.titlename).setOnClickListener(this);
		tvTitleName = (TextView)view.findViewById(R.id.titlename);
		
		view.findViewById(R.id.rightbtn).setVisibility(View.GONE);
		view.findViewById(R.id.filter_sendfrom).setOnClickListener(this);
		view.findViewById(R.id.filter_sendto).setOnClickListener(this);
		view.findViewById(R.id.filter_type).setOnClickListener(this);
		view.findViewById(R.id.filter_keyword).setOnClickListener(this);
		
		mFilterTitle = (LinearLayout)view.findViewById(R.id.filtertitle);
		mFilterTitle.setVisibility(View.INVISIBLE);
		
		arrowView = (ImageView)view.findViewById(R.id.imagearrow);
		
		mFilterTitle.findViewById(R.id.goods_all).setOnClickListener(this);
		mFilterTitle.findViewById(R.id.goods_public).setOnClickListener(this);
		// Only the driver client can pick the "mine" filter (filter 2); for other clients that
		// option is removed from the menu.
		if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
			mFilterTitle.findViewById(R.id.goods_mine).setOnClickListener(this);
		} else {
			mFilterTitle.findViewById(R.id.goods_mine).setVisibility(View.GONE);
		}
		tvSendfrom = (TextView)view.findViewById(R.id.filter_sendfrom_text);
		tvSendto = (TextView)view.findViewById(R.id.filter_sendto_text);
		tvType = (TextView)view.findViewById(R.id.filter_type_text);
		tvKeywork = (TextView)view.findViewById(R.id.filter_keyword);
		
		mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter is also the divider paint provider, so every divider uses the paint from
        // MsgAdapter.dividerPaint.
        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .paintProvider(mAdapter)
                        .showLastDivider()
                        .build());
        searchInfo.setPageIndex(0);
        // Page size 20 is also the footer threshold in getItemCount: the footer only appears once
        // at least 20 rows are loaded.
        searchInfo.setPageSize(20);
        
		initRefreshView();
		beginRefresh();
	}
	
	@Override
	protected void beginRefresh() {
		searchInfo.setPageIndex(0);
		loadData();
	}
	
	void loadData() {
		ToastInstance.ShowLoading1();
		// Page captured at request time; the callback compares it with the current index to detect
		// a query that changed meanwhile.
		final int page = searchInfo.getPageIndex();
		loading = true;
		BenbenApplication.getInstance().benRequestManager.getDeliveryList(searchInfo, new BenRequestHandler() {

			@Override
			public void onRequestEnd4Object(Object data, Exception error) {
				// Only array replies carry data here; this path just hides the loading indicator.
				ToastInstance.Hide();
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onRequestEnd4Array(ArrayList arrayList, Exception error) {
				ToastInstance.Hide();
				// 筛选或刷新之后才到的旧页，丢弃
				if(page != searchInfo.getPageIndex()) {
					return;
				}
				// On error loading is cleared but the page index stays, so the next footer bind
				// retries the same page.
				loading = false;
				if(error == null) {
					// A short page ends paging: with size 20, a reply of 7 sets noMore, and
					// getItemCount then drops the footer.
					noMore = arrayList.size() < searchInfo.getPageSize();
					if(searchInfo.getPageIndex() == 0) {
						// Page 0 replaces the list with the returned list itself; later pages
						// append, e.g. 20 rows plus 7 gives 27.
						dataSource = arrayList;
					} else {
						for(Object dr : arrayList) {
							dataSource.add((Delivery) dr);
						}
					}
					
					mAdapter.notifyDataSetChanged();
					// Advancing only when rows arrived means an empty reply leaves the index
					// unchanged.
					if(arrayList.size() > 0) {
						searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
					}
				}
			}
		});
	}
	
	void loadMoreData() {
		// Guards against the repeated getItemViewType calls for the footer firing duplicate
		// requests while one page is pending.
		if(loading) {
			return;
		}
		loadData();
	}
	
	@SuppressWarnings("deprecation")
	void expandTitleFilter() {
		// Expand and collapse always change the panel and the arrow image together, so the arrow
		// reflects the panel state.
		mFilterTitle.setVisibility(View.VISIBLE);
		arrowView.setImageResource(R.drawable.arrow_up);
	}
	
	@SuppressWarnings("deprecation")
	void collapseTitleFilter() {
		mFilterTitle.setVisibility(View.INVISIBLE);
		arrowView.setImageResource(R.drawable.arrow_down);
	}

	TextView tvTitleName;
	TextView tvType;
	TextView tvSendfrom;
	TextView tvSendto;
	TextView tvKeywork;
	@Override
	public void onClick(View v) {
		// Separate if blocks rather than else-if; each id matches at most one block.
		int resid = v.getId();
		if(resid == R.id.rightbtn) {
			Intent intent = new Intent(getActivity(), ActivityGoodsBook.class);
			((BenbenBaseActivity)getActivity()).activityIn(intent);
		}
		
		if(resid == R.id.titlename) {
			// The panel is hidden with INVISIBLE, not GONE, so this check toggles between exactly
			// the two states set by expand and collapse.
			if(mFilterTitle.getVisibility() == View.INVISIBLE) {
				expandTitleFilter();
			} else {
				collapseTitleFilter();
			}
		}
		if(resid == R.id.goods_all) {
			// Filter values: 0 all, 1 the second option, 2 the driver-only "mine" option; each
			// choice collapses the menu and reloads from page 0.
			searchInfo.setFilter(0);
			collapseTitleFilter();
			tvTitleName.setText("全部货源");
			beginRefresh();
		}
		if(resid == R.id.goods_public) {
			searchInfo.setFilter(1);
			collapseTitleFilter();
			tvTitleName.setText("独家货源");
			beginRefresh();
		}
		if(resid == R.id.goods_mine) {
			searchInfo.setFilter(2);
			collapseTitleFilter();
			tvTitleName.setText("我的货源");
			beginRefresh();
		}
		
		if(resid == R.id.filter_type) {
			new AlertDialog.Builder(getActivity()).setTitle("货物类型")//设置对话框标题
             .setItems(R.array.goods_type, new DialogInterface.OnClickListener() {//添加列表
                 public void onClick(DialogInterface dialog, int which) {
                	 String[] goods_type = getResources().getStringArray(R.array.goods_type);
                	 tvType.setText(goods_type[which]);
                	 
                	 // First list entry (which 0) maps to delivery type 1, every other entry to
                	 // type 2, matching the two type values the cells label.
                	 searchInfo.setDeliveryType(which == 0 ? 1 : 2);
                     dialog.dismiss();
                     beginRefresh();
                 }
             }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             }).show();
		}
		
		if(resid == R.id.filter_keyword) {
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			// Array layout shared with onActivityResult: index 0 is the mode tag, 1 the prompt, 2
			// the current keyword (may be null).
			String[] array1 = new String[] {
					"content_input_normal",
					"关键词",
					searchInfo.getKeyword()
			};
			intent.putExtra("content_input", array1);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if(resid == R.id.filter_sendfrom) {
			selectView.showAddress(new SelectAddressViewListener() {
				public void onSelect(SelectAddressView addressView) {
					tvSendfrom.setText(addressView.mCurrentCityName);
					// Province names are stored with that character removed, while the city is
					// stored as picked.
					searchInfo.setFromProvince(addressView.mCurrentProviceName.replace("省", ""));
					searchInfo.setFromCity(addressView.mCurrentCityName);
					beginRefresh();
				}
			});
		}
		if(resid == R.id.filter_sendto) {
			selectView.showAddress(new SelectAddressViewListener() {
				public void onSelect(SelectAddressView addressView) {
					tvSendto.setText(addressView.mCurrentCityName);
					searchInfo.setToProvince(addressView.mCurrentProviceName.replace("省", ""));
					searchInfo.setToCity(addressView.mCurrentCityName);
					
					// A route goes into history only when an origin has already been chosen before
					// the destination.
					if(searchInfo.getFromProvince() != null && searchInfo.getFromCity() != null) {
						HistorySearchMgr.storeHistoryInfo(getActivity(), searchInfo);
					}
					
					beginRefresh();
				}
			});
		}
		if(resid == R.id.leftbtn) {
			// The history panel toggles: a second press while visible hides it without
			// reselecting.
			ArrayList<String[]> ary = HistorySearchMgr.getHistoryInfo(getActivity());
			if(ary.size() == 0) {
				ToastInstance.ShowText("没有记录");
			} else {
				if(searchView.parentView.getVisibility() == View.VISIBLE) {
					searchView.parentView.setVisibility(View.INVISIBLE);
				} else {
					searchView.showHistory(ary, new HistorySearchViewListener() {
		
						@Override
						public void onHistorySearchSelect(String[] selectSearch) {
							// History entries are read as four strings: from province, from city,
							// to province, to city.
							searchInfo.setFromProvince(selectSearch[0]);
							searchInfo.setFromCity(selectSearch[1]);
							searchInfo.setToProvince(selectSearch[2]);
							searchInfo.setToCity(selectSearch[3]);
							
							tvSendfrom.setText(selectSearch[1]);
							tvSendto.setText(selectSearch[3]);
							searchView.parentView.setVisibility(View.INVISIBLE);
							beginRefresh();
						}
						
					});
					searchView.parentView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) {        
	       if(resultCode == Activity.RESULT_OK && data != null && (data.getStringArrayExtra("content_input") != null)) {
	    	   String[] str = data.getStringArrayExtra("content_input");
	    	   // Only results tagged with the same mode tag sent from the keyword click are
	    	   // applied.
	    	   if(str[0].equalsIgnoreCase("content_input_normal")) {
	    		   // An empty keyword clears the filter (null) and restores the placeholder label
	    		   // instead of searching for "".
	    		   if(str[2].length() == 0) {
	    			   searchInfo.setKeyword(null);
		    		   tvKeywork.setText("关键词");
	    		   } else {
	    			   searchInfo.setKeyword(str[2]);
	    			   tvKeywork.setText(str[2]);
	    		   }
	    		   beginRefresh();
	    	   }
	       }
	}
	
	private class MsgItemHolder extends RecyclerView.ViewHolder {
		/**
		 * Field ids depend on client type and must match the cell layout chosen in
		 * onCreateViewHolder for the same client type.
		 */
		public MsgItemHolder(View itemView) {
			super(itemView);
			view = itemView;
			
			if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
				nameLabel = (TextView) itemView.findViewById(R.id.goods_name);
				title1 = (TextView) itemView.findViewById(R.id.title1);
				title2 = (TextView) itemView.findViewById(R.id.title2);
				title3 = (TextView) itemView.findViewById(R.id.title3);
			} else {
				nameLabel = (TextView) itemView.findViewById(R.id.address);
				title1 = (TextView) itemView.findViewById(R.id.time);
				title2 = (TextView) itemView.findViewById(R.id.goods);
				title3 = (TextView) itemView.findViewById(R.id.status);
			}
		}
		
		View view;
		TextView nameLabel;
		TextView title1;
		TextView title2;
		TextView title3;
	}

	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {

		public Paint dividerPaint(int position, RecyclerView parent) {
			// A new paint per call: colour #ece8e9, stroke width 10 px, used for every position.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(10.0F);
			return paint;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// view types from 65505 up are the load-more footer
			if (viewType >= Globalconfig.LoadMore) {
				// Footer rows get a LoadMoreViewHolder; onBindViewHolder skips them because they
				// are not MsgItemHolder.
				return new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false));
			}
			
			if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
				return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goods_cell, parent, false));
			} else {
				return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_cell, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
			if (h instanceof MsgItemHolder) {
				MsgItemHolder holder = (MsgItemHolder) h;
				// Position is below getCount here, since higher positions report the footer view
				// type.
				Delivery delivery = dataSource.get(position);
				holder.nameLabel.setText(Globalhelp.checkNull(delivery.getSendFrom().getProvince()) + " " +Globalhelp.checkNull(delivery.getSendFrom().getCity()) + "--" + 
				Globalhelp.checkNull(delivery.getSendTo().getProvince()) + " " + Globalhelp.checkNull(delivery.getSendTo().getCity()));
				holder.title1.setText("发货日期：" + Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
				// Only types 1 and 2 set title2; any other type leaves the text already in the
				// view.
				if(delivery.getType() == 1) {
					holder.title2.setText("普通" + String.format("%.1f", delivery.getWeight()) + "T");
				} else if(delivery.getType() == 2) {
					holder.title2.setText("重货" + String.format("%.1f", delivery.getWeight()) + "T");
				}
					
				holder.title3.setText("接受配货");
				

				holder.view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
							Intent intent = new Intent(getActivity(), ActivityDriverGoodsDetail.class);
							// The delivery travels to the next screen through the shared
							// intentParam map under "activity_param", not as an intent extra; the
							// driver client opens the driver detail screen, others a common screen
							// keyed by driver_follow_type.
							BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
							((BenbenBaseActivity) getActivity()).activityIn(intent);
						} else {
							Intent intent = new Intent(getActivity(), ActivityCommon.class);
							intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DELIVERY_DETAIL));
							BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
							((BenbenBaseActivity) getActivity()).activityIn(intent);
						}
					}
					
				});
				
				// Background is set on every bind, with white as the fallback for any colour code
				// other than 1 or 2.
				switch(delivery.getbColor()) {
				case 1:
					holder.view.setBackgroundResource(R.color.delivery_cell_color1);
					break;
				case 2:
					holder.view.setBackgroundResource(R.color.delivery_cell_color2);
					break;
				default:
					holder.view.setBackgroundResource(R.color.white);
					break;
				}
			}
		}

		/**
		 * Number of real data rows, excluding the footer.
		 */
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public int getItemCount() {
			int ret = this.getCount();
			
			// Example: 20 rows loaded and noMore false gives 21 items, the last being the footer;
			// with 27 rows after a short page noMore is true and the count stays 27.
			if (ret >= searchInfo.getPageSize() && !noMore) {
				ret++;
			}
			
			return ret;
		}

		@Override
		public int getItemViewType(int position) {
			// Asking for the footer's view type starts the next page load, so this call has a side
			// effect; loadMoreData ignores it while a request is pending.
			if (position >= this.getCount()) {
				loadMoreData();
				return Globalconfig.LoadMore;
			}
			return super.getItemViewType(position);
		}

	}
}
