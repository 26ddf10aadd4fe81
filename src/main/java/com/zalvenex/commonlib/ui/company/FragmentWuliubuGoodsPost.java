/*
 * Builds one Delivery for a logistics center passed in through the application's intentParam map,
 * lets the user fill its fields, and publishes it. onViewCreated binds every cell to the shared
 * onClick, creates the Delivery with type 1 and the current user's id as publisher, and renders it
 * with updateData. onClick opens ActivityContentInput or ActivityAddressChoose with a string array
 * describing the field, shows a picker dialog, or validates and publishes. Edited values return
 * through onActivityResult, which writes them into delivery and calls updateData again. The
 * delivery field is the state every path reads and writes, and mCenter must be set before
 * updateData runs.
 */
package com.zalvenex.commonlib.ui.company;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import vv.cc.tt.misc.ToastInstance;

/**
 * The fragment is its own click listener, so one onClick handles every cell and both title-bar
 * buttons by comparing view ids.
 */
public class FragmentWuliubuGoodsPost extends CubeFragment implements View.OnClickListener{

	public FragmentWuliubuGoodsPost() {
		super();
	}

	/**
	 * Cell views bound in onViewCreated; updateData writes titles, contents or images into them
	 * through Globalhelp, so they must be bound before it runs.
	 */
	RelativeLayout rl_wuliubu ;
	RelativeLayout rl_uploadphoto ;
	LinearLayout ll_publishtime ;
	LinearLayout ll_name ;
	LinearLayout ll_weight ;
	LinearLayout ll_sendfrom ;
	LinearLayout ll_sendto ;
	LinearLayout ll_type ;
	LinearLayout ll_price ;
	LinearLayout ll_tips ;
	LinearLayout ll_timelimit ;
	LinearLayout ll_receiver;
	LinearLayout ll_receiverphone;
	
	/**
	 * Target center read from intentParam under "activity_param". Its name titles the header cell,
	 * and it is set as the delivery's target only after validation passes. updateData dereferences
	 * it, so it must be present when the view is created.
	 */
	LogisticsCenter	mCenter;

	/**
	 * Only while this is true does the back button save the current form as a draft before
	 * leaving.
	 */
	boolean bAddMode = true;
	
