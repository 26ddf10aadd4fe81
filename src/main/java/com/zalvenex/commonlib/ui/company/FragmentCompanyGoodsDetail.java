/*
 * Shows a read-only detail card for a Delivery taken from the application's shared intentParam map
 * under "activity_param", filling each cell through Globalhelp. The publisher gets an edit button
 * while the status is still before Deliverying. Tapping the status cell lets the publisher move
 * the order from NoRecvOrder to Deliverying, or from Deliverying to Expired. Each move is sent to
 * the server, and the local copy and status cell change only after a successful reply. Tapping the
 * photo cell opens the picture full size.
 */
package com.zalvenex.commonlib.ui.company;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Delivery.DeliveryStatue;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentCompanyGoodsDetail extends CubeFragment implements
		View.OnClickListener {
	/**
	 * A Delivery must already be under "activity_param" when the view is created, because
	 * onViewCreated uses it without a null check.
	 */
	Delivery delivery;

	Button rightBtn;
	LinearLayout ll_status, ll_name, ll_type, ll_weight, ll_sendfrom,
			ll_sendto, ll_sendtime, ll_price, ll_receiver, ll_receiverphone;
	RelativeLayout ll_image;

	/**
	 * The layout is inflated in onCreateView instead, so this hook supplies no view.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_company_goods_detail, null);

	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Back is handed to the hosting activity's onClick, so this fragment must sit inside a
		// BenbenBaseActivity.
		v.findViewById(R.id.backbtn).setOnClickListener(this);
		v.findViewById(R.id.rightbtn).setOnClickListener(this);
		rightBtn = (Button) v.findViewById(R.id.rightbtn);
		ll_status = (LinearLayout) v.findViewById(R.id.goods_status);
		ll_name = (LinearLayout) v.findViewById(R.id.goods_name);
		ll_type = (LinearLayout) v.findViewById(R.id.goods_type);
		ll_weight = (LinearLayout) v.findViewById(R.id.goods_weight);
		ll_sendfrom = (LinearLayout) v.findViewById(R.id.goods_sendfrom);
		ll_sendto = (LinearLayout) v.findViewById(R.id.goods_sendto);
		ll_sendtime = (LinearLayout) v.findViewById(R.id.goods_sendtime);
		ll_price = (LinearLayout) v.findViewById(R.id.goods_price);
		ll_image = (RelativeLayout) v.findViewById(R.id.goods_image);
		ll_receiver = (LinearLayout) v.findViewById(R.id.goods_receiver);
		ll_receiverphone = (LinearLayout) v
				.findViewById(R.id.goods_receiverphone);

		// Only the status and photo cells react to taps; the other cells are display only and have
		// their arrows hidden below.
		ll_status.setOnClickListener(this);
		ll_image.setOnClickListener(this);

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

		delivery = (Delivery) BenbenApplication.getInstance().intentParam
				.get("activity_param");

		// The stored status is used as an index into DeliveryStatue.values(), so it must lie
		// within the enum's range.
		Globalhelp.updateCellContent(ll_status, Delivery
				.statusDesc(DeliveryStatue.values()[delivery.getStatus()]));
		Globalhelp.updateCellContent(ll_name,
				Globalhelp.checkNull(delivery.getName()));
		Globalhelp.updateCellContent(ll_type,
				Globalhelp.getPreferType(delivery.getType()));
		Globalhelp.updateCellContent(ll_weight,
				String.valueOf(delivery.getWeight()));
		// Province, city, district and place name are joined with no separator between them.
		Globalhelp.updateCellContent(ll_sendfrom, delivery.getSendFrom()
				.getProvince()
				+ delivery.getSendFrom().getCity()
				+ delivery.getSendFrom().getDistrict()
				+ delivery.getSendFrom().getName());
		Globalhelp.updateCellContent(
				ll_sendto,
				delivery.getSendTo().getProvince()
						+ delivery.getSendTo().getCity()
						+ delivery.getSendTo().getDistrict()
						+ delivery.getSendTo().getName());

		Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(
				delivery.getDeliverDate(), "yyyy-MM-dd"));
		// A price unit of 1 gives a per-ton label and any other value a per-kilogram label. The
		// price shows one decimal place, so 12.34 becomes "12.3元/吨".
		if (delivery.getPriceUnit() == 1)
			Globalhelp.updateCellContent(ll_price,
					String.format("%.1f元/吨", delivery.getPrice()));
		else
			Globalhelp.updateCellContent(ll_price,
					String.format("%.1f元/千克", delivery.getPrice()));

		Globalhelp.updateCellImage(ll_image,
				Globalhelp.getAVFileUrl(delivery.getPhoto()));
		Globalhelp.updateCellContent(ll_receiver,
				Globalhelp.checkNull(delivery.getReceiverName()));
		Globalhelp.updateCellContent(ll_receiverphone,
				Globalhelp.checkNull(delivery.getReceiverPhone()));

		// Only the publisher may edit, and only before delivery starts
		if (delivery.getPublisher().getObjectId()
				.equalsIgnoreCase(BBUser.getCurrentUser().getObjectId())
				&& delivery.getStatus() < DeliveryStatue.Deliverying.ordinal()) {
			// The status is compared by ordinal, so this check depends on the order in which
			// DeliveryStatue is declared.
			rightBtn.setText("编辑");
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity) getActivity()).onClick(v);
		}

		// The button is visible only in the editable case. The delivery goes back into the shared
		// map under "activity_param" for ActivityCommon, with TOTAL_GOODS_POST passed as a string
		// extra.
		if (resid == R.id.rightbtn) {
			Intent intent = new Intent(getActivity(), ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_GOODS_POST));

			BenbenApplication.getInstance().intentParam.put("activity_param",
					delivery);
			((BenbenBaseActivity) getActivity()).activityIn(intent);
		}

		// Users other than the publisher get no status dialog.
		if (resid == R.id.goods_status) {
			if (!delivery.getPublisher().getObjectId()
					.equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()))
				return;
			String org = delivery.getPublisher().getObjectId();
			String me = BBUser.getCurrentUser().getObjectId();
			if (!org.equalsIgnoreCase(me))
				return;

			// The status is read when the cell is tapped, but it changes only later in the request
			// callback. So the Deliverying check below does not also fire on the same tap, and one
			// tap opens at most one dialog.
			if (delivery.getStatus() == DeliveryStatue.NoRecvOrder.ordinal()) {
				new AlertDialog.Builder(getActivity())
						.setTitle("修改订单状态")
						.setMessage("已接单")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Only the object ID and the new status from this copy are
										// sent. The shown delivery keeps its old status until the
										// server confirms.
										final Delivery tmp = new Delivery();
										tmp.setObjectId(delivery.getObjectId());
										tmp.setIndex(delivery.getIndex());
										tmp.setStatus(DeliveryStatue.Deliverying
												.ordinal());

										ToastInstance.ShowLoading1();
										BenbenApplication
												.getInstance()
												.benRequestManager
												.updateDeliveryStatus(
														tmp.getObjectId(),
														tmp.getStatus(),
														new BenRequestHandler() {

															@Override
															public void onRequestEnd4Object(
																	Object obj,
																	Exception ex) {
																ToastInstance
																		.Hide();
																if (ex == null) {
																	delivery.setStatus(DeliveryStatue.Deliverying
																			.ordinal());
																	Globalhelp
																			.updateCellContent(
																					ll_status,
																					Delivery.statusDesc(DeliveryStatue.Deliverying));
																} else {
																	ToastInstance
																			.ShowText("修改失败");
																}
															}

															@Override
															public void onRequestEnd4Array(
																	ArrayList ary,
																	Exception ex) {

															}
														});

										// The dialog closes as soon as the request is sent; the
										// loading indicator covers the wait for the reply.
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

			}

			// The second allowed move is from Deliverying to Expired; other statuses open no
			// dialog.
			if (delivery.getStatus() == DeliveryStatue.Deliverying.ordinal()) {
				new AlertDialog.Builder(getActivity())
						.setTitle("修改订单状态")
						.setMessage("已过期")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										final Delivery tmp = new Delivery();
										tmp.setObjectId(delivery.getObjectId());
										tmp.setIndex(delivery.getIndex());
										tmp.setStatus(DeliveryStatue.Expired
												.ordinal());

										ToastInstance.ShowLoading1();
										BenbenApplication
												.getInstance()
												.benRequestManager
												.updateDeliveryStatus(
														tmp.getObjectId(),
														tmp.getStatus(),
														new BenRequestHandler() {

															@Override
															public void onRequestEnd4Object(
																	Object obj,
																	Exception ex) {
																ToastInstance
																		.Hide();
																// On failure the local status and the cell keep
																// their old value and a failure toast is shown.
																if (ex == null) {
																	delivery.setStatus(DeliveryStatue.Expired
																			.ordinal());
																	Globalhelp
																			.updateCellContent(
																					ll_status,
																					Delivery.statusDesc(DeliveryStatue.Expired));
																} else {
																	ToastInstance
																			.ShowText("修改失败");
																}
															}

															@Override
															public void onRequestEnd4Array(
																	ArrayList ary,
																	Exception ex) {

															}
														});

										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

			}
		}
		// The full-size view is opened from the delivery's photo field, not from the URL used for
		// the cell thumbnail.
		if (resid == R.id.goods_image) {
			Globalhelp.largeImg(getActivity(), delivery.getPhoto());
		}
	}
}
