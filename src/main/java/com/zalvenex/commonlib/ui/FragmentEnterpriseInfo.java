/*
 * Shows an enterprise or logistics-center profile as a column of cells, lets its creator edit the
 * fields and photos, and lets the creator create the record or ask for its certification.
 * onViewCreated takes the record from the application's intentParam under "activity_param", or
 * starts a new one in add mode. It fills the cells through updateData, then decides editability
 * through updateCertificated. Text cells open ActivityContentInput, and image cells open the
 * gallery or the camera. onActivityResult writes the returned value into mEnt and, outside add
 * mode, saves it at once. The right button checks the required fields, then either creates the
 * record or sends a certification request.
 */
package com.zalvenex.commonlib.ui;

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
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentEnterpriseInfo extends CubeFragment implements View.OnClickListener {
	Button rightBtn;
	RelativeLayout rl_photo;
	LinearLayout ll_name;
	LinearLayout ll_address;
	LinearLayout ll_contact;
	LinearLayout ll_contact1;
	LinearLayout ll_contact2;
	LinearLayout ll_intro;
	RelativeLayout rl_license;
	LinearLayout ll_rank;
	LinearLayout ll_adminlist;
	/**
	 * Replaced by the whole array that the admin-list request returns.
	 */
	ArrayList<BBUser> adminList = new ArrayList<BBUser>();
	/**
	 * True only when no record was passed in. It makes the right button create the record instead
	 * of asking for certification, and it stops the auto-save in onActivityResult.
	 */
	boolean mbAddMode = false;
	/**
	 * Controls whether tapping a cell opens an editor or picker, or only shows the enlarged image.
	 * It is true in add mode; otherwise updateCertificated sets it.
	 */
	boolean mbCellEditable = false;
	/**
	 * The record shown and edited here, either passed in or newly created. Every setter call from
	 * the editors and pickers changes this one object.
	 */
	Enterprise mEnt;


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view here; the layout is inflated in onCreateView instead.
		return null;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        return inflater.inflate(R.layout.fragment_enterprise_info, null);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		rightBtn = (Button)view.findViewById(R.id.rightbtn);		

		TextView tv = (TextView)view.findViewById(R.id.titlename);
		// The title depends on the client type; any other client type keeps the layout's own
		// title.
		if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
			tv.setText("我的物流部信息");
		if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
			tv.setText("我的企业信息");
			
		rl_photo = (RelativeLayout)view.findViewById(R.id.photo);
		ll_name = (LinearLayout)view.findViewById(R.id.name);
		ll_address = (LinearLayout)view.findViewById(R.id.address);
		ll_contact = (LinearLayout)view.findViewById(R.id.contact);
		ll_contact1 = (LinearLayout)view.findViewById(R.id.contact1);
		ll_contact2 = (LinearLayout)view.findViewById(R.id.contact2);
		ll_intro = (LinearLayout)view.findViewById(R.id.intro);
		rl_license = (RelativeLayout)view.findViewById(R.id.license);
		ll_rank = (LinearLayout)view.findViewById(R.id.rank);
		ll_adminlist = (LinearLayout)view.findViewById(R.id.adminlist);
		
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_contact1, "联系方式1");
		Globalhelp.updateCellTitle(ll_contact2, "联系方式2");
		Globalhelp.updateCellTitle(ll_rank, "信用等级");
		Globalhelp.updateCellTitle(rl_photo, "门头照");
		Globalhelp.updateCellTitle(ll_name, "物流部名称");
		Globalhelp.updateCellTitle(ll_intro, "简介");
		Globalhelp.updateCellTitle(rl_license, "营业执照");
		Globalhelp.updateCellTitle(ll_rank, "认证星级");
		
		// A missing parameter means a new record is being made, not an existing one being viewed.
		mEnt = (Enterprise)BenbenApplication.getInstance().intentParam.get("activity_param");
		if (mEnt == null) {
			// the logistics centre app creates a logistics centre
			mEnt = PubHelper.getClientType() == BenbenApplication.clientType.AppLC ? new LogisticsCenter() : new Enterprise();
			mbAddMode = true;
		}
		rightBtn = (Button)view.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_contact1.setOnClickListener(this);
		ll_contact2.setOnClickListener(this);
		ll_intro.setOnClickListener(this);
		rl_license.setOnClickListener(this);
		
		// All arrows start hidden. updateCertificated shows them again for an editable stored
		// record, while in add mode they stay hidden even though the cells are editable.
		Globalhelp.updateCellArrow(rl_photo, false);
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_contact1, false);
		Globalhelp.updateCellArrow(ll_contact2, false);
		Globalhelp.updateCellArrow(ll_intro, false);
		Globalhelp.updateCellArrow(rl_license, false);
				
		// Fills the cells before editability is decided, so a read-only record still shows its
		// values.
		updateData();		
		mbCellEditable = false;
		// Add mode skips the creator and certification checks, because a new object has no creator
		// or certification state yet.
		if (mbAddMode) {
			mbCellEditable = true;
			rightBtn.setText("创建");
		}
		else {
			// Compares object ids without regard to case; only the creator of a stored record gets
			// its admin list loaded.
			if (mEnt.getCreatedBy().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()))  
				updateAdminList();
			updateCertificated();
		}
	}
	
	/**
	 * Copies every field of mEnt into its cell. The two pictures are passed as URLs built from
	 * their AVFile, and the rank is drawn by updateCellRank rather than as text.
	 */
	void updateData() {
		Globalhelp.updateCellImage(rl_photo, Globalhelp.getAVFileUrl(mEnt.getLogo()));
		Globalhelp.updateCellImage(rl_license, Globalhelp.getAVFileUrl(mEnt.getBusinessLicensePic()));
		Globalhelp.updateCellContent(ll_name, mEnt.getName());
		Globalhelp.updateCellContent(ll_address, mEnt.getAddress());
		Globalhelp.updateCellContent(ll_contact, mEnt.getPhone());
		Globalhelp.updateCellContent(ll_contact1, mEnt.getPhone1());
		Globalhelp.updateCellContent(ll_contact2, mEnt.getPhone2());
		Globalhelp.updateCellContent(ll_intro, mEnt.getIntroduction());
		Globalhelp.updateCellRank(ll_rank, mEnt.getRank());
	}
	
	/**
	 * Editability ends up true only for the creator of a record whose certified value is 0. For
	 * example, a creator viewing a record with value 2 is first set editable, then set back to
	 * false in case 2, and the button reads "认证中" with no listener.
	 */
	void updateCertificated() {
		mbCellEditable = false;
		if (mEnt.getCreatedBy().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId())) {  
			mbCellEditable = true;
			updateAdminList();
		}
		// A value other than 0, 1 or 2 leaves the button's text and listener as they were, and
		// editability stays at the creator check.
		switch(mEnt.getCertified()) {
		case 0:
			rightBtn.setText("去认证");
			rightBtn.setOnClickListener(this);
			// only the creator edits the enterprise and asks for its certification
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
		
		// The arrows follow the final editability, so a certified or pending record shows no
		// arrows even to its creator.
		boolean bshow = mbCellEditable;
		Globalhelp.updateCellArrow(rl_photo, bshow);
		Globalhelp.updateCellArrow(ll_name, bshow);
		Globalhelp.updateCellArrow(ll_address, bshow);
		Globalhelp.updateCellArrow(ll_contact, bshow);
		Globalhelp.updateCellArrow(ll_contact1, bshow);
		Globalhelp.updateCellArrow(ll_contact2, bshow);
		Globalhelp.updateCellArrow(ll_intro, bshow);
		Globalhelp.updateCellArrow(rl_license, bshow);
	}
		
	/**
	 * Only one branch runs for a given client type. The loading indicator is hidden when the
	 * request ends, but on an error adminList is left as it was.
	 */
	void updateAdminList() {
		if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC){
			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.getLCAdminList(mEnt.getObjectId(), new BenRequestHandler(){
				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					ToastInstance.Hide();
					if (ex == null) {
						adminList = ary;
						updateAdminListData();
					}				
				}});
		}
		if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany){
			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.getEntAdminList(mEnt.getObjectId(), new BenRequestHandler(){
				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					ToastInstance.Hide();
					if (ex == null) {
						adminList = ary;
						updateAdminListData();
					}				
				}});
		}
	}
	
	void updateAdminListData() {
		ll_adminlist.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		
		// Hands the back button to the host activity's own click handling.
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		// The checks run in order, and the first one that fails shows its message and returns
		// without any request. The contact check fails only when all three phone fields are null
		// or empty.
		if (resid == R.id.rightbtn) {
			if (mEnt.getLogo() == null || mEnt.getBusinessLicensePic() == null) {
				ToastInstance.ShowText("请输入门头照和营业执照");
				return;
			}
			if (mEnt.getName() == null || mEnt.getName().length() == 0) {
				ToastInstance.ShowText("请输入名称");
				return;
			}
			if (mEnt.getAddress() == null || mEnt.getAddress().length() == 0) {
				ToastInstance.ShowText("请输入地址");
				return;
			}
			if (mEnt.getAddress() == null || mEnt.getAddress().length() == 0) {
				ToastInstance.ShowText("请输入地址");
				return;
			}
			if ((mEnt.getPhone() == null || mEnt.getPhone().length() == 0) && (mEnt.getPhone1() == null || mEnt.getPhone1().length() == 0) && (mEnt.getPhone2() == null || mEnt.getPhone2().length() == 0)) {
				ToastInstance.ShowText("请至少输入一个联系方式");
				return;
			}
			// In add mode the whole object is sent, and on success the user is bound to it and the
			// screen is left.
			if (mbAddMode)
				 {
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(mEnt, new BenRequestHandler(){

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						
						if (ex == null){
							ToastInstance.ShowText("创建成功");
							// 与登录时一样绑定新建的企业
							BenbenApplication.getInstance().benRequestManager.setBindId(BBUser.getCurrentUser().getObjectId(), mEnt.getObjectId());
							// The callback can arrive after the fragment has left its activity, so
							// the exit is skipped then.
							if (getActivity() == null) return;
							((BenbenBaseActivity)getActivity()).activityOut(null);
						} else {
							ToastInstance.ShowText("发送失败，请重试");
						}
						
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}});
			}
			else {
				// For a stored record, the button asks for certification of the matching kind. On
				// success the local value becomes 2, and updateCertificated then turns off the
				// button and the editing.
				if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany){
					ToastInstance.ShowLoading1();
					BenbenApplication.getInstance().benRequestManager.requestEntCert(mEnt.getObjectId(), new BenRequestHandler(){

						@Override
						public void onRequestEnd4Object(Object obj, Exception ex) {
							ToastInstance.Hide();
							
							if (ex == null){
								ToastInstance.ShowText("正在认证中");
								mEnt.setCertified(2);
								updateCertificated();
							} else {
								ToastInstance.ShowText("发送失败，请重试");
							}
							
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception ex) {
						}});
				}
				if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC){
					ToastInstance.ShowLoading1();
					BenbenApplication.getInstance().benRequestManager.requestLCCert(mEnt.getObjectId(), new BenRequestHandler(){

						@Override
						public void onRequestEnd4Object(Object obj, Exception ex) {
							ToastInstance.Hide();
							
							if (ex == null){
								ToastInstance.ShowText("正在认证中");
								mEnt.setCertified(2);
								updateCertificated();
							} else {
								ToastInstance.ShowText("发送失败，请重试");
							}
							
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception ex) {
						}});	
				}
			}
		}
		// When editable, the gallery uses request code 61153 and the camera 61169.
		// onActivityResult maps both to tag 1, the logo; otherwise the logo is only shown
		// enlarged.
		if (resid == R.id.photo) {
			if (mbCellEditable) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("");
				builder.setMessage("选择照片");
				builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog,int which) {  
							  Intent intent = new Intent();  
						      intent.setType("image/*");
						      intent.setAction(Intent.ACTION_GET_CONTENT);
						      getActivity().startActivityFromFragment(FragmentEnterpriseInfo.this, intent, 61153);
						      
						  }  
				});
				builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog,int which) {  
						 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						 getActivity().startActivityFromFragment(FragmentEnterpriseInfo.this, intent, 61169);
					  }  
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			} else {
				Globalhelp.largeImg(getActivity(), mEnt.getLogo());
			}
		}
		if (resid == R.id.name) {
			if (mbCellEditable) {
				// The editor gets four strings: mode, title, current value, and a field index. The
				// index comes back unchanged in the result and chooses the setter in
				// onActivityResult; here 1 means the name.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "物流部名称";
				array[2] = Globalhelp.checkNull(mEnt.getName());
				array[3] = "1";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}		
		if (resid == R.id.address) {
			if (mbCellEditable) {
				// Field index 2 means the address.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "地址";
				array[2] = Globalhelp.checkNull(mEnt.getAddress());
				array[3] = "2";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.contact) {
			if (mbCellEditable) {
				// Field index 3 means the main phone.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "联系方式";
				array[2] = Globalhelp.checkNull(mEnt.getPhone());
				array[3] = "3";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.contact1) {
			if (mbCellEditable) {
				// This cell shares the title of the main contact, but its index 4 routes the
				// result to phone1.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "联系方式";
				array[2] = Globalhelp.checkNull(mEnt.getPhone1());
				array[3] = "4";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.contact2) {
			if (mbCellEditable) {
				// Index 5 routes the result to phone2, under the same shared title.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "联系方式";
				array[2] = Globalhelp.checkNull(mEnt.getPhone2());
				array[3] = "5";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		if (resid == R.id.intro) {
			if (mbCellEditable) {
				// Field index 6 means the introduction.
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String [] array = new String[4];
				array[0] = "content_input_normal";
				array[1] = "简介";
				array[2] = Globalhelp.checkNull(mEnt.getIntroduction());
				array[3] = "6";
				intent.putExtra("content_input", array);
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
			}
		}
		// Same picker flow as the logo, with codes 61154 and 61170, which map to tag 2, the
		// business licence.
		if (resid == R.id.license) {
			if (mbCellEditable) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("");
				builder.setMessage("选择照片");
				builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog,int which) {  
								  Intent intent = new Intent();  
							      intent.setType("image/*");
							      intent.setAction(Intent.ACTION_GET_CONTENT);
							      getActivity().startActivityFromFragment(FragmentEnterpriseInfo.this, intent, 61154);
						  }  
				});
				builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog,int which) {  
						 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						 getActivity().startActivityFromFragment(FragmentEnterpriseInfo.this, intent, 61170);
					  }  
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}else {
				Globalhelp.largeImg(getActivity(), mEnt.getBusinessLicensePic());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled or failed results are ignored entirely, including the auto-save.
        if(resultCode == Activity.RESULT_OK){
        	if (requestCode == Globalconfig.QX_FRAGMENT_REQUESTCODE) {
        		if (data != null && data.getStringArrayExtra("content_input") != null) {
        			String [] array = data.getStringArrayExtra("content_input");
        			// Turns the echoed index back into a number; for example, "3" selects setPhone
        			// with the edited text in array[2]. An index outside 1 to 6 changes nothing,
        			// but the cells are still redrawn.
        			int index = Globalhelp.String2Int(array[3]);
        			switch (index) {
        			case 1:
						mEnt.setName(array[2]);
						break;        					
        			case 2:
						mEnt.setAddress(array[2]);
						break;
        			case 3:
						mEnt.setPhone(array[2]);
						break;
        			case 4:
						mEnt.setPhone1(array[2]);
						break;
        			case 5:
						mEnt.setPhone2(array[2]);
						break;
        			case 6:
						mEnt.setIntroduction(array[2]);
						break;
					}
        		}
        		updateData();
        	}
        	// tag 1 = logo (61153 / 61169), tag 2 = business licence (61154 / 61170)
        	int tag = -1;
        	// Subtracting the base turns a code into the tag. For example, 61154 minus 61152 gives
        	// 2 and 61169 minus 61168 gives 1, while any other code leaves tag at -1 and skips the
        	// image step.
        	if (requestCode > 61152 && requestCode < 61155)
        		tag = requestCode - 61152;
        	if (requestCode > 61168 && requestCode < 61171)
        		tag = requestCode - 61168;
        	if (tag > 0) {
        		try {
					Uri uri = data.getData();
					String file = Globalhelp.getBitmapFileFromCapture(getActivity(), uri);
					if (tag == 2) {
						mEnt.setBusinessLicensePic(AVFile.withFile("photo", new File(file)));
						Globalhelp.updateCellImage(rl_license, "file://" + file);
					} else {
						mEnt.setLogo(AVFile.withFile("photo", new File(file)));
						Globalhelp.updateCellImage(rl_photo, "file://" + file);
					} 
				} catch (IOException e) {
					ToastInstance.ShowText("图片为空请重新选择");
				}
        	}
        	
        	// Runs after any successful result, text or image, and passes no handler, so the
        	// outcome of the save is never reported.
        	if (!mbAddMode) // an edit of a stored one is saved at once
        		BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(mEnt, null);
        }
    }
}
