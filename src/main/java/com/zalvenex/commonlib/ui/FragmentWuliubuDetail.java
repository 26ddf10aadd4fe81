/*
 * Shows the details of one logistics center and lets the user select it, or follow and unfollow
 * it. onViewCreated reads the center from the application's intentParam map under "activity_param"
 * and fills the intro, address, phone, detail, record-count and rank cells through Globalhelp. It
 * then reads a boolean array under the same key from the activity's intent: the first flag reveals
 * the right button and the second reveals the follow button, whose label and tag are set from a
 * follow-status query. onClick sends the center's object id with every request. The follow
 * button's tag, "1" for followed and "0" otherwise, decides whether the next press follows or
 * unfollows.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuDetail extends CubeFragment implements View.OnClickListener {
	
	RelativeLayout rl_intro;
	LinearLayout ll_address;
	LinearLayout ll_contact;
	LinearLayout ll_detail;
	LinearLayout ll_record;
	LinearLayout ll_rank;
	
	/**
	 * The tag records the follow state the button currently shows; the button has no tag until
	 * lcIsFollowed answers or a follow request succeeds.
	 */
	Button followBtn;
	
	/**
	 * This is assigned once in onViewCreated and read by every click handler, so intentParam must
	 * hold a LogisticsCenter under "activity_param" before this view is created; otherwise the
	 * cast or center.getLogo() fails.
	 */
	LogisticsCenter center;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wuliubu_detail, null);
    }
	
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        
	         // Each cell view is looked up by layout id and passed to the Globalhelp cell helpers
	         // below.
	         rl_intro = (RelativeLayout)view.findViewById(R.id.intro);
	         ll_address = (LinearLayout)view.findViewById(R.id.address);
	         ll_contact = (LinearLayout)view.findViewById(R.id.contact);
	         ll_detail = (LinearLayout)view.findViewById(R.id.detail);
	         ll_record = (LinearLayout)view.findViewById(R.id.record_num);
	         ll_rank = (LinearLayout)view.findViewById(R.id.rank);
	        
	        // Each cell gets a fixed title here; its content is filled from center further down.
	        Globalhelp.updateCellTitle(ll_address, "地址");
	        Globalhelp.updateCellTitle(ll_contact, "电话");
	        Globalhelp.updateCellTitle(ll_detail, "详细");
	        Globalhelp.updateCellTitle(ll_record, "发布货源数");
	        Globalhelp.updateCellTitle(ll_rank, "信用等级");
	        
	        
	         
			center = (LogisticsCenter) BenbenApplication.getInstance().intentParam.get("activity_param");
			
			// Globalhelp turns the logo into a file URL before the intro cell shows it.
			Globalhelp.updateCellImage(rl_intro, Globalhelp.getAVFileUrl(center.getLogo()) );
			
			Globalhelp.updateCellTitle(rl_intro, center.getName());
			Globalhelp.updateCellContent(rl_intro, center.getIntroduction());
	        
	        Globalhelp.updateCellContent(ll_address, center.getAddress());
	        Globalhelp.updateCellContent(ll_contact, center.getPhone());
	        // The detail cell shows the same introduction text as the intro cell.
	        Globalhelp.updateCellContent(ll_detail, center.getIntroduction());
	        Globalhelp.updateCellRank(ll_rank, center.getRank());
	        Globalhelp.updateCellContent(ll_record, "3");
	        
	        
	        // Arrows are hidden on five cells; the rank cell is not passed, so it keeps whatever
	        // arrow the layout gives it.
	        Globalhelp.updateCellArrow(rl_intro, false);
	        Globalhelp.updateCellArrow(ll_address, false);
	        Globalhelp.updateCellArrow(ll_contact, false);
	        Globalhelp.updateCellArrow(ll_detail, false);
	        Globalhelp.updateCellArrow(ll_record, false);
	        
	         // Both buttons start hidden and only the intent flags below reveal them, so with a
	         // null or empty array both stay hidden.
	         view.findViewById(R.id.rightbtn).setVisibility(View.GONE);
	         view.findViewById(R.id.followbtn).setVisibility(View.GONE);
	         
	         followBtn  = (Button) view.findViewById(R.id.followbtn);
	         followBtn.setOnClickListener(this)  ;
	         
	         // This uses the same key as intentParam above, but reads it from the activity's
	         // intent as a boolean array.
	         boolean[] values = getActivity().getIntent().getBooleanArrayExtra("activity_param");
	         
	         if (values!= null && values.length > 0)
	         {
	        	
	        	 // A true first flag shows the right button and only then attaches its click
	        	 // listener.
	        	 if (values[0]== true){
	        		 view.findViewById(R.id.rightbtn).setVisibility(View.VISIBLE);	 
	        		 view.findViewById(R.id.rightbtn).setOnClickListener(this);
	        	 }
	        	 
	        	 // The length check keeps a one-element array from being read past its end; for
	        	 // example, {true} shows only the right button and hides the follow button.
	        	 if (values.length > 1 && values[1]== true)
	        	 {
	        		 //关注操作
	        		 followBtn.setVisibility(View.VISIBLE);
	        		 
	        		// Until this callback succeeds the button keeps its layout text and no tag; on
	        		// error nothing is changed, and a press then counts as a follow.
	        		BenbenApplication.getInstance().benRequestManager.lcIsFollowed(center.getObjectId(), new BenRequestHandler() {
	        			
	        			@Override
	        			public void onRequestEnd4Object(Object obj, Exception e) {
	        				
	        				if (e == null)
			                { 
	        					
			                    Boolean b = (Boolean)obj;
			                    
			                    // false offers to follow and sets tag "0"; true offers to unfollow
			                    // and sets tag "1".
			                    if (b == false)
			                    {
			                    	followBtn.setText("关注");
			                    	followBtn.setTag("0");
			                    }
			                    else
			                    {
			                    	followBtn.setText("取消关注");
			                    	followBtn.setTag("1");
			                    }
			                }
		                 
	        			}
	        			
	        			@Override
	        			public void onRequestEnd4Array(ArrayList ary, Exception e) {
	        				
	        				
	        			}
	        		});
	        		 
	        	 }else
	        	 {
	        		 followBtn.setVisibility(View.GONE);
	        	 }
	         }
	        
	        
	        
	         view.findViewById(R.id.backbtn).setOnClickListener(this);
	        
		 
	 }
	
	

	@Override
	public void onClick(View v) {
		
		
		int resid = v.getId();
    	
    	// Back is handed to the hosting activity's onClick, which requires that activity to be a
    	// BenbenBaseActivity.
    	if (resid == R.id.backbtn)
    	{
    		((BenbenBaseActivity)(getActivity())).onClick(v);
    	}
		
    	
    	if (resid == R.id.rightbtn)
    	{
    		//选择物流部
    		
    		if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
    		{
    			ToastInstance.ShowLoading1();
    			
    			BenbenApplication.getInstance().benRequestManager.selectLC(center.getObjectId(), new BenRequestHandler() {
    				
    				@Override
    				public void onRequestEnd4Object(Object obj, Exception e) {
    					
    					ToastInstance.Hide();
    					if (getActivity() == null) return;
    					if (e == null)
		                { 
    					
		                    ToastInstance.ShowText("添加成功");
		                    
		                    ((BenbenBaseActivity)(getActivity())).activityOut(null);
		                }
		                else
		                {
		                    ToastInstance.ShowText("添加失败");
		                    
		                }
    					
    				}
    				
    				@Override
    				public void onRequestEnd4Array(ArrayList ary, Exception e) {
    					
    				}
    			});
    			
    		}else
    		{
    			//关注物流部（司机和企业）
    			ToastInstance.ShowLoading1();
    			
    			// Passing true always follows here, whatever the follow button currently shows.
    			BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(), true, new BenRequestHandler() {
    				
    				@Override
    				public void onRequestEnd4Object(Object obj, Exception e) {
    					
    					ToastInstance.Hide();
    					if (getActivity() == null) return;
    					if (e == null)
		                { 
    					
		                    ToastInstance.ShowText("添加成功");
		                    
		                    ((BenbenBaseActivity)(getActivity())).activityOut(null);
		                }
		                else
		                {
		                    ToastInstance.ShowText("添加失败");
		                    
		                }
    					
    				}
    				
    				@Override
    				public void onRequestEnd4Array(ArrayList ary, Exception e) {
    					
    				}
    			});
    			
    		}
    		
    	}
    	
    	if (resid == R.id.followbtn)
    	{
    		// Any tag other than "1", including no tag, makes this press a follow; for example,
    		// tag "1" leaves bfollow false, so the press unfollows.
    		boolean bfollow = false;
    		if (!"1".equals(followBtn.getTag())) // no state yet: the button shows 关注
    		{
    			bfollow = true;
    		}
    		// The value is copied to a final local so the anonymous callback can read it.
    		final boolean b= bfollow;
    		
    		ToastInstance.ShowLoading1();
			
			BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(), bfollow, new BenRequestHandler() {
				
				@Override
				public void onRequestEnd4Object(Object obj, Exception e) {
					
					ToastInstance.Hide();
					// The tag and text change only after the request succeeds, so a failed request
					// leaves the button as it was.
					if (e == null)
	                { 
						if (b)
						{
							followBtn.setTag("1");
	                    	followBtn.setText("取消关注");
							
							ToastInstance.ShowText("关注成功");
						}else
						{
							followBtn.setTag("0");
	                    	followBtn.setText("关注");
							
							ToastInstance.ShowText("取消关注成功");
						}
						       
	                    
	                }
	                else
	                {
	                	// The failure toast names the direction that was attempted, taken from b.
	                	if (b)
						{
	                		ToastInstance.ShowText("关注失败");
						}else
						{
							ToastInstance.ShowText("取消关注失败");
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
