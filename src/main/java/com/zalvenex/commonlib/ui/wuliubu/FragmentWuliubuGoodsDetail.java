/*
 * Shows a read-only detail screen for one Delivery, which it takes from the application-wide
 * intentParam map under "activity_param". onViewCreated binds the cell layouts, hides most of
 * their arrows, sets their titles and fills their contents from the delivery. onClick then uses
 * the same delivery field to go back, call the publisher, forward the goods or open the
 * publisher's detail page. A click before onViewCreated has run would find delivery unset. Both
 * navigation branches put an object back into the same map slot before starting ActivityCommon, so
 * the next screen reads it from there rather than from the intent.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

public class FragmentWuliubuGoodsDetail extends CubeFragment implements View.OnClickListener {

	LinearLayout ll_status;
	LinearLayout ll_publisher;
	LinearLayout ll_name;
	LinearLayout ll_type;
	LinearLayout ll_weight;
	LinearLayout ll_sendfrom;
	LinearLayout ll_sendto;
	LinearLayout ll_sendtime;
	LinearLayout ll_price;
	RelativeLayout ll_image;
	LinearLayout ll_receiver;
	LinearLayout ll_receiverphone;
	Delivery delivery;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built in the onCreateView override below, so this CubeFragment hook
		// contributes no view.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and the fragment framework attaches the returned
		// view itself.
		return inflater.inflate(R.layout.fragment_delivery_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.contactbtn).setOnClickListener(this);
		view.findViewById(R.id.forwardbtn).setOnClickListener(this);
		ll_status = (LinearLayout)view.findViewById(R.id.goods_status);
		ll_publisher = (LinearLayout)view.findViewById(R.id.goods_publisher);
		ll_publisher.setOnClickListener(this);
		ll_name = (LinearLayout)view.findViewById(R.id.goods_name);
		ll_type = (LinearLayout)view
				.findViewById(R.id.goods_type);
		ll_weight = (LinearLayout)view
				.findViewById(R.id.goods_weight);
		ll_sendfrom = (LinearLayout)view
				.findViewById(R.id.goods_sendfrom);
		ll_sendto = (LinearLayout)view
				.findViewById(R.id.goods_sendto);
		ll_sendtime = (LinearLayout)view
				.findViewById(R.id.goods_sendtime);
		ll_price = (LinearLayout)view
				.findViewById(R.id.goods_price);
		ll_image = (RelativeLayout)view
				.findViewById(R.id.goods_image);
		ll_receiver = (LinearLayout)view
				.findViewById(R.id.goods_receiver);
		ll_receiverphone = (LinearLayout)view
				.findViewById(R.id.goods_receiverphone);
		

		// Arrows are hidden on every cell except status and publisher, which keep whatever the
		// layout defines; publisher is also the only cell with a click listener.
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_type, false);
		Globalhelp.updateCellArrow(ll_weight, false);
		Globalhelp.updateCellArrow(ll_sendfrom, false);
		Globalhelp.updateCellArrow(ll_sendto, false);
		Globalhelp.updateCellArrow(ll_sendtime, false);
		Globalhelp.updateCellArrow(ll_price, false);
		Globalhelp.updateCellArrow(ll_image, false);
		Globalhelp.updateCellArrow(ll_receiver, false);
		Globalhelp.updateCellArrow(ll_receiverphone, false);
		
		Globalhelp.updateCellTitle(ll_status, "订单状态");
		Globalhelp.updateCellTitle(ll_publisher, "发布者");
		Globalhelp.updateCellTitle(ll_name, "货物名称");
		Globalhelp.updateCellTitle(ll_type, "货物类型");
		Globalhelp.updateCellTitle(ll_weight, "重量(T)");
		Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
		Globalhelp.updateCellTitle(ll_sendto, "收货地址");
		Globalhelp.updateCellTitle(ll_sendtime, "发货时间");
		Globalhelp.updateCellTitle(ll_price, "参考价格");
		Globalhelp.updateCellTitle(ll_image, "照片");
		Globalhelp.updateCellTitle(ll_receiver, "收货人姓名");
		Globalhelp.updateCellTitle(ll_receiverphone, "收货人电话");
		
		// No null check: a caller must put a Delivery under "activity_param" before this view is
		// created, or the next line fails.
		delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
		// The stored status is used as an ordinal into DeliveryStatue.values(), so 0 maps to the
		// first constant; a value outside the enum's range throws.
		Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.values()[delivery.getStatus()]) );
		// The enterprise publisher takes precedence, and the logistics-centre publisher is read
		// only when the enterprise one is null.
		Globalhelp.updateCellContent(ll_publisher, delivery.getPublisherEnt() == null ? delivery.getPublisherLC().getName() : delivery.getPublisherEnt().getName());
		Globalhelp.updateCellContent(ll_name, delivery.getName() );
		// Type 1 shows the first label, and any other value shows the second.
		Globalhelp.updateCellContent(ll_type, delivery.getType() ==1 ? "普通" : "重货" );
		Globalhelp.updateCellContent(ll_weight,  String.valueOf(delivery.getWeight())   );
		// Province, city, district and name are joined with no separator between them.
		Globalhelp.updateCellContent(ll_sendfrom, delivery.getSendFrom().getProvince()+ delivery.getSendFrom().getCity() +delivery.getSendFrom().getDistrict() +delivery.getSendFrom().getName() );
		Globalhelp.updateCellContent(ll_sendto, delivery.getSendTo().getProvince()+delivery.getSendTo().getCity() +delivery.getSendTo().getDistrict() +delivery.getSendTo().getName() );
		Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd") );
		// Unit 1 formats per ton, and any other unit formats per kilogram; %.1f rounds to one
		// decimal, so a price of 12.34 with unit 1 shows "12.3元/吨".
		if (delivery.getPriceUnit() == 1)
		{
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨",delivery.getPrice()));
		}
		else
		{
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/千克",delivery.getPrice()));
		}
		Globalhelp.updateCellImage(ll_image, Globalhelp.getAVFileUrl(delivery.getPhoto()));
		Globalhelp.updateCellContent(ll_receiver, Globalhelp.checkNull(delivery.getReceiverName()));
		Globalhelp.updateCellContent(ll_receiverphone, Globalhelp.checkNull(delivery.getReceiverPhone()));
	}
	
	@Override
	public void onClick(View v) {
		// The ids checked below are distinct, so at most one of these independent ifs runs for a
		// click.
		int resid = v.getId();
		if (resid == R.id.backbtn)
		{
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if (resid == R.id.contactbtn)
		{
			// The number is chosen with the same enterprise-first precedence as the displayed
			// publisher name. ACTION_CALL dials immediately rather than opening the dialer.
			if (delivery.getPublisherEnt() != null)
			{
				Intent phoneIntent = new Intent("android.intent.action.CALL", 
						Uri.parse("tel:" + delivery.getPublisherEnt().getPhone())); 
				startActivity(phoneIntent); 
			}
			else
			{
				Intent phoneIntent = new Intent("android.intent.action.CALL", 
						Uri.parse("tel:" + delivery.getPublisherLC().getPhone())); 
				startActivity(phoneIntent); 				
			}
		}
		if (resid == R.id.forwardbtn)
		{
			// ActivityCommon picks its screen from the "driver_follow_type" extra, and the
			// delivery travels through the shared map, not the intent.
			Intent intent = new Intent(getActivity(), ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_GOODS_TRANSFER));
			BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
			((BenbenBaseActivity)getActivity()).activityIn(intent);
		}
		if (resid == R.id.goods_publisher)
		{
			// This branch checks the logistics centre first, the reverse of the display
			// precedence. Both branches send the same {false, true} flags, and nothing opens when
			// both publishers are null.
			if (delivery.getPublisherLC() != null)
			{
				Intent intent = new Intent(getActivity(), ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_WULIUBU_DETAIL));
				intent.putExtra("activity_param", new boolean[]{false, true});
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherLC());
				((BenbenBaseActivity)getActivity()).activityIn(intent);	
			}
			else 
			if (delivery.getPublisherEnt() != null)
			{
				Intent intent = new Intent(getActivity(), ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_ENT_DETAIL));
				intent.putExtra("activity_param", new boolean[]{false, true});
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherEnt());
				((BenbenBaseActivity)getActivity()).activityIn(intent);					
			}
		}
	}
}
