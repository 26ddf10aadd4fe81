/*
 * A form screen for creating or editing a goods delivery record held in the shared `delivery`
 * field. On view creation it binds twelve cells and titles them. It then either takes a Delivery
 * passed through the application's intentParam map or builds a default one in add mode. Tapping a
 * cell opens a text or price input screen, an address chooser, a type list, a date picker or a
 * photo source dialog. Their results come back through onActivityResult, which writes into
 * `delivery` and re-renders via updateData. The right button validates and publishes; the back
 * button in add mode first stores the record as a JSON draft.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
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
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vv.cc.tt.misc.ToastInstance;

/**
 * One click listener serves the back button, the publish button and all twelve cells, and onClick
 * tells them apart by view id.
 */
public class FragmentGoodsPost extends CubeFragment implements View.OnClickListener {
    LinearLayout ll_publishtime;
    LinearLayout ll_name;
    LinearLayout ll_type;
    LinearLayout ll_weight;
    LinearLayout ll_sendfrom;
    LinearLayout ll_sendto;
    RelativeLayout rl_uploadphoto;
    LinearLayout ll_price;
    LinearLayout ll_tips;
    LinearLayout ll_timelimit;
    LinearLayout ll_receiver;
    LinearLayout ll_receiverphone;
    /**
     * The record being edited; every input result is written here, and updateData reads only from
     * it, so the cells always reflect this object.
     */
    Delivery delivery;
    /**
     * True only when no Delivery was passed in; it decides whether pressing back saves a draft.
     */
    boolean bAddMode;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is produced by the onCreateView override below instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_goods_post, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);

        // The casts assume these ids are LinearLayouts in the layout, except the photo cell, which
        // is a RelativeLayout.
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

        // Titles are set once here; the right-hand contents are filled separately by updateData so
        // they can be refreshed after each edit.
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

        // A Delivery handed over under "activity_param" means edit mode; absent, a default record
        // is built with type 1 and the current user's name and username as receiver name and
        // phone.
        delivery = (Delivery)BenbenApplication.getInstance().intentParam.get("activity_param");
        if (delivery == null) {
            delivery = new Delivery();
            delivery.setName("未知");
            delivery.setType(1);
            delivery.setReceiverName(((BBUser)BBUser.getCurrentUser()).getName());
            delivery.setReceiverPhone(((BBUser)BBUser.getCurrentUser()).getUsername());
            bAddMode = true;
        }
        else {
            bAddMode = false;
        }
        // publisher carries only the object id of the current user
        BBUser pub = new BBUser();
        // This runs in both modes, so editing an existing delivery also reassigns its publisher to
        // the current user.
        pub.setObjectId(BBUser.getCurrentUser().getObjectId());
        delivery.setPublisher(pub);

        updateData();
    }

    /**
     * Rewrites every one of the twelve cells from `delivery` on each call, so callers can invoke
     * it after any single change without tracking which cell changed.
     */
    void updateData() {
        Globalhelp.updateCellContent(ll_publishtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
        Globalhelp.updateCellContent(ll_name, delivery.getName());
        Globalhelp.updateCellContent(ll_type, Globalhelp.getPreferType(delivery.getType()));
        Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
        Globalhelp.updateCellContent(ll_sendfrom, Globalhelp.getAddressName(delivery.getSendFrom()));
        Globalhelp.updateCellContent(ll_sendto, Globalhelp.getAddressName(delivery.getSendTo()));
        // A zero price shows the negotiable label; otherwise unit 1 means per ton and any other
        // unit per kilogram, e.g. price 350 with unit 1 shows "350.0元/吨", with unit 2 "350.0元/千克".
        if (delivery.getPrice() == 0) {
            Globalhelp.updateCellContent(ll_price, "面议");
        } else {
            if (delivery.getPriceUnit() == 1) {
                Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
            }
            else {
                Globalhelp.updateCellContent(ll_price, String.format("%.1f元/千克", delivery.getPrice()));
            }
        }
        // The image comes from the stored AVFile's URL; a freshly picked local photo is instead
        // shown directly in onActivityResult.
        Globalhelp.updateCellImage(rl_uploadphoto, Globalhelp.getAVFileUrl(delivery.getPhoto()));
        // Bonus is shown with one decimal, e.g. 5 becomes "5.0"; valid hours below get an hours
        // suffix, e.g. 24 becomes "24小时".
        Globalhelp.updateCellContent(ll_tips, String.format("%.1f", delivery.getBonus()));
        Globalhelp.updateCellContent(ll_receiver, delivery.getReceiverName());
        Globalhelp.updateCellContent(ll_receiverphone, delivery.getReceiverPhone());
        Globalhelp.updateCellContent(ll_timelimit, String.valueOf(delivery.getValidHour()) + "小时");
    }

    @Override
    public void onClick(View v) {
        // The branches are separate ifs rather than else-ifs, but a view has one id, so at most
        // one branch runs per click.
        int resid = v.getId();
        if(resid == R.id.backbtn) {
            // keep the publish info
            if (bAddMode) {
                // The draft is saved only in add mode, as JSON under key "goods_post" in the
                // "BenbenwuliuConfig" preferences; commit writes synchronously before the activity
                // handles back.
                String jsonStr = delivery.toJSONObject().toString();
                SharedPreferences sp = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Activity.MODE_PRIVATE);
                sp.edit().putString("goods_post", jsonStr).commit();
            }
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }
        if (resid == R.id.rightbtn) {
            // Checks run in order and the first failure shows a toast and returns; only negative
            // weight or hours are rejected, so a weight or time limit of 0 passes.
            if (delivery.getWeight() < 0) {
                ToastInstance.ShowText("请输入重量");
                return;
            }
            // An address counts as missing when its display name is empty.
            if (Globalhelp.getAddressName(delivery.getSendFrom()).length() == 0) {
                ToastInstance.ShowText("请输入发货地址");
                return;
            }
            if (Globalhelp.getAddressName(delivery.getSendTo()).length() == 0) {
                ToastInstance.ShowText("请输入收货地址");
                return;
            }
            if (delivery.getValidHour() < 0) {
                ToastInstance.ShowText("请输入时间限制");
                return;
            }

            // The loading indicator shown here is hidden first thing in the callback, whichever
            // way the request ends.
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.publishDelivery(delivery, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object object, Exception e) {
                    ToastInstance.Hide();
                    // The request is asynchronous, so the fragment may be detached by now; without
                    // this check getActivity() would be null when building the dialog.
                    if (getActivity() == null) return;
                    if (e == null) {
                        // On success, the positive button keeps the form and its values for
                        // another publish, while the negative button leaves the screen through the
                        // host activity.
                        new android.app.AlertDialog.Builder(getActivity()).setTitle("发布成功，是否继续？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 继续发布：下次发布的是一条新货源
                                        delivery.setObjectId(null);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((BenbenBaseActivity)getActivity()).activityOut(null);
                                    }
                                }).show();
                    }
                    else {
                        ToastInstance.ShowText("发布失败");
                    }
                }
                @Override
                public void onRequestEnd4Array(ArrayList arrayList, Exception e) {

                }
            });
        }
        if(resid == R.id.goods_name) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // The array sent to the input screen is [mode, title, current value, tag]; in normal
            // mode the tag is this cell's id as text, returned as values[3] to route the result in
            // onActivityResult.
            String postmsg[] = new String[]{"content_input_normal", "货物名称", delivery.getName(), String.valueOf(R.id.goods_name)};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_weight) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // The current weight is prefilled with one decimal, e.g. 12.5 shows as "12.5".
            String postmsg[] = new String[]{"content_input_normal", "重量(吨)", String.format("%.1f", delivery.getWeight()), String.valueOf(R.id.goods_weight)};
            intent.putExtra("content_input", postmsg);
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_price) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Price mode puts the price unit in the fourth slot instead of a cell id; the result
            // comes back with the price in values[1] and the unit in values[2].
            String postmsg[] = new String[]{"content_input_price", "参考报价", String.format("%.1f", delivery.getPrice()), String.format("%d", delivery.getPriceUnit())};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_tips) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            String postmsg[] = new String[]{"content_input_normal", "赏金/小费", String.format("%.1f", delivery.getBonus()), String.valueOf(R.id.goods_tips)};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_timelimit) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Comment mode carries an explanatory text in the fourth slot, so the result is
            // recognised by mode and values[2] is read as the valid hours.
            String postmsg[] = new String[]{"content_input_comment", "有效时间", String.format("%d", delivery.getValidHour()), "在时间限制内，只有关注的司机可以看到这个货源；超过设定的时间，系统内所有司机都可以搜索到这个货源"};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_receiver) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            String postmsg[] = new String[]{"content_input_normal", "收货人姓名", delivery.getReceiverName(), String.valueOf(R.id.goods_receiver)};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_receiverphone) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            String postmsg[] = new String[]{"content_input_normal", "收货人电话", delivery.getReceiverPhone(), String.valueOf(R.id.goods_receiverphone)};
            intent.putExtra("content_input", postmsg);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid == R.id.goods_type) {
            // The list index is zero-based while the stored type is one-based, e.g. picking the
            // first item (which 0) stores type 1, matching the add-mode default.
            new android.app.AlertDialog.Builder(getActivity()).setTitle("货物类型").setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getResources().getStringArray(R.array.goods_type);
                    delivery.setType(which + 1);
                    dialog.dismiss();
                    updateData();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        if(resid == R.id.goods_publishtime) {
            // The picker always opens on today's date, not on the delivery's current date.
            Calendar c = Calendar.getInstance();
            DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The picker's month is zero-based, so it is shifted by one and zero-padded,
                    // e.g. month 0 and day 5 give "-01-05"; parsing with no time part yields
                    // midnight in the default time zone.
                    String dstr = String.format("%d-%02d-%02d", year, month + 1, day);
                    try {
                        Date date = sdf.parse(dstr);
                        delivery.setDeliverDate(date);
                        updateData();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dlg.show();

        }

        // Both address cells open the same chooser and differ only in the "activity_param" value,
        // which the chooser returns so onActivityResult knows which end to set.
        if(resid == R.id.goods_sendfrom) {
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            intent.putExtra("activity_param", "1"); // 1 -> send from
            if (delivery.getSendFrom() != null) {
                // The prefill order province, city, district, name matches the order in which
                // onActivityResult reads the chosen address back.
                String addresses[] = new String[]{delivery.getSendFrom().getProvince(), delivery.getSendFrom().getCity(), delivery.getSendFrom().getDistrict(), delivery.getSendFrom().getName()};
                intent.putExtra("activity_param1", addresses);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        if(resid == R.id.goods_sendto) {
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            intent.putExtra("activity_param", "2");
            if (delivery.getSendTo() != null) {
                String addresses[] = new String[]{delivery.getSendTo().getProvince(), delivery.getSendTo().getCity(), delivery.getSendTo().getDistrict(), delivery.getSendTo().getName()};
                intent.putExtra("activity_param1", addresses);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
        // Album and camera use different request codes, but both results are handled by the same
        // photo branch in onActivityResult.
        if(resid == R.id.goods_uploadphoto) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("选择照片");
            builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //弹出对话框选择图片文件
                    Intent intent = new Intent();
                    intent.setType("image/*");// set filter as image
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Starting through the fragment routes the result back to this fragment's
                    // onActivityResult rather than only the activity's.
                    getActivity().startActivityFromFragment(FragmentGoodsPost.this, intent, Globalconfig.QX_OPENALBUM);
                }});
            builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No output location is given, so the camera returns its image in the "data"
                    // extra with no URI, which is the else branch of the photo handling.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getActivity().startActivityFromFragment(FragmentGoodsPost.this, intent, Globalconfig.QX_CAPTURE);
                }});
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here; anything else goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK  // 返回的结果码
                && data !=null) {
            // Results are recognised by which extra is present, not by requestCode, and
            // content_input results are then routed by the mode in values[0].
            if (data.getStringArrayExtra("content_input") != null) {
                String[] values = data.getStringArrayExtra("content_input");
                if (values[0].equalsIgnoreCase("content_input_price")) {
                    delivery.setPrice(Globalhelp.String2Double(values[1]));
                    delivery.setPriceUnit(Globalhelp.String2Int(values[2]));
                }
                if (values[0].equalsIgnoreCase("content_input_comment")) {
                    delivery.setValidHour(Globalhelp.String2Int(values[2]));
                }
                if (values[0].equalsIgnoreCase("content_input_normal")) {
                    // The cell id sent out as text in values[3] is parsed back and compared
                    // against each editable cell.
                    int resid = Globalhelp.String2Int(values[3]);
                    if (resid == R.id.goods_name) {
                        delivery.setName(values[2]);
                    }
                    if (resid == R.id.goods_weight) {
                        delivery.setWeight(Globalhelp.String2Double(values[2]));
                    }
                    if (resid == R.id.goods_tips) {
                        delivery.setBonus(Globalhelp.String2Double(values[2]));
                    }
                    if (resid == R.id.goods_timelimit) {
                        delivery.setValidHour(Globalhelp.String2Int(values[2]));
                    }
                    if (resid == R.id.goods_receiver) {
                        delivery.setReceiverName(values[2]);
                    }
                    if (resid == R.id.goods_receiverphone) {
                        delivery.setReceiverPhone(values[2]);
                    }
                }
                updateData();
            }
            // Each of the four address parts goes through checkNull before being stored.
            if (data.getStringArrayExtra("address_choose") != null) {
                String[] values = data.getStringArrayExtra("address_choose");
                String param = data.getStringExtra("activity_param");
                Address address = new Address();
                address.setProvince(Globalhelp.checkNull(values[0]));
                address.setCity(Globalhelp.checkNull(values[1]));
                address.setDistrict(Globalhelp.checkNull(values[2]));
                address.setName(Globalhelp.checkNull(values[3]));
                // Any value other than "1" sets the destination; a null value changes neither
                // address but still re-renders.
                if (param != null) {
                    if (param.equalsIgnoreCase("1")) {
                        delivery.setSendFrom(address);
                    } else {
                        delivery.setSendTo(address);
                    }
                }
                updateData();
            }

            // A returned URI is resolved to a local file; without one the bitmap in the extras is
            // written to a file instead. Any exception on either path, such as missing extras,
            // shows a toast and leaves the photo unchanged.
            if (requestCode == Globalconfig.QX_CAPTURE || requestCode == Globalconfig.QX_OPENALBUM) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String fullFileName = Globalhelp.getBitmapFileFromCapture(getActivity(), uri);
                        File croppedImageFile = new File(fullFileName);
                        AVFile photo = AVFile.withFile("photo", croppedImageFile);
                        delivery.setPhoto(photo);
                        Globalhelp.updateCellImage(rl_uploadphoto, "file://" + fullFileName);
                    }
                    else {
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");
                        String fullFileName = Globalhelp.getBitmapFileFromCapture1(getActivity(), bmp);
                        File croppedImageFile = new File(fullFileName);
                        AVFile photo = AVFile.withFile("photo", croppedImageFile);
                        delivery.setPhoto(photo);
                        Globalhelp.updateCellImage(rl_uploadphoto, "file://" + fullFileName);
                    }
                } catch (Exception e) {
                    ToastInstance.ShowText("图片为空请重新选择");
                }
            }
        }
        else {
            // Cancelled results and those without data are passed on unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
