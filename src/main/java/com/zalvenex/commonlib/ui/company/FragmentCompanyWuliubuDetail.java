/*
 * Shows a detail page for a logistics center that is handed over through the application's shared
 * intentParam map under the key "activity_param". It fills labelled cells with the center's admin
 * name, address, phone, introduction, rank and logo. It then asks the server whether the center is
 * followed and stores the answer in the follow button's tag: "1" means not followed and "2" means
 * followed. Clicks go back through the host activity, open a posting screen with the same center,
 * or toggle the follow state.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentCompanyWuliubuDetail extends CubeFragment implements View.OnClickListener{

	LinearLayout ll_admin;
	LinearLayout ll_phone;
	LinearLayout ll_address;
	LinearLayout ll_detail;
	LinearLayout ll_rank;
	ImageView iv_logo;
	Button followBtn;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns nothing here, because the layout is built in onCreateView instead.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout attributes are not resolved against
		// the container.
		return inflater.inflate(R.layout.fragment_company_wuliubu_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.rightbtn).setOnClickListener(this);
		view.findViewById(R.id.followbtn).setOnClickListener(this);

		followBtn = (Button)view.findViewById(R.id.followbtn);
		iv_logo	= (ImageView)view.findViewById(R.id.wuliubu_img);
		ll_admin = (LinearLayout)view.findViewById(R.id.wuliubu_admin);
		ll_address = (LinearLayout)view.findViewById(R.id.wuliubu_address);
		ll_phone = (LinearLayout)view.findViewById(R.id.wuliubu_phone);
		ll_detail = (LinearLayout)view.findViewById(R.id.wuliubu_detail);
		ll_rank = (LinearLayout)view.findViewById(R.id.rank);
		
		// Only these four cells have their arrow turned off; the rank cell is left as the layout
		// defines it.
		Globalhelp.updateCellArrow(ll_admin, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_phone, false);
		Globalhelp.updateCellArrow(ll_detail, false);
		
		Globalhelp.updateCellTitle(ll_admin, "管理员");
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_phone, "电话");
		Globalhelp.updateCellTitle(ll_detail, "详细");
		Globalhelp.updateCellTitle(ll_rank, "星级");
		
		// A LogisticsCenter with creator data must already be in the map under this key, otherwise
		// the getter calls below throw.
		mCenter = (LogisticsCenter) BenbenApplication.getInstance().intentParam.get("activity_param");
		Globalhelp.updateCellContent(ll_admin, Globalhelp.checkNull(mCenter.getCreatedByData().getName()));
		Globalhelp.updateCellContent(ll_address, Globalhelp.checkNull(mCenter.getAddress()));
		Globalhelp.updateCellContent(ll_phone, Globalhelp.checkNull(mCenter.getPhone()));
		Globalhelp.updateCellContent(ll_detail, Globalhelp.checkNull(mCenter.getIntroduction()));
		Globalhelp.updateCellRank(ll_rank, mCenter.getRank());
		
		Globalhelp.loadImg(iv_logo, Globalhelp.getAVFileUrl(mCenter.getLogo()));

		//是否已关注
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.lcIsFollowed(mCenter.getObjectId(), new BenRequestHandler(){

			@Override
			public void onRequestEnd4Object(Object obj, Exception e) {
				ToastInstance.Hide();
				// The tag defaults to "1" before the result is checked, so after a failed request
				// the button behaves as not followed and a click will send a follow.
				followBtn.setTag("1");
				if (null==e) {

					Boolean  followed = (Boolean)obj;
					
					if (Boolean.TRUE==followed) {
						followBtn.setText("取消关注");
						followBtn.setTag("2");
					}
				}
				else {
					ToastInstance.ShowText("加载失败");
				}
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception e) {
				
			}
		});
	}

	LogisticsCenter mCenter;
	
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if (resid == R.id.rightbtn) {
			Intent intent = new Intent(getActivity(),ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.COMPANY_WULIUBU_GOODS_POST));
			// Puts the center back under the same key so that the opened screen can read it the
			// same way this fragment did.
			BenbenApplication.getInstance().intentParam.put("activity_param", mCenter);
			((BenbenBaseActivity)getActivity()).activityIn(intent);
		}
        if (resid == R.id.followbtn) {

        	// Tag "2" sends 0 (unfollow). Any other tag sends 1 (follow). For example, after a
        	// successful check that returns true, a click sends 0 and the button then reverts to
        	// "关注" with tag "1".
        	boolean bNeedFollow=true;
        	if (followBtn.getTag().equals("2")) {
        		bNeedFollow = false;
			}
        	// Final copy so the anonymous handler can read the chosen direction.
        	final boolean needFollow = bNeedFollow;
        	ToastInstance.ShowLoading1();
        	BenbenApplication.getInstance().benRequestManager.setContractedLC(mCenter.getObjectId(), bNeedFollow ? 1:0, new BenRequestHandler() {

				@Override
				public void onRequestEnd4Object(Object obj, Exception e) {
					ToastInstance.Hide();
					// On error the button text and tag stay unchanged and no message is shown, so
					// they still match the last known server state.
					if (null==e) {
						if (needFollow) {
							followBtn.setText("取消关注");
							followBtn.setTag("2");
						}
						else
						{
							followBtn.setText("关注");
							followBtn.setTag("1");
						}
					}
				}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception e) {
					
				}
			});
        	
		}
	}
}
