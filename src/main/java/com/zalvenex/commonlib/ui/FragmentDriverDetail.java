/*
 * Displays a driver's profile and truck on a detail screen, taking the BBUser from the
 * application's intentParam map under "activity_param". onViewCreated labels and fills the cells.
 * If the intent's boolean array turns on the right button, it first asks benRequestManager whether
 * the driver is already followed and updates the button text. Either way it ends in
 * updateCurrentLocation, which reverse-geocodes the user's stored point with the Baidu GeoCoder
 * and overwrites the location cell. bNeedAdd links the follow check to onClick: the button sends
 * addDriver only while it is still true.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverDetail extends CubeFragment implements View.OnClickListener{
	
	Truck driverTruck;
	Button rightBtn;
	boolean bNeedAdd = true;
	BBUser user;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated by the onCreateView override below, so this returns null.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_driver_detail, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// 初中单元控件关联
		rl_intro = (RelativeLayout) view.findViewById(R.id.intro);
		ll_address = (LinearLayout) view.findViewById(R.id.address);
		ll_contact = (LinearLayout) view.findViewById(R.id.contact);
		ll_name = (LinearLayout) view.findViewById(R.id.name);
		ll_length = (LinearLayout) view.findViewById(R.id.length);
		ll_weight = (LinearLayout) view.findViewById(R.id.weight);
		ll_remark = (LinearLayout) view.findViewById(R.id.remark);
		ll_currentlocation = (LinearLayout) view.findViewById(R.id.currentlocation);
		ll_driverlisence = (LinearLayout) view.findViewById(R.id.driverlisence);
		
		rl_intro.setOnClickListener(this);
		
		// 设置名称
		Globalhelp.updateCellTitle(ll_name, "姓名");
		Globalhelp.updateCellTitle(ll_length, "车长");
		Globalhelp.updateCellTitle(ll_weight, "载重");
		Globalhelp.updateCellTitle(ll_remark, "备注");
		Globalhelp.updateCellTitle(ll_address, "所在地");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_currentlocation, "当前位置");
		Globalhelp.updateCellTitle(ll_driverlisence, "行驶证"); 
		
		// Precondition: the opener must store a BBUser under "activity_param" in intentParam; a
		// missing value fails at getTruck on the next line.
		user = (BBUser) BenbenApplication.getInstance().intentParam.get("activity_param");
		driverTruck = user.getTruck();
		
		// 标题
		TextView tv = (TextView) view.findViewById(R.id.titlename);
		tv.setText(user.getName());
		
		// 设置值
		Globalhelp.updateCellContent(ll_name, user.getName());
		Globalhelp.updateCellContent(ll_contact, user.getMobilePhoneNumber());
		// This place text is shown first and is replaced only if reverse geocoding later succeeds.
		Globalhelp.updateCellContent(ll_currentlocation, user.getCurrentLocationPlace());
		// Without a truck, the truck cells keep only their titles, and clicks on the intro cell
		// are ignored in onClick.
		if (driverTruck != null) {
			Globalhelp.updateCellImage(rl_intro, Globalhelp.getAVFileUrl(driverTruck.getPhoto()));
			Globalhelp.updateCellTitle(rl_intro, driverTruck.getName());
			Globalhelp.updateCellContent(ll_length, String.format("%.1f", driverTruck.getLength()));
			Globalhelp.updateCellContent(ll_weight, String.format("%.1f", driverTruck.getDeadWeight()));
			Globalhelp.updateCellContent(ll_remark, driverTruck.getNote());
			Globalhelp.updateCellContent(ll_driverlisence, Globalhelp.getCertifiedStatus(driverTruck.getCertified()));
		}
		
		// 箭头
		Globalhelp.updateCellArrow(rl_intro, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_length, false);
		Globalhelp.updateCellArrow(ll_weight, false);
		Globalhelp.updateCellArrow(ll_remark, false);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_driverlisence, false);
		Globalhelp.updateCellArrow(ll_currentlocation, false);
		
		rightBtn=(Button) view.findViewById(R.id.rightbtn);
		((Button) view.findViewById(R.id.rightbtn)).setVisibility(View.GONE);
		boolean[] values = getActivity().getIntent().getBooleanArrayExtra("activity_param");
		if (values != null && values.length >0)
		{
			// 展示右按钮
			if (values[0])
			{
				((Button) view.findViewById(R.id.rightbtn)).setVisibility(View.VISIBLE);
				((Button) view.findViewById(R.id.rightbtn)).setOnClickListener(this);
			}
		} 
		
		((Button) view.findViewById(R.id.backbtn)).setOnClickListener(this);
		
		// Button visibility decides whether the follow check runs; a hidden button goes straight
		// to the location lookup.
		if (rightBtn.getVisibility()==View.VISIBLE){
			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.driverIsFollowed(user.getObjectId(), new BenRequestHandler(){
				@Override
				public void onRequestEnd4Array(ArrayList array, Exception ex) {
				}

				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
					ToastInstance.Hide();

					if (ex==null)
					{
						Boolean result =(Boolean)obj;
						
					    // Only a TRUE result clears bNeedAdd, which turns the label to
					    // already-added and stops later clicks from sending addDriver. FALSE
					    // leaves it true.
					    if (result==Boolean.TRUE){
					    	bNeedAdd = false;
					    }
						// Runs only on success; after an error the button keeps the text from the
						// layout.
						updateRightBtn();
					}
					// Called after the follow check finishes, whether or not it succeeded, so the
					// two requests and their loading indicators run one after the other instead of
					// overlapping.
					updateCurrentLocation();
				}
			});
		}else{
			updateCurrentLocation();
		}
		
	}

	// 初中单元控件
	RelativeLayout rl_intro;
	LinearLayout ll_address, ll_contact, ll_name, ll_length, ll_weight, ll_remark;
	LinearLayout ll_currentlocation, ll_driverlisence; 
	
	void updateRightBtn(){
		if (bNeedAdd){
			rightBtn.setText("拉入车队");
		}else{
			rightBtn.setText("已拉入车队");
		}
	}
	
	
	/**
	 * A new instance is created on each updateCurrentLocation call and destroyed either in its
	 * callback or when the request fails to start.
	 */
	GeoCoder mGeoCoder;
	
	void updateCurrentLocation(){
		AVGeoPoint pt = user.getCurrentLocation();
		// No stored coordinates means no lookup and no loading indicator, and the cell keeps the
		// place text.
		if (pt == null) {
			return;
		}
		mGeoCoder=GeoCoder.newInstance();
		ReverseGeoCodeOption opt = new ReverseGeoCodeOption();
		opt.location(new LatLng(pt.getLatitude(), pt.getLongitude()));
		
		ToastInstance.ShowLoading1();
		// The listener is attached before reverseGeoCode is called so that the result is delivered
		// to it.
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				// Only an error-free result replaces the cell text. The geocoder is destroyed and
				// the loading indicator hidden in every case.
				if(reverseGeoCodeResult!=null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR){
					Globalhelp.updateCellContent(ll_currentlocation, reverseGeoCodeResult.getAddress());
				}
				mGeoCoder.destroy();
				ToastInstance.Hide();
			}
		});
		// A false return means no request was issued, so the loading indicator and the geocoder
		// are released here rather than in the callback.
		if (!mGeoCoder.reverseGeoCode(opt)){
			ToastInstance.Hide();
			mGeoCoder.destroy();
		}
	}
	
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		
		// The back button is handed to the host activity, which must be a BenbenBaseActivity.
		if (resid == R.id.backbtn)
		{
			((BenbenBaseActivity)this.getActivity()).onClick(v);
		}
		
		if (resid == R.id.rightbtn)
		{
			// Once the driver is known to be in the fleet, clicks do nothing.
			if (bNeedAdd){
				ToastInstance.ShowLoading1();
				// The first id is the bind id that getBindId returns for the current user's
				// objectId, and the second is the shown driver's objectId.
				BenbenApplication.getInstance().benRequestManager.addDriver(
						BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()), user.getObjectId(),
						true, new BenRequestHandler() {
					
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						// The loading indicator is always hidden, but if the fragment has left its
						// activity while the request ran, the toast and the exit are skipped.
						if (getActivity() == null) return;

						if (ex == null) {
							// On success the host's activityOut(null) is called to leave this
							// screen.
							ToastInstance.ShowText("拉入车队成功");
							
							((BenbenBaseActivity)getActivity()).activityOut(null);  
						} else {
							ToastInstance.ShowText("拉入车队失败");
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList array, Exception ex) {
					}
				});
			}
		}
		
		// Tapping the intro cell passes the truck photo to largeImg.
		if (resid==R.id.intro && driverTruck != null){
			Globalhelp.largeImg(getActivity(), driverTruck.getPhoto());
		}
	}

}
