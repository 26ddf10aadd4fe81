/*
 * Lets the user write a short post, optionally attach one photo from the camera or the gallery,
 * choose a category and submit it. Taps on the image, type row and confirm button all go through
 * the shared onClick. A photo flows from onActivityResult into one of the dealPhoto overloads,
 * which process it on a background thread and pass the result to fileScan. fileScan stores the
 * final path in fileName, which the confirm branch later reads to decide whether to attach the
 * file to the request.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.manager.MyAVObjectManager;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class ActivityArticlePost extends BenbenBaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private final static int RETURN_IMAGE_FROM_PICTRE = 1001;
	private final static int RETURN_IMAGE_FROM_CAMERA = 1002;
	
	private EditText article_etv;
	private TextView article_tv_len,article_type;
	private ImageView article_img;
	/**
	 * Shared path: takePic sets it before the camera opens, fileScan replaces it with the
	 * processed file's path, and the confirm branch reads it to decide whether a photo is sent.
	 */
	private String fileName;//拍照图片文件名
	private PopupWindow pop =null; 
	private LinearLayout ll_popup;
	private View rl_article_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_post);		
		initViews();
	}
	
	private void initViews(){
		article_img = (ImageView) findViewById(R.id.article_img);
		article_etv = (EditText) findViewById(R.id.article_etv);
		article_tv_len = (TextView) findViewById(R.id.article_tv_len);
		article_type = (TextView) findViewById(R.id.article_type);
		// The tag carries the category code that is sent on submit. It starts as "1", the same
		// code the first dialog item maps to.
		article_type.setTag(String.valueOf(1));
		rl_article_type = findViewById(R.id.rl_article_type);
		rl_article_type.setOnClickListener(this);
		
		article_img.setOnClickListener(this);
		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.confirmbtn).setOnClickListener(this);
		findViewById(R.id.rl_article_type).setOnClickListener(this);
		
		article_etv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length against 140; for example, 12 characters
				// display as "12/140".
				int len = s.length();
				article_tv_len.setText(len+"/140");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resId = v.getId();
		if (resId==R.id.article_img) {
			showPopupWindow();
		}
		if (resId==R.id.rl_article_type) {
			new AlertDialog.Builder(ActivityArticlePost.this).setItems(R.array.message_type,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String [] message_type = getResources().getStringArray(R.array.message_type);
							article_type.setText(message_type[which]);
							// Only the first item maps to code 1 and every other item maps to 4;
							// for example, picking the second item (which=1) stores "4".
							article_type.setTag(String.valueOf(
									which==0?1:4));
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).show();
		}
		if (resId==R.id.confirmbtn) {
			// An empty post stops here with a toast, so no request is sent.
			if (article_etv.getText().toString().length()<=0) {
				ToastInstance.ShowText("请输入内容");
				return;
			}
			Map<String,Object> params = new HashMap<>();
			params.put("content", article_etv.getEditableText().toString());
			if (CacheFileUtils.isExists(fileName)) { // none when the camera was cancelled
				File file = new File(fileName);
				params.put("contentPhoto", file);
			}
			params.put("type", 1);
			// The tag always holds a numeric string, either "1" or "4", which is converted here to
			// the category value.
			params.put("category", Globalhelp.String2Int(article_type.getTag().toString()));
			// The loading indicator opened here is hidden on every exit: both callback branches
			// and the IOException catch.
			ToastInstance.ShowLoading1();

			try {
				// The second argument repeats the existence check above, so the manager is told
				// whether a contentPhoto entry was added.
				MyAVObjectManager.getIntance().request(params,CacheFileUtils.isExists(fileName), new Broadcast(),new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						ToastInstance.Hide();						
						if (e==null) {
							ToastInstance.ShowText("发布成功");
							activityOut(null);
						}else {
							ToastInstance.ShowText("发布失败");
						}
					}
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				ToastInstance.Hide();
				ToastInstance.ShowText("发布失败");
			}
		}
	}
	private void showPopupWindow() {
        //如果没有缓存，重新加载popupWindow布局
        if (pop == null) {
            pop = new PopupWindow(ActivityArticlePost.this);

            View view = this.getLayoutInflater().inflate(R.layout.layout_pop_window, null);
            View maskBg = view.findViewById(R.id.pop_maskBg);
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);    // 弹框布局
            pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);

            Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            // 事件
            maskBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();  //点击布局外，关闭弹框
                    ll_popup.clearAnimation();  //清除动画
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            btnCamera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	takePic();
                    // The popup is closed after the camera intent has been started.
                    pop.dismiss();
                }
            });
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goChoosePics();
                    pop.dismiss();
                }
            });
        }
        // 每次显示都加上动画
        if (!pop.isShowing()) {
            // The window's content view serves as the anchor for showing the full-screen popup at
            // the bottom.
            View parent = getWindow().getDecorView().findViewById(android.R.id.content);
            // ll_popup is assigned only when the popup is first built and is reused on every later
            // show.
            ll_popup.startAnimation(AnimationUtils.loadAnimation(ActivityArticlePost.this, R.anim.activity_translate_in));
            pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }

    }
	/**
	 * 从本地选择图片
	 * */
	private void goChoosePics(){
		//去相册选择图片
		try {
			final Intent picture = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	/**
	 * 拍照
	 */
	private void takePic(){
		// 调用系统的拍照功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		// 指定调用相机拍照后照片的储存路径
		fileName = CacheFileUtils.getUpLoadPhotosPath();		
		 // The camera writes its output to this file. Because of that, onActivityResult processes
		 // fileName and not the returned intent's data.
		 Uri uri = Uri.fromFile(new File(fileName)); 
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);			
		}	
	}
	/**
	 * 照片处理
	 * @param uri
	 */
	private void dealPhoto(final Uri uri){
		if (uri==null) {
			ToastInstance.ShowText("图片为空");
			return;
		}
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {		
			protected String doInBackground(Object... arg0) {
				final String[] fileNames = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };
				// Runs on the background thread and asks the content resolver for the picked
				// image's file path.
				Cursor c = getContentResolver().query(uri, fileNames, null,
						null, null);
				String tempFileName = "";
				// 处理图片url
				if (c != null) {
					int columnIndex = c.getColumnIndex(fileNames[0]);
					// The path is null if there is no row or no DATA column. The cursor is closed
					// before the slower bitmap work begins.
					final String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
					c.close();					
					if (picturePath != null)
						tempFileName = BitmapUtil.getPhotoFile(picturePath, false);
				}
				// An empty string means nothing could be resolved, and onPostExecute turns that
				// into a "please choose again" toast.
				return tempFileName;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				//处理剪辑后图片
				if (TextUtils.isEmpty(result)) {
					ToastInstance.ShowText("图片为空请重新选择");
				}else {					
					fileScan(result);
				}				
			};
		};
		task.execute();		
	}

	/**
	 * 拍完照片后调用
	 * @param fileName
	 */
	private void dealPhoto(final String fileName){
		if (CacheFileUtils.isExists(fileName)) {
			//创建异步剪辑图片
			 AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {			
				@Override
				protected String doInBackground(Object... params) {
					// The processing runs off the UI thread. Only onPostExecute touches the views.
					return BitmapUtil.getPhotoFile(fileName, true);
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					//处理剪辑后图片
					if (result != null) {
						if (!CacheFileUtils.isExists(result)) {
							//剪切错误
							ToastInstance.ShowText("出现错误");
						}else if (CacheFileUtils.isExists(result)) {
							fileScan(result);
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * 文件扫描
	 */
	private void fileScan(String result){
		// Keeps only the text before the first '|'. For example, "/p/a.jpg|x" becomes "/p/a.jpg",
		// and a string with no '|' is kept whole.
		fileName = result.split("\\|")[0];	
		Globalhelp.loadImg(article_img, "file://"+fileName);			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored. After a cancelled capture, fileName may
		// therefore name a file that does not exist, which the confirm branch's existence check
		// handles.
		if (resultCode ==RESULT_OK) {
			if (requestCode==RETURN_IMAGE_FROM_CAMERA) {//处理拍完照后返回的数据
				dealPhoto(fileName);
			}else if (requestCode==RETURN_IMAGE_FROM_PICTRE) {//处理从本地打开相册选择图片后返回的数据	
				dealPhoto(data.getData());
			}
		}
	}
		
}