	/**
	 * The view comes from the onCreateView override below, not from this method.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root.
		return inflater.inflate(R.layout.fragment_wuliubu_goods_post,null);
	}

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.rightbtn).setOnClickListener(this);
		
		rl_wuliubu = (RelativeLayout) view.findViewById(R.id.goods_wuliubu);
		rl_wuliubu.setOnClickListener(this);
		
		ll_publishtime = (LinearLayout) view.findViewById(R.id.goods_publishtime);
		ll_name = (LinearLayout) view.findViewById(R.id.goods_name);
		ll_weight = (LinearLayout) view.findViewById(R.id.goods_weight);
		ll_sendfrom = (LinearLayout) view.findViewById(R.id.goods_sendfrom);
		ll_sendto = (LinearLayout) view.findViewById(R.id.goods_sendto);
		ll_type = (LinearLayout) view.findViewById(R.id.goods_type);
		ll_price = (LinearLayout) view.findViewById(R.id.goods_price);
		rl_uploadphoto = (RelativeLayout) view.findViewById(R.id.goods_uploadphoto);
		ll_tips = (LinearLayout) view.findViewById(R.id.goods_tips);
		ll_timelimit = (LinearLayout) view.findViewById(R.id.goods_timelimit);
		ll_receiver = (LinearLayout) view.findViewById(R.id.goods_receiver);
		ll_receiverphone = (LinearLayout) view.findViewById(R.id.goods_receiverphone);
		
		ll_publishtime.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_weight.setOnClickListener(this);
		ll_sendfrom.setOnClickListener(this);
		ll_sendto.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		rl_uploadphoto.setOnClickListener(this);
		ll_tips.setOnClickListener(this);
		ll_timelimit.setOnClickListener(this);
		ll_receiver.setOnClickListener(this);
		ll_receiverphone.setOnClickListener(this);
		
		Globalhelp.updateCellTitle(ll_publishtime, "发货时间");
		Globalhelp.updateCellTitle(ll_name, "货物名称");
		Globalhelp.updateCellTitle(ll_type, "货物类型");
		Globalhelp.updateCellTitle(ll_weight, "重量(T)");
		Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
		Globalhelp.updateCellTitle(ll_sendto, "收货地址");
		Globalhelp.updateCellTitle(rl_uploadphoto, "上传照片");
		Globalhelp.updateCellTitle(ll_price, "参考价格");
		Globalhelp.updateCellTitle(ll_tips, "赏金/小费");
		Globalhelp.updateCellTitle(ll_timelimit, "时间限制");
		Globalhelp.updateCellTitle(ll_receiver, "收货人姓名");
		Globalhelp.updateCellTitle(ll_receiverphone, "收货人电话");
		
		// Must be read before updateData at the end of this method, because updateData uses
		// mCenter's name.
		mCenter	=	(LogisticsCenter) BenbenApplication.getInstance()
				.intentParam.get("activity_param");
		
		// A fresh Delivery is made each time the view is created. Type 1 is the first entry of the
		// goods-type list, because the type dialog stores the chosen index plus one.
		delivery = new Delivery();
		delivery.setType(1);
		
		// The publisher starts as a new BBUser holding only the current user's object id.
		// Publishing replaces it with the current user object itself.
		BBUser user = new BBUser();
		user.setObjectId(BBUser.getCurrentUser().getObjectId());
		delivery.setPublisher(user);
		
		updateData();
	}

	/**
	 * Rewrites every cell from delivery and mCenter, so each edit path ends by calling this
	 * instead of updating a single cell. A price unit of 1 shows per tonne and any other unit per
	 * kilogram. For example, price 12.5 with unit 1 shows "12.5元/吨". Weight uses String.valueOf,
	 * so 3 shows "3.0".
	 */
	void updateData(){
		Globalhelp.updateCellTitle(rl_wuliubu, mCenter.getName());
		Globalhelp.updateCellContent(ll_publishtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(),"yyyy-MM-dd"));
		Globalhelp.updateCellContent(ll_name, delivery.getName());
		Globalhelp.updateCellContent(ll_type, Globalhelp.getPreferType(delivery.getType()));
		Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
		Globalhelp.updateCellContent(ll_sendfrom, Globalhelp.getAddressName(delivery.getSendFrom()));
		Globalhelp.updateCellContent(ll_sendto, Globalhelp.getAddressName(delivery.getSendTo()));
		if(delivery.getPriceUnit()==1){
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
		}else{
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/千克", delivery.getPrice()));
		}
		Globalhelp.updateCellImage(rl_uploadphoto, Globalhelp.getAVFileUrl(delivery.getPhoto()));
		
