/*
 * Shows and edits one LogisticsCenter taken from intentParam under "activity_param"; when none is
 * there, it enters add mode with a new empty centre. onViewCreated sets titles and listeners, and
 * updateData copies every display field from center into the cells. In edit mode,
 * updateCertificated then decides from the creator and the certification state whether cells are
 * editable and what the right button does. onClick opens text-input screens or photo dialogs only
 * while mbCellEditable is true. onActivityResult writes the replies back into center and refreshes
 * the cells, and outside add mode it also sends center to the server; the right button either
 * creates the centre or requests its certification.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuInfo extends CubeFragment implements View.OnClickListener {

	RelativeLayout rl_photo;
	LinearLayout ll_name;
	LinearLayout ll_address;
	LinearLayout ll_contact;
	LinearLayout ll_intro;
	RelativeLayout rl_license;
	LinearLayout ll_rank;

	Button rightBtn;
	
	LogisticsCenter center;
	ArrayList<BBUser> adminList = new ArrayList<BBUser>();
	/**
	 * Set once in onViewCreated when no centre was passed in. It decides whether the right button
	 * creates or certifies, and whether results are saved at once.
	 */
	boolean mbAddMode = false;
	/**
	 * Gates every cell click. When false, photo cells only show an enlarged image and text cells
	 * do nothing.
	 */
	boolean mbCellEditable = false;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wuliubu_info, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rightBtn = (Button)view.findViewById(R.id.rightbtn);
		rl_photo = (RelativeLayout) view.findViewById(R.id.photo);
		ll_name = (LinearLayout) view.findViewById(R.id.name);
		ll_address = (LinearLayout) view.findViewById(R.id.address);
		ll_contact = (LinearLayout) view.findViewById(R.id.contact);
		ll_intro = (LinearLayout) view.findViewById(R.id.intro);
		rl_license = (RelativeLayout) view.findViewById(R.id.license);
		ll_rank = (LinearLayout) view.findViewById(R.id.rank);
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_rank, "信用等级");
		Globalhelp.updateCellTitle(rl_photo, "门头照");
		Globalhelp.updateCellTitle(ll_name, "物流部名称");
		Globalhelp.updateCellTitle(ll_intro, "简介");
		Globalhelp.updateCellTitle(rl_license, "营业执照");
		Globalhelp.updateCellTitle(ll_rank, "认证星级");
		
		center = (LogisticsCenter) BenbenApplication.getInstance().intentParam.get("activity_param");
		// A missing entry means no centre was given, so an empty one is built and the screen
		// switches to add mode.
		if (center == null)
		{
			center = new LogisticsCenter();
			mbAddMode = true;
		}
		
		rightBtn = (Button) view.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_intro.setOnClickListener(this);
		rl_license.setOnClickListener(this);
		
		// All arrows start hidden. Only updateCertificated shows them again, so in add mode the
		// cells are editable but show no arrows.
		Globalhelp.updateCellArrow(rl_photo, false);
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_intro, false);
		Globalhelp.updateCellArrow(rl_license, false);
		
		updateData();
		
		// Add mode makes every cell editable and labels the button as create. In edit mode,
		// editability is left to updateCertificated.
		mbCellEditable = false;
		if (mbAddMode == true)
		{
			mbCellEditable =  true;
			rightBtn.setText("创建");
		}
		else
		{		
			// Object ids are compared case-insensitively, and in edit mode getCreatedBy() must be
			// non-null here.
			if (center.getCreatedBy().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()) )
			{
				updateAdminList();
			}
			updateCertificated();
		}
	}
	
	void updateData()
	{
		// updateData reads every shown field from center, so it is rerun after any change to
		// center to refresh all cells at once.
		Globalhelp.updateCellImage(rl_photo, Globalhelp.getAVFileUrl(center.getLogo()));
		Globalhelp.updateCellImage(rl_license, Globalhelp.getAVFileUrl(center.getBusinessLicensePic()));
		Globalhelp.updateCellContent(ll_name, center.getName());
		Globalhelp.updateCellContent(ll_address, center.getAddress());
		Globalhelp.updateCellContent(ll_contact, center.getPhone());
		Globalhelp.updateCellContent(ll_intro, center.getIntroduction());
		Globalhelp.updateCellRank(ll_rank, center.getRank());
	}
	
	void updateCertificated()
	{
		// Edit rights start off, are granted only to the creator, and the certification state
		// below can revoke them again.
		mbCellEditable = false ;
		if (center.getCreatedBy().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()) )
		{
			mbCellEditable = true;
			updateAdminList();
		}
		// State 0 lets the button ask for certification, clickable only for the creator. States 1
		// and 2 lock every cell and disable the button. For example, a creator with state 2 goes
		// true, then false, so the arrows hide and clicks on cells are ignored. Any other value
		// leaves the label and editability as set above.
		switch (center.getCertified())
		{
		case 0:
			rightBtn.setText("去认证");
			rightBtn.setOnClickListener(this);
			// only the creator edits the centre and asks for its certification
			rightBtn.setOnClickListener(mbCellEditable ? this : null);
			break;
		case 1:
			rightBtn.setText("已认证");
			mbCellEditable = false;
			rightBtn.setOnClickListener(null);
			break;
		case 2:
			rightBtn.setText("认证中");
			mbCellEditable = false;
			rightBtn.setOnClickListener(null);
			break;
		}
		
		// Cell arrows mirror editability, so a visible arrow means a tap opens an editor.
		boolean bshow = mbCellEditable ;
		Globalhelp.updateCellArrow(rl_photo, bshow);
		Globalhelp.updateCellArrow(ll_name, bshow);
		Globalhelp.updateCellArrow(ll_address, bshow);
		Globalhelp.updateCellArrow(ll_contact, bshow);
		Globalhelp.updateCellArrow(ll_intro, bshow);
		Globalhelp.updateCellArrow(rl_license, bshow);
	}
	
	void updateAdminList()
	{
		// The loading indicator stays until the array callback runs; the object callback leaves it
		// as is.
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.getLCAdminList(center.getObjectId(), new BenRequestHandler(){
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				ToastInstance.Hide();
			}
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		// The ids checked below are distinct, so at most one of these independent ifs runs for a
		// click.
		if (resid == R.id.backbtn)
		{
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if (resid == R.id.rightbtn )
		{
			// In add mode the whole centre is sent, and success leaves this screen. Otherwise a
			// certification request is sent by object id only.
			if (mbAddMode == true)
			{
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(center, new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex == null )
						{
							ToastInstance.ShowText("创建成功");
							((BenbenBaseActivity)getActivity()).activityOut(null);
						}
						else
						{
							ToastInstance.ShowText("发送失败，请重试");
						}
					}
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
			}
			else
			{
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.requestLCCert(center.getObjectId(), new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex == null )
						{
							ToastInstance.ShowText("正在认证中");
							// On success the local centre is marked as pending (2) and
							// updateCertificated reruns, so the button and cells lock without
							// refetching.
							center.setCertified(2);
							updateCertificated();
						}
						else
						{
							ToastInstance.ShowText("发送失败，请重试");
						}
					}
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
			}
		}
		if (resid == R.id.photo)
		{
			if (mbCellEditable == true)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
				builder.setTitle("");  
				builder.setMessage("选择照片");  
				builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() { 
				  public void onClick(DialogInterface dialog, int which) { 
					  Intent intent = new Intent(); 
					  intent.setType("image/*");
					  intent.setAction(Intent.ACTION_GET_CONTENT); 
					  getActivity().startActivityFromFragment(FragmentWuliubuInfo.this, intent, 61153);
				  } 
				 });
				
				builder.setNeutralButton("拍照", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						getActivity().startActivityFromFragment(FragmentWuliubuInfo.this, intent, 61169);
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				  public void onClick(DialogInterface dialog, int which) { 
				  } 
				 });   
				builder.show(); 		
			}
			else
			{
				// When not editable, tapping the photo only shows the logo enlarged.
				Globalhelp.largeImg(getActivity(), center.getLogo());
			}
		}
		if (resid == R.id.name)
		{
			if (mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				// The array is {mode, title, current value, field index}. The editor's reply comes
				// back in the same shape, and index "1" here selects setName in onActivityResult.
				String[] array = new String[]{"content_input_normal", "物流部名称", Globalhelp.checkNull(center.getName()), "1"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.address)
		{
			if (mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = new String[]{"content_input_normal", "地址", Globalhelp.checkNull(center.getAddress()), "2"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.contact)
		{
			if (mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = new String[]{"content_input_normal", "联系方式", Globalhelp.checkNull(center.getPhone()), "3"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.intro)
		{
			if (mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = new String[]{"content_input_normal", "简介", Globalhelp.checkNull(center.getIntroduction()), "4"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.license)
		{
			if (mbCellEditable)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
				builder.setTitle("");  
				builder.setMessage("选择照片");  
				builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() { 
				  public void onClick(DialogInterface dialog, int which) { 
					  Intent intent = new Intent(); 
					  intent.setType("image/*"); 
					  intent.setAction(Intent.ACTION_GET_CONTENT); 
					  getActivity().startActivityFromFragment(FragmentWuliubuInfo.this, intent, 61154);
				  } 
				 });
				
				builder.setNeutralButton("拍照", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						getActivity().startActivityFromFragment(FragmentWuliubuInfo.this, intent, 61170);
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				  public void onClick(DialogInterface dialog, int which) {  
				  } 
				 });  
				 builder.show(); 		
			}
			else
			{
				Globalhelp.largeImg(getActivity(), center.getBusinessLicensePic());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is handled; a cancelled pick or edit changes nothing and saves
		// nothing.
		if (resultCode == Activity.RESULT_OK )
		{
			if (requestCode == Globalconfig.QX_FRAGMENT_REQUESTCODE )
			{
				if (data != null && data.getStringArrayExtra("content_input") != null)
				{
					String[] array = data.getStringArrayExtra("content_input");
					// array[3] picks the field and array[2] holds the new text; for example "3"
					// calls setPhone(array[2]). An unlisted index changes nothing.
					int index = Globalhelp.String2Int(array[3]);
					switch (index)
					{
						case 1:
							center.setName(array[2]);
							break;
						case 2:
							center.setAddress(array[2]);
							break;
						case 3:
							center.setPhone(array[2]);
							break;
						case 4:
							center.setIntroduction(array[2]);
							break;
					}
				}
				// The cells are refreshed even when no array came back.
				updateData();
			}
			
			// QX_OPENALBUM + n: picked from gallery, QX_CAPTURE + n: taken with camera; n = 1 logo, 2 license
			int tag = -1;
			// These ranges map two request codes each to tag 1 or 2; for example 61170 gives 61170
			// - 61168 = 2, so the license is updated.
			if (requestCode > 61152 && requestCode < 61155 )
			{
				tag = requestCode - 61152;
			}
			if (requestCode > 61168 && requestCode < 61171 )
			{
				tag = requestCode - 61168;
			}
			
			if (tag > 0 )
			{
				try {
					// The picked or captured image is resolved to a local file. An IOException
					// shows a toast and leaves center unchanged.
					Uri uri = data.getData();
		        	String file = Globalhelp.getBitmapFileFromCapture(getActivity(), uri);
		        	if (tag == 2 )
						{
		        		// A new AVFile named "photo" replaces the license picture, and the preview
		        		// loads straight from the local file.
		        		center.setBusinessLicensePic(AVFile.withFile("photo", new File(file)));
		        			Globalhelp.updateCellImage(rl_license, "file://" + file);
						}
		        		else
		        		{
		        			center.setLogo(AVFile.withFile("photo", new File(file)));
		        			Globalhelp.updateCellImage(rl_photo, "file://" + file); 
		        		}
		        	}
		        	catch (IOException e) {
					ToastInstance.ShowText("图片为空请重新选择");
				}
			}
			
			// This runs for every OK result, whatever its request code. In add mode, changes wait
			// for the create button, and the null handler means the outcome of this save is not
			// reported.
			if (!mbAddMode) // an edit of a stored one is saved at once
				BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(center, null);
		}
	}
}
