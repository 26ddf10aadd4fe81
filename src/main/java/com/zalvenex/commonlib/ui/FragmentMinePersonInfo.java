/*
 * Shows the signed-in user's profile (name, contact, ID number, ID photo, driving licence photo
 * and rank) and lets them edit it and submit it for certification. Edits are only accepted while
 * the certified status is 0. Name and ID number are typed in ActivityContentInput and return
 * through onActivityResult. Photos come from the camera or gallery via a bottom popup, are
 * processed on an AsyncTask, and are then uploaded. Each change sends a BBUser carrying only the
 * objectId and the changed field to updateUserInfo, and on success copies it into the current user
 * and its cell. whichImg, set when a photo row is tapped, tells takePic, onActivityResult and
 * fileScan which photo is meant.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMinePersonInfo extends CubeFragment implements OnClickListener {

	/**
	 * Row views found in onViewCreated; updateCertificateStatus and the upload callbacks write
	 * into them, so they must be assigned first.
	 */
	LinearLayout ll_name;
	LinearLayout ll_contact;
	LinearLayout ll_personid;
	RelativeLayout rl_personlisence;
	RelativeLayout rl_driverlisence;
	LinearLayout ll_rank;
	Button rightBtn;

	/**
	 * onCreateView is overridden below and inflates the layout itself without calling this hook,
	 * so its null result is not used for the view.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout params on the inflated root element are not applied to a
		// parent here.
		return inflater.inflate(R.layout.fragment_mine_person, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.verifybtn).setOnClickListener(this);
		view.findViewById(R.id.quitbtn).setOnClickListener(this);

		// 这里记得注册一下哟~~~~~~~~~~~~~~！
		view.findViewById(R.id.personalidpic).setOnClickListener(this);
		view.findViewById(R.id.driveridpic).setOnClickListener(this);

		ll_name = (LinearLayout) view.findViewById(R.id.name);
		ll_contact = (LinearLayout) view.findViewById(R.id.contact);
		ll_personid = (LinearLayout) view.findViewById(R.id.personalid);
		rl_personlisence = (RelativeLayout) view.findViewById(R.id.personalidpic);
		rl_driverlisence = (RelativeLayout) view.findViewById(R.id.driveridpic);
		ll_rank = (LinearLayout) view.findViewById(R.id.rank);

		Globalhelp.updateCellTitle(ll_name, "姓名");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_personid, "身份证号");
		Globalhelp.updateCellTitle(rl_personlisence, "身份证");
		Globalhelp.updateCellTitle(rl_driverlisence, "驾驶证");
		Globalhelp.updateCellTitle(ll_rank, "认证星级");

		ll_name.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_personid.setOnClickListener(this);
		rl_personlisence.setOnClickListener(this);
		rl_driverlisence.setOnClickListener(this);
		ll_rank.setOnClickListener(this);

		// Declared final so the image-tap listeners below can read the same user object when they
		// fire.
		final BBUser user = (BBUser) BBUser.getCurrentUser();

		rightBtn = (Button) view.findViewById(R.id.verifybtn);

		// Must run after rightBtn and the row fields are assigned, since it sets the button text
		// and the row arrows.
		updateCertificateStatus();

		Globalhelp.updateCellContent(ll_name, user.getName());
		Globalhelp.updateCellContent(ll_contact, user.getUsername());
		Globalhelp.updateCellContent(ll_personid, user.getPersonalID());

		Globalhelp.updateCellImage(rl_personlisence, Globalhelp.getAVFileUrl(user.getPersonalIdPic()));
		Globalhelp.updateCellImage(rl_driverlisence, Globalhelp.getAVFileUrl(user.getLicensePic()));

		Globalhelp.updateCellRank(ll_rank, user.getRank());

		// Once the status is non-zero, tapping the ID thumbnail opens the image loader's
		// disk-cached copy of that picture in an external viewer. While the status is 0, taps fall
		// through to the row's own listener, which opens the photo picker instead.
		if (user.getCertified() != 0) {
			ImageView iv = (ImageView) rl_personlisence.findViewById(R.id.cellimage);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					File cacheFile = ImageLoader.getInstance().getDiskCache()
							.get(Globalhelp.getAVFileUrl(user.getPersonalIdPic()));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(cacheFile), "image/*");
					startActivity(intent);
				}
			});
		}
		if (user.getCertified() != 0) {
			ImageView iv = (ImageView) rl_driverlisence.findViewById(R.id.cellimage);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					File cacheFile = ImageLoader.getInstance().getDiskCache().get(Globalhelp.getAVFileUrl(user.getLicensePic()));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(cacheFile), "image/*");
					startActivity(intent);
				}
			});
		}

		// The driving licence row is only kept for the driver client type; other clients never see
		// it.
		if (PubHelper.getClientType() != BenbenApplication.clientType.AppDriver) {
			rl_driverlisence.setVisibility(View.GONE);
		}
	}

	/**
	 * Values stored in whichImg: 1 for the ID photo, 2 for the licence photo. While whichImg is
	 * still 0, takePic leaves uri null and launches nothing.
	 */
	private static final int PERSON_IMG1 = 1;
	private static final int PERSON_IMG2 = 2;
	private int whichImg;
	/**
	 * Request codes used to tell gallery results from camera results in onActivityResult.
	 */
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
	private static final int RETURN_IMAGE_FROM_CAMERA = 1002;

	/**
	 * Created on first use and then reused, so the listeners are attached only once.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View view;

	// 底部显示从相册选取和拍照的选项
	private void showPopupWindow() {
		// The popup fills the screen, and the mask view covers the area outside ll_popup, so a tap
		// outside the panel dismisses it.
		if (pop == null) {
			pop = new PopupWindow(getActivity());
			view = getActivity().getLayoutInflater().inflate(R.layout.layout_pop_window, null);
			final View mask = view.findViewById(R.id.pop_maskBg);
			ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);

			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);

			Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			// 遮罩层点击事件
			mask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			// 取消按钮事件
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			// 拍照按钮事件
			btnCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// takePic runs before dismiss and reads whichImg, which onClick set before
					// opening the popup.
					takePic();
					pop.dismiss();
				}
			});
			// 从相册选取按钮事件
			btnPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goChoosePics();
					pop.dismiss();
				}
			});
		}
		// Guards against a second show while the popup is up. The panel's slide-in animation is
		// started just before it is anchored to the bottom of the content view.
		if (!pop.isShowing()) {
			// 获取当前整个屏幕的根布局View
			View parent = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
			pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	// 从相册选择照片
	private void goChoosePics() {
		// Any exception thrown while launching, such as no app handling the pick intent, is only
		// printed, and nothing is shown to the user.
		try {
			Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Camera output paths for the ID photo and licence photo. fileScan later overwrites them with
	 * the processed file path.
	 */
	private String fileName1;
	private String fileName2;

	// 调用相机拍照并获取返回结果
	private void takePic() {
		// A fresh upload path is created for the chosen slot and passed as EXTRA_OUTPUT, so the
		// camera writes the full image there. The result intent may then carry no data, and
		// onActivityResult reads the file back through fileName1 or fileName2.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;
		switch (whichImg) {
		case PERSON_IMG1:
			fileName1 = CacheFileUtils.getUpLoadPhotosPath();
			uri = Uri.fromFile(new File(fileName1));
			break;
		case PERSON_IMG2:
			fileName2 = CacheFileUtils.getUpLoadPhotosPath();
			uri = Uri.fromFile(new File(fileName2));
			break;
		}
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}

	/**
	 * Status 0 shows "go certify" and makes the button clickable. Status 1 shows "certified" with
	 * no listener. Status 2 shows "certifying" with no listener and hides the arrows. The contact
	 * row never shows an arrow, in any status.
	 */
	void updateCertificateStatus() {
		final BBUser user = (BBUser) BBUser.getCurrentUser();

		boolean bshow = true;
		if (user.getCertified() == 0) {
			rightBtn.setText("去认证");
			rightBtn.setOnClickListener(this);
		}

		if (user.getCertified() == 1) {
			rightBtn.setText("已认证");
			rightBtn.setOnClickListener(null);
		}

		if (user.getCertified() == 2) {
			rightBtn.setText("认证中");
			rightBtn.setOnClickListener(null);
			bshow = false;
		}

		Globalhelp.updateCellArrow(ll_name, bshow);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_personid, bshow);
		Globalhelp.updateCellArrow(rl_personlisence, bshow);
		Globalhelp.updateCellArrow(rl_driverlisence, bshow);
	}

	@Override
	public void onClick(View v) {

		int resid = v.getId();

		final BBUser user = (BBUser) BBUser.getCurrentUser();
		// Editing name, ID number or photos is only allowed while the status is 0. The back, quit
		// and verify buttons below work in any status.
		if (user.getCertified() == 0) {

			if (resid == R.id.name) {
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				// The fourth element ("1" for name, "2" for ID number) comes back in the result
				// array and decides which field onActivityResult updates.
				String[] array = { "content_input_normal", "用户名", user.getName(), "1" };
				intent.putExtra("content_input", array);

				((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
			}
			if (resid == R.id.personalid) {
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = { "content_input_normal", "身份证号", user.getPersonalID(), "2" };
				intent.putExtra("content_input", array);
				// The ID-number editor is limited to 18 characters and a numeric keyboard.
				intent.putExtra("content_input_normal_limit", 18);
				intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);

				((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
			}
			if (resid == R.id.personalidpic) {
				// whichImg is set before the popup opens because the camera and gallery paths
				// later read it to know which photo slot to fill.
				whichImg = PERSON_IMG1;
				showPopupWindow();

			}
			if (resid == R.id.driveridpic) {
				whichImg = PERSON_IMG2;
				showPopupWindow();
			}
		}
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity) getActivity()).onClick(v);
		}
		if (resid == R.id.quitbtn) {
			getActivity().setResult(Globalconfig.QX_ACTIVITY_QUIT);
			getActivity().finish();
		}
		// The verify button checks that the required photos exist: only the ID photo for
		// non-driver clients, both photos for drivers. It also checks that the name is non-empty.
		// It then requests status 2, and on success updateCertificateStatus turns the button into
		// "certifying" with no listener.
		if (resid == R.id.verifybtn) {
			if (PubHelper.getClientType() != BenbenApplication.clientType.AppDriver) {
				if (user.getPersonalIdPic() == null) {
					ToastInstance.ShowText("请先上传身份证照片");
					return;
				}
			} else {
				if (user.getPersonalIdPic() == null || user.getLicensePic() == null) {
					ToastInstance.ShowText("请先上传身份证和驾驶证照片");
					return;
				}
			}
			if (user.getName() == null || user.getName().length() == 0) {
				ToastInstance.ShowText("请先输入姓名");
				return;
			}
			// Only objectId and the new status are set, so the update touches just the certified
			// field.
			BBUser updateUser = new BBUser();
			updateUser.setObjectId(user.getObjectId());
			updateUser.setCertified(2);

			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.updateUserInfo(updateUser, new BenRequestHandler() {
				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
					ToastInstance.Hide();

					// On error the local status stays unchanged and the user is asked to retry.
					if (ex == null) {
						((BBUser) BBUser.getCurrentUser()).setCertified(2);
						updateCertificateStatus();
					} else {
						ToastInstance.ShowText("发送失败，请重试");
					}
				}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {

				}

			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every branch, including the gallery, camera and tag-coded ones, is ignored unless the
		// result is RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Globalconfig.QX_FRAGMENT_REQUESTCODE && resultCode == Activity.RESULT_OK && data != null
					&& data.getStringArrayExtra("content_input") != null) {
				String[] array = data.getStringArrayExtra("content_input");
				final BBUser update = new BBUser();
				update.setObjectId(BBUser.getCurrentUser().getObjectId());

				// For example, a returned array of {"content_input_normal", "用户名", "Li", "1"}
				// updates the name to "Li"; any other fourth element updates the ID number.
				if (array[3].equalsIgnoreCase("1"))
					update.setName(array[2]);
				else
					update.setPersonalID(array[2]);

				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.updateUserInfo(update, new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();

						// The local user and cell change only after the server accepts the update;
						// on error the old value stays shown with no message.
						if (ex == null) {
							if (array[3].equalsIgnoreCase("1")) {
								((BBUser) BBUser.getCurrentUser()).setName(update.getName());
								Globalhelp.updateCellContent(ll_name, update.getName());
							} else {
								((BBUser) BBUser.getCurrentUser()).setPersonalID(update.getPersonalID());
								Globalhelp.updateCellContent(ll_personid, update.getPersonalID());
							}
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
			}

			// 相册选取照片并获取返回结果
			if (requestCode == RETURN_IMAGE_FROM_PICTRE && data != null) {
				Uri uri = data.getData();
				dealPhoto(uri);
			}
			// 相机拍照并获取返回结果
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {
				case PERSON_IMG1:
					if (CacheFileUtils.isExists(fileName1)) {
						dealPhoto(fileName1);
					}
					break;
				case PERSON_IMG2:
					if (CacheFileUtils.isExists(fileName2)) {
						dealPhoto(fileName2);
					}
					break;
				}
			}

			// The request code is mapped to a photo slot by arithmetic. For example, 61153 or
			// 61169 gives tag 1 (ID photo), and 61154 or 61170 gives tag 2 (licence). Any other
			// code leaves tag at -1 and skips the block.
			int tag = -1;
			if (requestCode > 61152 && requestCode < 61155)
				tag = requestCode - 61152;
			if (requestCode > 61168 && requestCode < 61171)
				tag = requestCode - 61168;

			if (tag > 0) {

				try {
					final Uri uri = data.getData();

					final BBUser update = new BBUser();
					update.setObjectId(BBUser.getCurrentUser().getObjectId());

					String file;
					// A null Uri means the image was captured to the slot's own path, so fileName1
					// or fileName2 is read according to the tag.
					if (uri == null) {
						if (tag == 2) {
							file = Globalhelp.getBitmapFileFromCapture(getActivity(), fileName2);
						} else {
							file = Globalhelp.getBitmapFileFromCapture(getActivity(), fileName1);
						}
					} else {
						file = Globalhelp.getBitmapFileFromCapture(getActivity(), uri);
						String[] filePathColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
						Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
						// If the media store reports a DATA path for the Uri, the file is rebuilt
						// from that path and replaces the result taken from the Uri.
						if (c != null) {
							int columnIndex = c.getColumnIndex(filePathColumns[0]);
							String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
							c.close();
							if (picturePath != null)
								file = Globalhelp.getBitmapFileFromCapture(getActivity(), picturePath);
						}
					}
					// Both slots wrap their file as an AVFile named "photo"; only the target field
					// differs.
					if (tag == 2)
						update.setLicensePic(AVFile.withFile("photo", new File(file)));
					else
						update.setPersonalIdPic(AVFile.withFile("photo", new File(file)));
					final int photoType = tag;
					ToastInstance.ShowLoading1();
					BenbenApplication.getInstance().benRequestManager.updateUserInfo(update, new BenRequestHandler() {
						@Override
						public void onRequestEnd4Object(Object obj, Exception ex) {
							ToastInstance.Hide();

							if (ex == null) {
								if (photoType == 1) {
									((BBUser) BBUser.getCurrentUser()).setPersonalIdPic(update.getPersonalIdPic());
									Globalhelp.updateCellImage(rl_personlisence,
											Globalhelp.getAVFileUrl(((BBUser) BBUser.getCurrentUser()).getPersonalIdPic()));
								} else {
									((BBUser) BBUser.getCurrentUser()).setLicensePic(update.getLicensePic());
									Globalhelp.updateCellImage(rl_driverlisence,
											Globalhelp.getAVFileUrl(((BBUser) BBUser.getCurrentUser()).getLicensePic()));
								}
							}
						}

						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception ex) {
						}
					});

				} catch (IOException e) {
					ToastInstance.ShowText("图片为空请重新选择");
				}
			}
		}
	}

	/**
	 * The media-store lookup runs on a background thread, and its result comes back on the main
	 * thread. Any failed step leaves the result as the empty string, which shows an "image empty"
	 * message instead of uploading.
	 */
	private void dealPhoto(Uri uri) {
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		}
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String tempFileName = "";
				String[] filePathColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
				Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
				if (c != null) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
					c.close();
					// The false flag here differs from the true used for camera files in the other
					// dealPhoto overload.
					if (picturePath != null)
						tempFileName = BitmapUtil.getPhotoFile(picturePath, false);
				}
				return tempFileName;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TextUtils.isEmpty(result)) {
					ToastInstance.ShowText("图片为空请重新选择");
				} else {
					fileScan(result);
				}
			}

		};
		task.execute();
	}

	/**
	 * Camera files are processed in the background. The result must be an existing file and not
	 * the "-1" or "-2" markers before it is handed to fileScan; otherwise the photo is dropped
	 * without a message.
	 */
	private void dealPhoto(final String fileName) {
		if (CacheFileUtils.isExists(fileName)) {
			AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					return BitmapUtil.getPhotoFile(fileName, true);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (CacheFileUtils.isExists(result) && !result.equals("-1") && !result.equals("-2")) {
						if (CacheFileUtils.isExists(result)) {
							fileScan(result);
						}
					}

				}

			};
			task.execute();
		}
	}

	/**
	 * The processed result may hold several parts separated by "|"; only the first part is used as
	 * the file path. whichImg picks the slot, and the path replaces fileName1 or fileName2 before
	 * the upload.
	 */
	private void fileScan(String result) {
		String[] strs = result.split("\\|");
		final BBUser update = new BBUser();
		update.setObjectId(BBUser.getCurrentUser().getObjectId());
		switch (whichImg) {
		case PERSON_IMG1:
			this.fileName1 = strs[0];
			if (CacheFileUtils.isExists(fileName1)) {
				try {
					update.setPersonalIdPic(AVFile.withFile("photo", new File(fileName1)));
					updatephoto(update, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case PERSON_IMG2:
			this.fileName2 = strs[0];
			ToastInstance.ShowText(fileName2);
			if (CacheFileUtils.isExists(fileName2)) {
				try {
					update.setLicensePic(AVFile.withFile("photo", new File(fileName2)));
					updatephoto(update, 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * photoType 1 updates the ID photo and any other value updates the licence. On success the
	 * uploaded AVFile is copied into the current user and the cell reloads from its URL; on
	 * failure a "fail" toast is shown and the old image stays.
	 */
	private void updatephoto(final BBUser update, final int photoType) {
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.updateUserInfo(update, new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();

				if (ex == null) {
					if (photoType == 1) {
						((BBUser) BBUser.getCurrentUser()).setPersonalIdPic(update.getPersonalIdPic());
						Globalhelp.updateCellImage(rl_personlisence,
								Globalhelp.getAVFileUrl(((BBUser) BBUser.getCurrentUser()).getPersonalIdPic()));
					} else {
						((BBUser) BBUser.getCurrentUser()).setLicensePic(update.getLicensePic());
						Globalhelp.updateCellImage(rl_driverlisence,
								Globalhelp.getAVFileUrl(((BBUser) BBUser.getCurrentUser()).getLicensePic()));
					}
				} else {
					ToastInstance.ShowText("fail");
				}
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
			}

		});
	}
}
