/*
 * Shows a paged, filterable list of drivers from which the user ticks several and hands them back
 * to the calling activity. onViewCreated sets a fixed page size and a search mode taken from the
 * launching intent. beginRefresh then resets the page index, and loadData asks benRequestManager
 * for one page, which either replaces or extends mDriverArray. The filter dialogs change
 * searchInfo and restart from page 0, while the adapter adds a footer row whose type lookup
 * triggers loadMoreData. searchInfo, the loading and noMore flags and both lists are shared by the
 * request callback, the dialogs and the adapter, and mSelectArray is passed back when the right
 * button is pressed.
 */
package com.zalvenex.commonlib.ui;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeDriverChoose extends RefreshFragment implements
		View.OnClickListener {
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * Query sent with every page request; filters and the page index are changed in place, so its
	 * page index also names the next page to fetch.
	 */
	DriverSearchInfo searchInfo = new DriverSearchInfo();
	TextView tvChechang;
	TextView tvChexing;
	TextView tvPianhao;
	TextView tvTitlename;
	LinearLayout mFilterTitle = null;
	ImageView arrowView = null;
	/**
	 * Rows currently shown; a page 0 result replaces it and later pages are appended to it.
	 */
	ArrayList<BBUser> mDriverArray = new ArrayList<>();
	/**
	 * Drivers ticked by the user; refreshes and filter changes reset only mDriverArray, so ticks
	 * survive them, and this list is what the right button returns.
	 */
	ArrayList<BBUser> mSelectArray = new ArrayList<>();
	// 正在加载某一页；最后一页已加载（不再显示加载更多）
	boolean loading = false;
	boolean noMore = false;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
		return inflater
				.inflate(R.layout.fragment_homedriver_add, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.rightbtn).setOnClickListener(this);

		// 筛选
		view.findViewById(R.id.filter_chechang).setOnClickListener(this);
		view.findViewById(R.id.filter_chexing).setOnClickListener(this);
		view.findViewById(R.id.filter_pianhao).setOnClickListener(this);
		tvChechang = (TextView) view.findViewById(R.id.filter_chechang_text);
		tvPianhao = (TextView) view.findViewById(R.id.filter_pianhao_text);
		tvChexing = (TextView) view.findViewById(R.id.filter_chexing_text);
		tvTitlename = (TextView) view.findViewById(R.id.titlename);
		view.findViewById(R.id.filter_chechang).setOnClickListener(this);
		view.findViewById(R.id.filter_pianhao).setOnClickListener(this);
		view.findViewById(R.id.filter_chexing).setOnClickListener(this);

		mListView = (RecyclerView) view.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));

		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				getActivity()).paintProvider(mAdapter).showLastDivider()
				.build());

		// 车辆查找固定参数
		searchInfo.setPageSize(20);
		searchInfo.setPageIndex(0);
	// activity_param selects the search mode: 0 filters by the current user's bind id, 1 by the
	// current user's location, and 2 clears both and sets driver status 1. Any other value leaves
	// those fields unchanged.
	String type=	getActivity().getIntent().getStringExtra("activity_param");
	int tag=Globalhelp.String2Int(type);
		switch (tag) {
		case 0:
			searchInfo.setCurLocation(null);
			searchInfo
					.setBindId(BenbenApplication
							.getInstance()
							.benRequestManager
							.getBindId(
									BBUser.getCurrentUser()
											.getObjectId()));
			break;
		case 1:
			searchInfo.setCurLocation(((BBUser) BBUser.getCurrentUser())
					.getCurrentLocation());
			searchInfo.setBindId(null);
			break;
		case 2:
			searchInfo.setCurLocation(null);
			searchInfo.setBindId(null);
			searchInfo.setDriverStatus(1);
			break;
		}

		// 下拉刷新组件
		initRefreshView();

		// 加载数据
		beginRefresh();
	}

	@Override
	protected void beginRefresh() {
		// 刷新
		searchInfo.setPageIndex(0);
		// Resetting to 0 before loading makes the callback replace the list rather than append to
		// it, and makes any older page still in flight be discarded.
		loadData();
	}

	void loadData() {
		// 加载时的提示
		ToastInstance.ShowLoading1();
		// Captured so the callback can tell whether the search was reset while this request was
		// pending.
		final int page = searchInfo.getPageIndex();
		// Cleared only by a response whose page still matches, so a discarded stale response
		// leaves the flag to the newer request.
		loading = true;

		// 服务器上拉取数据
		BenbenApplication.getInstance().benRequestManager
				.getCarDriverList(searchInfo, new BenRequestHandler() {

					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						// Only hides the loading indicator; list results arrive through
						// onRequestEnd4Array.
						ToastInstance.Hide();
					}

					@Override
					public void onRequestEnd4Array(ArrayList objects,
							Exception e) {
						ToastInstance.Hide();
						// 筛选或刷新之后才到的旧页，丢弃
						if (page != searchInfo.getPageIndex()) {
							return;
						}
						loading = false;
						if (e == null) {
							// Example: a page size of 20 and 7 results gives noMore true, so
							// getItemCount adds no footer.
							noMore = objects.size() < searchInfo.getPageSize();
							if (searchInfo.getPageIndex() == 0) {
								// The returned list itself becomes the backing list, and later
								// pages are appended to it.
								mDriverArray = objects;

							} else {
								for (Object dr : objects) {
									mDriverArray.add((BBUser) dr);
								}
							}
							if (objects.size() > 0) {
								mAdapter.notifyDataSetChanged();
								// Advances only when rows came back: after page 0 returns 20 rows,
								// the next loadData asks for page 1. An empty page keeps the
								// index.
								searchInfo.setPageIndex(searchInfo
										.getPageIndex() + 1);

							} else {
								// 筛选结果为空时也要清空列表，没有更多时去掉加载更多
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// On failure the page index is unchanged, so the next load asks for
							// the same page again.
							ToastInstance.ShowText("加载失败");
						}
					}

				});
	}

	void loadMoreData() {
		// 加载更多数据
		if (loading) {
			// Stops the footer, whose type lookup can run many times during layout, from sending
			// overlapping requests for the same page.
			return;
		}
		loadData();
	}

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity) getActivity()).onClick(v);
		} else {
			if (resid == R.id.rightbtn) {
				// Reuses the activity's own launching intent and adds the original activity_param
				// under driver_choose. The selected drivers travel through the application's
				// intentParam map, not through the intent.
				Intent intent = getActivity().getIntent();
				intent.putExtra("driver_choose", getActivity().getIntent()
						.getStringExtra("activity_param"));
				BenbenApplication.getInstance().intentParam
						.put("activity_param", mSelectArray);
				((BenbenBaseActivity) getActivity()).activityOut(intent);
			}

			if (resid == R.id.filter_chechang) {
				new AlertDialog.Builder(getActivity())
						.setTitle("货物类型")
						.setItems(R.array.driver_chechang,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The 'which' argument contains the
										// index position of the selected item
										String[] chechang = getResources()
												.getStringArray(
														R.array.driver_chechang);
										// Index 0 is the clear choice: the label goes back to its
										// default and width 0 is sent.
										if (which == 0) {
											tvChechang.setText("车长");
											searchInfo.setCarWidth(0);
										} else {
											tvChechang.setText(chechang[which]);
											// Read by the same index as the string array; for
											// example, picking item 2 shows that item's text and
											// sends 13.
											double[] carwidth = { 0, 9.6, 13,
													16, 17.5 };
											searchInfo.setCarWidth(carwidth[which]);
										}

										dialog.dismiss();
										// Each filter change restarts from page 0, so the filtered
										// results replace the list.
										beginRefresh();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

			}
			// 拉货偏好
			if (resid == R.id.filter_pianhao) {
				new AlertDialog.Builder(getActivity())
						.setTitle("拉货偏好")
						.setItems(R.array.driver_type,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The 'which' argument contains the
										// index position of the selected item
										String[] pianhao = getResources()
												.getStringArray(
														R.array.driver_type);
										if (which == 0) {
											tvPianhao.setText("拉货偏好");
											searchInfo.setCarDeadWeight(0);
										} else {
											tvPianhao.setText(pianhao[which]);
											// The chosen index itself is sent as the dead-weight
											// value; for example, item 3 sends 3.
											searchInfo.setCarDeadWeight(which);
										}

										dialog.dismiss();
										beginRefresh();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}

			// 车型
			if (resid == R.id.filter_chexing) {
				new AlertDialog.Builder(getActivity())
						.setTitle("车型")
						.setItems(R.array.driver_chexing,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The 'which' argument contains the
										// index position of the selected item
										String[] chexing = getResources()
												.getStringArray(
														R.array.driver_chexing);
										if (which == 0) {
											tvChexing.setText("车型");
											// Clearing sends null; otherwise the chosen text
											// itself becomes the remark.
											searchInfo.setCarRemark(null);
										} else {
											tvChexing.setText(chexing[which]);
											searchInfo
													.setCarRemark(chexing[which]);
										}

										dialog.dismiss();
										beginRefresh();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * Holds one driver row. The choose button's tag "1" means unticked and "2" means ticked, and
	 * onBindViewHolder overwrites the initial "1" from mSelectArray.
	 */
	private class MsgItemHolder extends RecyclerView.ViewHolder {
		ImageButton chooseBtn;
		ImageView imageView;
		TextView title1;
		TextView title2;
		TextView title3;
		Button callBtn;

		public MsgItemHolder(View itemView) {
			super(itemView);

			chooseBtn = (ImageButton) itemView.findViewById(R.id.choosebtn);
			imageView = (ImageView) itemView.findViewById(R.id.imgview);
			title1 = (TextView) itemView.findViewById(R.id.namelabel);
			title2 = (TextView) itemView.findViewById(R.id.contentlabel);
			title3 = (TextView) itemView
					.findViewById(R.id.cellphonelabel);
			callBtn = (Button) itemView.findViewById(R.id.callbtn);
			chooseBtn.setTag("1");
		}
	}

	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
			FlexibleDividerDecoration.PaintProvider {

		@Override
		public Paint dividerPaint(int position, RecyclerView parent) {
			// Builds a new paint for each divider, with the same colour and a 2-pixel stroke at
			// every position.
			Paint mPaint = new Paint();
			mPaint.setColor(Color.parseColor("#ece8e9"));
			mPaint.setStrokeWidth(2);
			return mPaint;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// 65505 marks the load-more footer
			if (viewType >= Globalconfig.LoadMore) {
				return new LoadMoreViewHolder(
						LayoutInflater.from(getActivity()).inflate(
								R.layout.loadmore_footer, parent, false));
			}

			return new MsgItemHolder(LayoutInflater.from(getActivity())
					.inflate(R.layout.fragment_driver_choose_cell, parent,
							false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
				int position) {
			if (baseHolder instanceof MsgItemHolder) {
				final BBUser user = mDriverArray.get(position);

				MsgItemHolder holder = (MsgItemHolder) baseHolder;

				// Reset before the image load so a recycled row does not keep the previous
				// driver's photo; title2 is cleared for the same reason when the driver has no
				// truck.
				holder.imageView.setImageResource(R.drawable.img_pic_default);

				holder.title2.setText("");
				if (user.getTruck() != null) {
					// imageview
					Globalhelp.loadImg(holder.imageView, Globalhelp
							.getAVFileUrl(user.getTruck().getPhoto()));

					holder.title2.setText(Globalhelp.getDisplayCarNo(Globalhelp
							.checkNull(user.getTruck().getName()))
							+ Globalhelp.getCarDesc(user.getTruck()));
				}

				// label 1
				holder.title1.setText(Globalhelp.checkNull(user.getName()));

				// label 3
				holder.title3.setText(Globalhelp.checkNull(user
						.getMobilePhoneNumber()));
				
				// label 选择 节点：按该司机是否已选中显示
				boolean chosen = mSelectArray.contains(user);
				// Recomputed on every bind because holders are recycled; without it a row would
				// keep the tick state of the driver it showed last.
				holder.chooseBtn.setTag(chosen ? "2" : "1");
				holder.chooseBtn.setImageResource(chosen ? R.drawable.choose_b : R.drawable.choose_a);
				holder.chooseBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles by tag rather than by list membership, so the tag must agree
						// with mSelectArray, which the bind step ensures.
						if (v.getTag().equals("1")) {
							mSelectArray.add(user);
							ImageButton imb = (ImageButton) v;
							imb.setImageResource(R.drawable.choose_b);
							v.setTag("2");
						} else {
							// ArrayList.remove, like contains above, compares with equals, so
							// which entry is unticked depends on BBUser equality.
							mSelectArray.remove(user);
							ImageButton imb = (ImageButton) v;
							imb.setImageResource(R.drawable.choose_a);
							v.setTag("1");
						}

					}
				});

				// label 拨号 节点
				holder.callBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 打电话
						Globalhelp.callActivity(getActivity(),
								user.getMobilePhoneNumber());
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
			// Adds a footer only when at least one full page is shown and more may follow: 20 rows
			// with page size 20 gives 21 items, while 15 rows gives 15 and no footer.
			if (ret >= searchInfo.getPageSize() && !noMore) {
				ret += 1;
			}

			return ret;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType;
			if (position >= getCount()) {
				// Asking for the footer position's type starts the next page load; loadMoreData
				// ignores the call while a load is running.
				loadMoreData();

				viewType = Globalconfig.LoadMore;
			} else {
				// Driver rows get the adapter's default type 0, which onCreateViewHolder builds as
				// a driver row as long as it is below Globalconfig.LoadMore.
				viewType = super.getItemViewType(position);
			}
			return viewType;
		}
	}
}
