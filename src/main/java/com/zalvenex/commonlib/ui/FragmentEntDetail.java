/*
 * Displays an enterprise's logo, name, introduction, address, phone and rank, taking the
 * Enterprise from the application's intentParam map under "activity_param". The intent's boolean
 * extra decides whether the right button is shown. Clicking it calls addContractedEnterprise, but
 * only in the AppLC client type, and on success leaves the screen through the host activity.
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

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentEntDetail extends CubeFragment implements View.OnClickListener{
	Enterprise enterprise;
	Button followBtn;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view comes from the onCreateView override below, so this returns null.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 载入model
		return inflater.inflate(R.layout.fragment_wuliubu_detail, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 标题
		TextView tv = (TextView) view.findViewById(R.id.titlename);
		tv.setText("企业详情");
		
		// 初中单元控件关联
		rl_intro = (RelativeLayout) view.findViewById(R.id.intro);
		ll_address = (LinearLayout) view.findViewById(R.id.address);
		ll_contact = (LinearLayout) view.findViewById(R.id.contact);
		ll_detail = (LinearLayout) view.findViewById(R.id.detail);
		ll_rank = (LinearLayout) view.findViewById(R.id.rank);
		
		// 设置名称
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_contact, "电话");
		Globalhelp.updateCellTitle(ll_detail, "详细");
		Globalhelp.updateCellTitle(ll_rank, "信用等级");
		
		// Precondition: an Enterprise must be stored under "activity_param" in intentParam before
		// this screen opens.
		enterprise = (Enterprise) BenbenApplication.getInstance().intentParam.get("activity_param");
		
		// 设置值
		Globalhelp.updateCellImage(rl_intro, Globalhelp.getAVFileUrl(enterprise.getLogo()));
		Globalhelp.updateCellTitle(rl_intro, enterprise.getName());
		// The introduction appears both in the intro cell and in the detail cell below.
		Globalhelp.updateCellContent(rl_intro, enterprise.getIntroduction());
		Globalhelp.updateCellContent(ll_address, enterprise.getAddress());
		Globalhelp.updateCellContent(ll_contact, enterprise.getPhone());
		Globalhelp.updateCellContent(ll_detail, enterprise.getIntroduction());
		// The rank cell is filled by updateCellRank and, unlike the other cells, gets no
		// updateCellArrow call.
		Globalhelp.updateCellRank(ll_rank, enterprise.getRank());
		
		// 箭头
		Globalhelp.updateCellArrow(rl_intro, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_detail, false);
	
		boolean[] values = getActivity().getIntent().getBooleanArrayExtra("activity_param");
		// When the extra is missing or empty, the right button keeps the visibility set in the
		// layout, and no click listener is attached.
		if (values != null && values.length >0)
		{
			// 展示右按钮
			if (values[0])
			{
				((Button) view.findViewById(R.id.rightbtn)).setVisibility(View.VISIBLE);
				((Button) view.findViewById(R.id.rightbtn)).setOnClickListener(this);
			}
			else
			{
				((Button) view.findViewById(R.id.rightbtn)).setVisibility(View.GONE);
			}
		} 
		
		// The follow button in this layout is hidden in all cases.
		view.findViewById(R.id.followbtn).setVisibility(View.GONE);
		((Button) view.findViewById(R.id.backbtn)).setOnClickListener(this);
	}

	// 初中单元控件
	RelativeLayout rl_intro;
	LinearLayout ll_address, ll_contact, ll_detail, ll_rank;

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		
		if (resid == R.id.backbtn)
		{
			((BenbenBaseActivity)this.getActivity()).onClick(v);
		}
		
		// Both conditions must hold, so in other client types the right button does nothing.
		// Nothing records success, so each click sends a new request.
		if (resid == R.id.rightbtn && PubHelper.getClientType()==BenbenApplication.clientType.AppLC)
		{

			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.addContractedEnterprise(enterprise.getObjectId(),
					true, new BenRequestHandler() {
				
				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
					ToastInstance.Hide();

					if (ex == null) {
						// On success the host's activityOut(null) is called to leave the screen.
						// On failure the user stays here and can try again.
						ToastInstance.ShowText("添加成功");
						
						((BenbenBaseActivity)getActivity()).activityOut(null);  
					} else {
						ToastInstance.ShowText("添加失败");
					}
				}

				@Override
				public void onRequestEnd4Array(ArrayList array, Exception ex) {
				}
			});
		}
	}
}
