/*
 * Shows one truck's length, load, type and plate number, plus two photo slots: the driving licence
 * in the first slot and the truck head in the second. The user can edit these until the truck is
 * under review, and then submit them for certification. The truck comes from the application's
 * shared intent-parameter map; when there is none, a new Truck is created and the fragment runs in
 * add mode. updateTruckInfo turns the certification state into the button label and the bEditable
 * flag, and later steps read that flag. Field edits go out to input activities and come back
 * through onActivityResult, keyed by a tag. Photo picks go through the popup, then dealPhoto, then
 * fileScan, which attaches an AVFile to the truck. The verify button checks the fields and sends
 * either the whole truck or a partial copy to the request manager.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * One onClick handles every click in this fragment by view id: the cells, the back and verify
 * buttons, and the two photo slots.
 */
public class FragmentDriverMineTruckInfo extends CubeFragment implements OnClickListener {
	Button rightBtn;
	LinearLayout ll_length, ll_weight, ll_remark, ll_lisence;
	/**
	 * The record being shown; onActivityResult, the truck-type dialog and fileScan all change it
	 * in place before it is submitted.
	 */
	Truck truck;
	/**
	 * True only when no truck was passed in; it decides whether the whole truck or a partial copy
	 * is sent on verify.
	 */
	boolean bAddMode = false;
	/**
	 * Set only by updateTruckInfo; it becomes false only when the certified state is 2.
	 */
	boolean bEditable = false;
	private ImageView one_img, two_img,one_img_back,two_img_back;
	private View view;
	private RelativeLayout one_layout, two_layout;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	/**
	 * Each holds the camera output path for its slot, and fileScan later replaces it with the
	 * processed file's path.
	 */
	private String fileName1, fileName2;
	/**
	 * These request codes let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001,
							 RETURN_IMAGE_FROM_CAMERA = 1002;
	/**
	 * Values stored in whichImg; TRUCK_IMG1 is the licence slot (one_*) and TRUCK_IMG2 is the
	 * truck-head slot (two_*).
	 */
	private static final int TRUCK_IMG1 = 1,
							 TRUCK_IMG2 = 2;
	/**
	 * Must still hold the right slot when the camera or gallery result returns, because both
	 * onActivityResult and fileScan read it; it stays 0 until a slot is tapped.
	 */
	private int whichImg ;
	/**
	 * The two photo flags are set only when a photo is replaced while the certified state is 0, so
	 * that the partial update includes just the photos that changed.
	 */
	private boolean isTruckPhoto = false ;
	private boolean isDrivingLicensePic = false ;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view; the onCreateView override below inflates the layout itself.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine_truck, null);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.verifybtn).setOnClickListener(this);

		ll_length = (LinearLayout) view.findViewById(R.id.length);
		ll_weight = (LinearLayout) view.findViewById(R.id.weight);
		ll_remark = (LinearLayout) view.findViewById(R.id.remark);
		ll_lisence = (LinearLayout) view.findViewById(R.id.lisence);
		
		one_layout = (RelativeLayout) view.findViewById(R.id.one_layout);
		two_layout = (RelativeLayout) view.findViewById(R.id.two_layout) ;
		
		one_img = (ImageView) view.findViewById(R.id.one_img) ;
		two_img = (ImageView) view.findViewById(R.id.two_img) ;
		one_img_back = (ImageView) view.findViewById(R.id.one_img_back) ;
		two_img_back = (ImageView) view.findViewById(R.id.two_img_back) ;

		Globalhelp.updateCellTitle(ll_length, "车长");
		Globalhelp.updateCellTitle(ll_weight, "载重");
		Globalhelp.updateCellTitle(ll_remark, "车型");
		Globalhelp.updateCellTitle(ll_lisence, "车牌号");

		Globalhelp.updateCellContentRight(ll_length, true);
		Globalhelp.updateCellContentRight(ll_weight, true);
		Globalhelp.updateCellContentRight(ll_remark, true);
		Globalhelp.updateCellContentRight(ll_lisence, true);

		ll_length.setOnClickListener(this);//车长
		ll_weight.setOnClickListener(this);//载重
		ll_remark.setOnClickListener(this);//车型
		ll_lisence.setOnClickListener(this);//车牌号

		// A missing entry in the shared map means add mode with an empty Truck.
		truck = (Truck) BenbenApplication.getInstance().intentParam
				.get("activity_param");

		if (truck == null) {
			truck = new Truck();
			bAddMode = true;
		}

		// rightBtn must be assigned before updateTruckInfo runs, because that method sets its text
		// and listener.
		rightBtn = (Button) view.findViewById(R.id.verifybtn);

		// Runs before the bEditable checks below, since it is what sets bEditable.
		updateTruckInfo();
		
		// The photo slots accept taps only while the truck is editable; otherwise taps go to the
		// read-only viewers below.
		if (bEditable) {
			one_layout.setOnClickListener(this) ;
			two_layout.setOnClickListener(this) ;
		}
		
		updateData();
		updataPhoto();
		
		// A final copy is kept so the anonymous listeners below can read the truck.
		final Truck myTruck = truck ;
		// When read-only, tapping a loaded photo looks up the image loader's disk-cache file for
		// its URL and opens it in an external viewer with ACTION_VIEW.
		if (!bEditable) {
			two_img_back.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File file = ImageLoader.getInstance().getDiskCache().get(myTruck.getPhoto().getUrl());
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							startActivity(intent);
					}
				});
		}
		
		if (!bEditable) {
			one_img_back.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File file = ImageLoader.getInstance().getDiskCache().get(myTruck.getDrivingLicensePic().getUrl());
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							startActivity(intent);
					}
				});
		}
		
		// Reapplies the right-content setting using editability, which replaces the true set
		// earlier.
		Globalhelp.updateCellContentRight(ll_length, bEditable);
		Globalhelp.updateCellContentRight(ll_weight, bEditable);
		Globalhelp.updateCellContentRight(ll_remark, bEditable);
		Globalhelp.updateCellContentRight(ll_lisence, bEditable);
	}
	
	/**
	 * For each slot, if the photo's URL is non-empty the loaded image is shown and the placeholder
	 * hidden; otherwise the placeholder is shown. For example, a truck photo with an empty URL
	 * leaves two_img visible and two_img_back gone.
	 */
	private void updataPhoto(){
		if (Globalhelp.getAVFileUrl(truck.getPhoto()) != null
				&& Globalhelp.getAVFileUrl(truck.getPhoto()).length() > 0) {
			
			Globalhelp.loadImg(two_img_back, Globalhelp.getAVFileUrl(truck.getPhoto()));
			two_img.setVisibility(View.GONE);
			two_img_back.setVisibility(View.VISIBLE);
		} else {
			two_img.setVisibility(View.VISIBLE);
			two_img_back.setVisibility(View.GONE);
		}
		
		if (Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()) != null
				&& Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()).length() > 0) {
			
			Globalhelp.loadImg(one_img_back, Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()));
			one_img.setVisibility(View.GONE);
			one_img_back.setVisibility(View.VISIBLE);
		} else {
			one_img.setVisibility(View.VISIBLE);
			one_img_back.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Certified 0 labels the button "创建" in add mode or "更新" otherwise and attaches the listener.
	 * Certified 1 shows "已认证". Certified 2 shows "认证中" and hides the arrows. Any other value
	 * leaves the label unchanged and the truck editable.
	 */
	void updateTruckInfo() {
		boolean bshow = true;

		// 0 未认证 1 已认证 2 待审核
		if (truck.getCertified() == 0) {
			if (bAddMode)
				rightBtn.setText("创建");
			else
				rightBtn.setText("更新");

			rightBtn.setOnClickListener(this);
		}

		if (truck.getCertified() == 1)
			rightBtn.setText("已认证");

		if (truck.getCertified() == 2) {
			rightBtn.setText("认证中");

			bshow = false;
		}

		Globalhelp.updateCellArrow(ll_length, bshow);
		Globalhelp.updateCellArrow(ll_weight, bshow);
		Globalhelp.updateCellArrow(ll_remark, bshow);
		Globalhelp.updateCellArrow(ll_lisence, bshow);

		// Only certified 2 makes the cells and photos read-only.
		bEditable = bshow;
	}

	/**
	 * Numbers are shown with one decimal place, so a length of 9.6 becomes "9.6米"; a null truck
	 * type is shown as "普通".
	 */
	void updateData() {
		Globalhelp.updateCellContent(ll_length,
				String.format("%.1f米", truck.getLength()));

		Globalhelp.updateCellContent(ll_weight,
				String.format("%.1fT", truck.getDeadWeight()));

		Globalhelp.updateCellContent(ll_remark, truck.getTruckType() == null ? "普通"
					: truck.getTruckType());

		Globalhelp.updateCellContent(ll_lisence,
				truck.getLicenseNumber());
	}

	// 选择图片
	private void goChoosePics() {
		// If the picker cannot be started, the exception is only printed and no result will
		// arrive.
		try {
			Intent picture = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 调用相机
	private void takePic() {
		// Creates a fresh upload path for the chosen slot and passes it as EXTRA_OUTPUT so the
		// camera writes the full image there. If whichImg is still 0, no URI is made and the
		// camera is not started.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mFileUri = null;

		switch (whichImg) {
		case TRUCK_IMG1:
			fileName1 = CacheFileUtils.getUpLoadPhotosPath();
			mFileUri = Uri.fromFile(new File(fileName1));
			break;
		case TRUCK_IMG2:
			fileName2 = CacheFileUtils.getUpLoadPhotosPath();
			mFileUri = Uri.fromFile(new File(fileName2));
			break;
		}

		if (mFileUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}

	/**
	 * Gallery path: queries the DATA column for the content URI on a background thread and
	 * processes that file with BitmapUtil.getPhotoFile(path, false). An empty result shows a
	 * toast; otherwise fileScan runs on the main thread.
	 */
	private void dealPhoto(final Uri uri) {
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		}

		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String tempFileName = "";
				String[] filePathColumns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor c = getActivity().getContentResolver().query(uri,
						filePathColumns, null, null, null);
				if (c != null) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					// An empty cursor or a missing column gives a null path, so the task returns
					// "" and the toast appears.
					String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
					c.close();
					if (picturePath != null)
						tempFileName = BitmapUtil.getPhotoFile(picturePath, false);
				}
				return tempFileName;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TextUtils.isEmpty(result))
					ToastInstance.ShowText("图片为空请重新选择");
				else
					fileScan(result);
			}
		};
		task.execute();
	}
	
	/**
	 * Camera path: processes the captured file with the flag set to true. The result is used only
	 * if it exists as a file and is neither "-1" nor "-2"; nothing happens if the capture file is
	 * missing.
	 */
	private void dealPhoto(final String fileName) {
		if(CacheFileUtils.isExists(fileName)) {
			AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					return BitmapUtil.getPhotoFile(fileName,true);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(CacheFileUtils.isExists(result) && !result.equals("-1") && !result.equals("-2")){
	                    if(CacheFileUtils.isExists(result)) {
	                    	fileScan(result);
	                   }
	                }
				}
			};
			task.execute();
		}
	}

	private void fileScan(String result) {
		String[] strs = result.split("\\|");
		switch (whichImg) {
		case TRUCK_IMG1:
			// The flag is set only in the uncertified state, which is the only state in which the
			// partial update reads it.
			if (truck.getCertified() == 0)
				isDrivingLicensePic = true;
			fileName1 = strs[0];
			if(CacheFileUtils.isExists(fileName1)) {
				try {
					// If AVFile.withFile throws, the truck keeps its old photo, but the
					// placeholder is still hidden.
					truck.setDrivingLicensePic(AVFile.withFile("photo",new File(fileName1)));
					Globalhelp.loadImg(one_img_back, "file://"+fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				one_img.setVisibility(View.GONE);
				one_img_back.setVisibility(View.VISIBLE);
			}
			break;
		case TRUCK_IMG2:
			if (truck.getCertified() == 0)
				isTruckPhoto = true;
			fileName2 = strs[0] ;
			if(CacheFileUtils.isExists(fileName2)) {
				try {
					truck.setPhoto(AVFile.withFile("photo",new File(fileName2)));
					Globalhelp.loadImg(two_img_back, "file://"+fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				two_img.setVisibility(View.GONE);
				two_img_back.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * The popup and its listeners are built once and cached in pop and view. The tip image and
	 * text are reset on every call to match whichImg, and the popup slides in at the bottom of the
	 * content view only if it is not already showing.
	 */
	private void showPopupWindow() {
        if(pop == null){
            pop = new PopupWindow(getActivity());
            view =  getActivity().getLayoutInflater().inflate(R.layout.layout_pop_window, null);

            View mask = view.findViewById(R.id.pop_maskBg);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);

            Button cameraBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button albumBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            
            // A tap on the mask or on cancel closes the popup without picking anything.
            mask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
            
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            // Camera and album both start their activity and then close the popup; whichImg stays
            // set for the result.
            cameraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePic();
                    pop.dismiss();
                }
            });
            albumBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goChoosePics();
                    pop.dismiss();
                }
            });
        }
        
        switch (whichImg) {
		case TRUCK_IMG1:
			((ImageView)view.findViewById(R.id.tips_img)).setImageResource(R.drawable.xingshizheng);
			((TextView)view.findViewById(R.id.tips_tv)).setText("请拍摄行驶证的第一页需能清晰识别车辆信息");
			break;
		case TRUCK_IMG2:
			((ImageView)view.findViewById(R.id.tips_img)).setImageResource(R.drawable.huochetou);
			((TextView)view.findViewById(R.id.tips_tv)).setText("请拍摄真实的车头照片并且包括车牌号");
			break;
		}

        if(!pop.isShowing()){
            View parent = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
            pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-ifs, but a view id matches at most one of
		// them.
		int resId = v.getId();
		if(resId == R.id.one_layout) {
			whichImg = TRUCK_IMG1 ;
			showPopupWindow() ;
		}
		
		if(resId == R.id.two_layout) {
			whichImg = TRUCK_IMG2 ;
			showPopupWindow() ;
		}
		
		if (resId == R.id.backbtn)
			((BenbenBaseActivity) getActivity()).onClick(v);

		if (resId == R.id.verifybtn) {
			// Checks run in order: photos, length, load, then plate; the first failure shows a
			// toast and stops the submit.
			if ((truck.getPhoto() == null) || (truck.getDrivingLicensePic() == null)) {
				ToastInstance.ShowText("请先上传车辆图片和行驶证");
				return;
			}
			
			if (truck.getLength() == 0.0) {
				ToastInstance.ShowText("请输入车长");
				return;
			}

			if (truck.getDeadWeight() == 0.0) {
				ToastInstance.ShowText("请输入载重");
				return;
			}

			if (truck.getLicenseNumber() == null) {
				ToastInstance.ShowText("请输入行驶证号码");
				return;
			}

			// Sets the current user as the creator before either kind of send.
			truck.setCreatedBy((BBUser)BBUser.getCurrentUser());

			// Add mode sends the whole truck, already marked as under review (2).
			if(bAddMode) {
				truck.setCertified(2);
				// 更新车辆信息
				ToastInstance.ShowLoading1() ;
				BenbenApplication.getInstance().benRequestManager.updateTruckInfo(truck,
						new BenRequestHandler() {

							// On success, marks the current user's truck as 2, refreshes the
							// button and editability, leaves the activity and sets the shared
							// refresh flag; on failure, shows the exception text.
							@Override
							public void onRequestEnd4Object(Object obj, Exception ex) {
								ToastInstance.Hide();
								if (ex == null) {
									ToastInstance.ShowText("信息上传成功，等待系统审核中");

									BBUser user = (BBUser)BBUser.getCurrentUser();
									user.getTruck().setCertified(2);
									updateTruckInfo();
									((BenbenBaseActivity) getActivity()).activityOut(null);
									BenbenApplication.IsMineInfoRefresh = true;
								} else
									ToastInstance.ShowText(ex.toString());
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,Exception ex) {
							}
						});
				
			}else if (!bAddMode
					&& truck.getCertified() == 0) {
				// Builds a partial Truck that carries the objectId to identify the record, plus
				// the editable fields, and adds each photo only if its flag shows it was replaced.
				Truck update = new Truck();

				update.setCertified(2);
				update.setObjectId(truck.getObjectId());
				update.setTruckType(truck.getTruckType());
				update.setDeadWeight(truck.getDeadWeight());
				update.setLength(truck.getLength());
				update.setLicenseNumber(truck.getLicenseNumber());
				
				if (isTruckPhoto)
					update.setPhoto(truck.getPhoto());
				
				if (isDrivingLicensePic)
					update.setDrivingLicensePic(truck.getDrivingLicensePic());

				ToastInstance.ShowLoading1() ;
				
				// 更新车辆信息
				BenbenApplication.getInstance().benRequestManager.updateTruckInfo(update,
						new BenRequestHandler() {

							@Override
							public void onRequestEnd4Object(Object obj, Exception ex) {
								ToastInstance.Hide();
								if (ex == null) {
									ToastInstance.ShowText("信息上传成功，等待系统审核中");

									BBUser user = (BBUser)BBUser.getCurrentUser();
									user.getTruck().setCertified(2);
									updateTruckInfo();
									((BenbenBaseActivity) getActivity())
											.activityOut(null);
									BenbenApplication.IsMineInfoRefresh = true;
								} else
									ToastInstance.ShowText(ex.toString());
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,Exception ex) {
							}
						});
			}
		}

		// The input activity gets [mode, title, current value, tag], and the tag in index 3 tells
		// onActivityResult which field to set. For example, a length of 9.6 sends
		// ["content_input_normal","车长","9.6","1"].
		if (resId == R.id.length
				&& bEditable) {
			Intent intent = new Intent(getActivity(),
					ActivityContentInput.class);

			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "车长";
			array[2] = String.format("%.1f", truck.getLength());
			array[3] = "" + 1;

			intent.putExtra("content_input", array);

			((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
					intent);
		}

		// Load uses the same array layout with tag 2.
		if (resId == R.id.weight
				&& bEditable) {
			Intent intent = new Intent(getActivity(),
					ActivityContentInput.class);

			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "载重";
			array[2] = String.format("%.1f", truck.getDeadWeight());
			array[3] = "" + 2;

			intent.putExtra("content_input", array);

			((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
					intent);
		}

		// The dialog lists the driver_chexing_new string array; the chosen index picks the entry,
		// which is stored and shown at once.
		if (resId == R.id.remark
				&& bEditable) {
			new AlertDialog.Builder(getActivity()).setTitle("车型").setItems(

			R.array.driver_chexing_new, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] chexing = getResources().getStringArray(R.array.driver_chexing_new);

					truck.setTruckType(chexing[which]);
					updateData();
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

		// The plate goes to ActicityCarNum with tag 4, and Globalhelp.checkNull prepares the
		// current value.
		if (resId == R.id.lisence
				&& bEditable) {
			Intent intent = new Intent(getActivity(), ActicityCarNum.class);

			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "车牌号";
			array[2] = Globalhelp.checkNull(truck.getLicenseNumber());
			array[3] = "" + 4;

			intent.putExtra("content_input", array);

			((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
					intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled capture or pick is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Globalconfig.QX_FRAGMENT_REQUESTCODE
					&& data != null
					&& data.getStringArrayExtra("content_input") != null) {
				String[] retValue = data.getStringArrayExtra("content_input");

				// The tag chooses the field to set; for example, ["…","载重","12.5","2"] sets the
				// load to 12.5. An unknown tag changes nothing, but updateData still refreshes the
				// cells, and a non-numeric tag makes parseInt throw.
				int tag = Integer.parseInt(retValue[3]);

				switch (tag) {
				case 1:
					truck.setLength(Globalhelp.String2Double(retValue[2]));
					break;
				case 2:
					truck.setDeadWeight(Globalhelp.String2Double(retValue[2]));
					break;
				case 3:
					truck.setNote(retValue[2]);
					break;
				case 4:
					truck.setLicenseNumber(retValue[2]);
					break;
				}

				updateData();
			}
			
			// The gallery returns the chosen image as a content URI in the result data.
			if(requestCode == RETURN_IMAGE_FROM_PICTRE && data != null)
				dealPhoto(data.getData());
			
			// The camera result does not use data; the image is read from the slot's path saved by
			// takePic.
			if(requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {
				case TRUCK_IMG1:
					if(CacheFileUtils.isExists(fileName1))
						dealPhoto(fileName1);
					break;
				case TRUCK_IMG2:
					if(CacheFileUtils.isExists(fileName2))
						dealPhoto(fileName2);
					break;
				}
			}
		}
	}
}
