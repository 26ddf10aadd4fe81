/*
 * Binds one post's data into a list cell: text, relative time, author name and an optional photo.
 * The child views are looked up in onFinishInflate, so displayItem only works on an inflated
 * layout. Tapping the photo opens its disk-cached copy in an external image viewer. Tapping the
 * author area opens a detail screen and passes the publisher through the application's shared
 * parameter map.
 */
package com.zalvenex.commonlib.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import java.io.File;

public class ArticleLayout extends LinearLayout {
	private TextView tv_username,tv_time,tv_content;
	private ImageView img_content;
	/**
	 * Kept for starting activities. The author-click handler casts it to BenbenBaseActivity, so
	 * the cell must be created with such an activity as its context.
	 */
	private Context context;
	
	public ArticleLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public ArticleLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		initViews();	
	}
		
	private void initViews(){
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		img_content = (ImageView) findViewById(R.id.img_content);
	}

		public void displayItem(final Broadcast broadcast){
		final String imgUrl= broadcast.getContentPhoto();
		// Visibility is set in both branches, so a reused cell never keeps the previous item's
		// image state.
		if (TextUtils.isEmpty(imgUrl)) {
			img_content.setVisibility(View.GONE);
		}else {
		   int h = ScreenUtils.getScreenHeight();
		   int w = ScreenUtils.getScreenWidth();
		   
		   int totalWidth = ScreenUtils.getScreenWidth();
		   int tatalHeight =  ScreenUtils.getMeSureHeight(w, h);
	       // The image is sized to the full screen width, with the height coming from
	       // ScreenUtils.getMeSureHeight applied to the screen dimensions.
	       LayoutParams lp = new LayoutParams(totalWidth,tatalHeight);
	       img_content.setAdjustViewBounds(true);
	       img_content.setLayoutParams(lp); 
	       img_content.setVisibility(View.VISIBLE);
	       img_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the loader's disk cache is consulted, so a tap does nothing until the image
				// has been downloaded and cached.
				File cacheFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);  
				// 图片尚未缓存到磁盘时无法打开
				if (cacheFile == null) {
					return;
				}
		        Intent intent = new Intent();  
		        intent.setAction(Intent.ACTION_VIEW);  
		        intent.setDataAndType(Uri.fromFile(cacheFile), "image/*");  
		        context.startActivity(intent);
			}
		});	       
		   Globalhelp.loadImg(img_content, imgUrl);
		}
		tv_content.setText(broadcast.getContent());
		tv_time.setText(Utils.getTime(broadcast.getCreatedAt()));
		// The publisher is dereferenced directly, so every displayed post needs a non-null
		// publisher user.
		tv_username.setText(Globalhelp.checkNull(broadcast.getPublisherUser().getName()));
		findViewById(R.id.user_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入桩友详情页面
				Intent intent = new Intent(context, ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DRIVER_DETAIL));
				// A single-element false array is passed as the intent extra under the key
				// "activity_param".
				boolean ret[] = {false};
				intent.putExtra("activity_param", ret);
				
				// The publisher object is handed over through the application's intentParam map
				// under the same key, so the opened screen can read it from there.
				BenbenApplication.getInstance().intentParam.put("activity_param",
						broadcast.getPublisherUser());				
				((BenbenBaseActivity)context).activityIn(intent);
			}
		});
	}	

	

}