		Globalhelp.updateCellContent(ll_tips, String.format("%.1f", delivery.getBonus()));
		Globalhelp.updateCellContent(ll_receiver, delivery.getReceiverName());
		Globalhelp.updateCellContent(ll_receiverphone, delivery.getReceiverPhone());
		// Valid hours get an hours suffix, so 24 shows as "24小时".
		Globalhelp.updateCellContent(ll_timelimit, String.valueOf(delivery.getValidHour())+"小时");
	}
	
	@Override
	public void onClick(View v) {
		// Each branch is a separate if on the id. Because the ids differ, one click runs at most
		// one branch.
		int resid = v.getId();

		if(resid==R.id.backbtn){
			if(bAddMode){
				// The draft is stored as JSON under key goods_post in the BenbenwuliuConfig
				// preferences. commit writes synchronously, before the activity handles the back
				// click.
				String json = delivery.toJSONObject().toString();
				SharedPreferences sp = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
				sp.edit().putString("goods_post", json).commit();
			}
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if(resid==R.id.rightbtn){

			// Checks run in form order and stop at the first failure with a toast naming that
			// field, so one tap shows one message. The name must be non-null and non-empty. Weight
			// and valid hours fail only when negative, and price fails only when exactly 0. An
			// address fails when Globalhelp returns an empty name for it.
			if(delivery.getName()==null||delivery.getName().length()==0){
				ToastInstance.ShowText("请输入货物名称");
				return;
			}
			
			if(delivery.getWeight()<0){
				ToastInstance.ShowText("请输入重量");
				return;
			}
			
			if(Globalhelp.getAddressName(delivery.getSendFrom()).length()==0){
				ToastInstance.ShowText("请输入发货地址");
				return;
			}
			if(Globalhelp.getAddressName(delivery.getSendTo()).length()==0){
				ToastInstance.ShowText("请输入收货地址");
				return;
			}
			if(delivery.getPrice()==0){
				ToastInstance.ShowText("请输入参考价格");
				return;
			}
			if(delivery.getValidHour()<0){
				ToastInstance.ShowText("请输入时间限制");
				return;
			}

			// Set only after validation, so a rejected form keeps the id-only publisher from
			// onViewCreated and no target center.
			delivery.setPublisher((BBUser)BBUser.getCurrentUser());
			delivery.setTargetLC(mCenter);
			
			//Send to server
			ToastInstance.ShowLoading1();
			// The loading toast is hidden in the callback whether or not an error came back. On
			// success, a dialog asks whether to continue. Confirming just closes it and keeps the
			// filled form for another post. Cancelling leaves the screen through activityOut.
			BenbenApplication.getInstance().benRequestManager.publishDelivery(delivery, new BenRequestHandler() {
				
				@Override
				public void onRequestEnd4Object(Object result, Exception e) {
					ToastInstance.Hide();
					if(e==null){
						new AlertDialog.Builder(getActivity())
						.setTitle("发布成功，是否继续？")
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
		                    @Override
		                    public void onClick(DialogInterface arg0, int arg1) {
		                        arg0.dismiss();
		                    }
		                })
		                .setNegativeButton("取消", new DialogInterface.OnClickListener() {				
		                    @Override
		                    public void onClick(DialogInterface arg0, int arg1) {
		                    	arg0.dismiss();
		                    	((BenbenBaseActivity)getActivity()).activityOut(null);
		                    }
		                })
		                .show();
					}
					else
						ToastInstance.ShowText("发布失败");
				}
				
				// Required by BenRequestHandler; it does nothing here.
				@Override
				public void onRequestEnd4Array(ArrayList list, Exception e) {
				}
			});
		}
		
		// Each text field opens ActivityContentInput with a four-slot array: mode, title, current
		// value and, in normal mode, the cell id as a string. onActivityResult reads that id back
		// from slot 3 to know which field to set.
		if(resid==R.id.goods_name){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "货物名称";
			array[2] = delivery.getName();
			array[3] = String.valueOf(R.id.goods_name);
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_weight){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "重量(吨)";
			// Prefilled with one decimal, so a weight of 3 appears as "3.0".
			array[2] = String.format("%.1f", delivery.getWeight());
			array[3] = String.valueOf(R.id.goods_weight);
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_price){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			// Price mode sends the current unit in slot 3 instead of a cell id. The result returns
			// the price in slot 1 and the unit in slot 2.
			array[0] = "content_input_price";
			array[1] = "参考报价";
			array[2] = String.format("%.1f", delivery.getPrice());
			array[3] = String.format("%d", delivery.getPriceUnit());
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_tips){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "赏金/小费";
			array[2] = String.format("%.1f", delivery.getBonus());
			array[3] = String.valueOf(R.id.goods_tips);
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_timelimit){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			// Comment mode carries an explanation in slot 3. Within the limit, only followed
			// drivers see this listing; after it, every driver can search for it. The hours come
			// back in slot 2.
			array[0] = "content_input_comment";
			array[1] = "有效时间";
			array[2] = String.format("%d", delivery.getValidHour());
			array[3] = "在时间限制内，只有关注的司机可以看到这个货源；超过设定的时间，系统内所有司机都可以搜索到这个货源";
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_receiver){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "收货人姓名";
			array[2] = delivery.getReceiverName();
			array[3] = String.valueOf(R.id.goods_receiver);
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_receiverphone){
			Intent intent = new Intent(getActivity(), ActivityContentInput.class);
			String[] array = new String[4];
			array[0] = "content_input_normal";
			array[1] = "收货人电话";
			array[2] = delivery.getReceiverPhone();
			array[3] = String.valueOf(R.id.goods_receiverphone);
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}

		// The chosen list index is stored plus one, so the first item becomes type 1. updateData
		// then shows the matching name.
		if(resid==R.id.goods_type){
			new AlertDialog.Builder(getActivity())
			.setTitle("货物类型")
			.setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					getResources().getStringArray(R.array.goods_type);
					delivery.setType(arg1+1);
					arg0.dismiss();
					updateData();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {				
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                	arg0.dismiss();
                }
            })
            .show();
		}
		// The picker opens on today's date. Calendar months start at 0, so month index 2 becomes
		// "03" in the yyyy-MM-dd string. That string is parsed back into a Date.
		if(resid==R.id.goods_publishtime){
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view,
						int year, int monthOfYear,
						int dayOfMonth) {
					try{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						
						String dstr = String.format("%d-%02d-%02d", year,monthOfYear+1,dayOfMonth);
						delivery.setDeliverDate(sdf.parse(dstr));
						updateData();
						
					}catch(ParseException e){
						// If parsing fails, the trace is printed and the delivery date and cells
						// stay unchanged.
						e.printStackTrace();
					}
				}
			},
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH)).show();
		}

		// The address chooser gets "1" for the sender side and "2" for the receiver side. The same
		// value comes back as activity_param and selects which address to set. An existing address
		// is passed as province, city, district and name to prefill the chooser.
		if(resid==R.id.goods_sendfrom){
			Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
			intent.putExtra("activity_param", "1");
			if(delivery.getSendFrom()!=null){
				String[] str = new String[4];
				str[0] = delivery.getSendFrom().getProvince();
				str[1] = delivery.getSendFrom().getCity();
				str[2] = delivery.getSendFrom().getDistrict();
				str[3] = delivery.getSendFrom().getName();
				intent.putExtra("activity_param1", str);
			}
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
		if(resid==R.id.goods_sendto){
			Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
			intent.putExtra("activity_param", "2");
			if(delivery.getSendTo()!=null){
				String[] str = new String[4];
				str[0] = delivery.getSendTo().getProvince();
				str[1] = delivery.getSendTo().getCity();
				str[2] = delivery.getSendTo().getDistrict();
				str[3] = delivery.getSendTo().getName();
				intent.putExtra("activity_param1", str);
			}
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this,intent);
		}
	
		// The album option uses ACTION_GET_CONTENT for any image, and the camera option uses the
		// image-capture action. Both are started from this fragment, so the result returns to
		// onActivityResult with the request code.
		if(resid==R.id.goods_uploadphoto){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("");
			builder.setMessage("选择照片");

			builder.setPositiveButton("从系统相册选择",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					getActivity().startActivityFromFragment(FragmentWuliubuGoodsPost.this, intent, Globalconfig.QX_OPENALBUM);
				}
			});
			builder.setNeutralButton("拍照",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					getActivity().startActivityFromFragment(FragmentWuliubuGoodsPost.this, intent, Globalconfig.QX_CAPTURE);
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		
		if(resid==R.id.goods_wuliubu){
			
		}

	
	}

	/**
	 * The form's single working object, shared by every handler. It is created in onViewCreated
	 * and reused after a successful publish.
	 */
	Delivery delivery;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK, or that have no data, go to the superclass. Otherwise the three
		// checks below are independent, so each extra present in the result is applied.
		if(resultCode==Activity.RESULT_OK && data!=null){
			
			if(data.getStringArrayExtra("content_input")!=null){
				String[] str = data.getStringArrayExtra("content_input");
				
				// Price results carry the price in slot 1 and the unit in slot 2. Comment results
				// carry hours in slot 2. Normal results carry the value in slot 2 and the cell id
				// in slot 3.
				if(str[0].equalsIgnoreCase("content_input_price")){
					delivery.setPrice(Globalhelp.String2Double(str[1]));
					delivery.setPriceUnit(Globalhelp.String2Int(str[2]));
				}
				if(str[0].equalsIgnoreCase("content_input_comment")){
					delivery.setValidHour(Globalhelp.String2Int(str[2]));
				}
				
				if(str[0].equalsIgnoreCase("content_input_normal")){
					
					// Parses the id string sent out in slot 3 so it can be compared with the R ids
					// below.
					int resid = Globalhelp.String2Int(str[3]);

					if(resid==R.id.goods_name){
						delivery.setName(str[2]);
					}
					
					if(resid==R.id.goods_weight){
						delivery.setWeight(Globalhelp.String2Double(str[2]));
					}

					if(resid==R.id.goods_tips){
						delivery.setBonus(Globalhelp.String2Double(str[2]));
					}
					
					if(resid==R.id.goods_timelimit){
						delivery.setValidHour(Globalhelp.String2Int(str[2]));
					}

					if(resid==R.id.goods_receiver){
						delivery.setReceiverName(str[2]);
					}

					if(resid==R.id.goods_receiverphone){
						delivery.setReceiverPhone(str[2]);
					}
				}
				
				updateData();
			}
			
			
			// Any param other than "1" sets the destination. A null param leaves both addresses
			// unchanged but still refreshes the cells. checkNull is applied to each of the four
			// parts before they are stored.
			if(data.getStringArrayExtra("address_choose")!=null){
				String[] str =  data.getStringArrayExtra("address_choose");
				
				String param = data.getStringExtra("activity_param");
				
				Address address = new Address();
				address.setProvince(Globalhelp.checkNull(str[0]));
				address.setCity(Globalhelp.checkNull(str[1]));
				address.setDistrict(Globalhelp.checkNull(str[2]));
				address.setName(Globalhelp.checkNull(str[3]));
				
				if(param!=null){
					if(param.equalsIgnoreCase("1")){
						delivery.setSendFrom(address);
					}
					else{
						delivery.setSendTo(address);
					}
				}
				updateData();
			}

			// Results carrying a uri are turned into a file path by Globalhelp. Results without
			// one are read as the bitmap in the "data" extra and written to a file. Either way,
			// the file becomes an AVFile named photo and the cell shows it through a file URI. Any
			// exception, such as missing extras, shows a toast asking the user to choose again and
			// keeps the previous photo.
			if(requestCode==Globalconfig.QX_CAPTURE||requestCode==Globalconfig.QX_OPENALBUM){
				try{
					Uri uri = data.getData();
					if(uri!=null){
						String file = Globalhelp.getBitmapFileFromCapture(getActivity(),uri);
						delivery.setPhoto(AVFile.withFile("photo", new File(file)));
						Globalhelp.updateCellImage(rl_uploadphoto, "file://"+file);
					}else{
						Bitmap bmp = (Bitmap) data.getExtras().get("data");
						String file = Globalhelp.getBitmapFileFromCapture1(getActivity(),bmp);
						delivery.setPhoto(AVFile.withFile("photo", new File(file)));						
						Globalhelp.updateCellImage(rl_uploadphoto, "file://"+file);
					}
				}catch(Exception e){
					ToastInstance.ShowText("图片为空请重新选择");
				}
			}
			
		}
		else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
