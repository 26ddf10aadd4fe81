/*
 * Lets the user forward a delivery order, either to drivers picked by hand or to a whole target
 * group, and sends it through the application's request manager. On view creation it reads the
 * Delivery from the application's shared intentParam map. It then seeds a ForwardDeliveryInfo with
 * the delivery's id, price and unit and the current user's location. Price edits and driver picks
 * happen in other activities. Their results come back through onActivityResult, which updates the
 * price fields or one of three driver lists taken from the same shared map. The right button
 * checks the choice, fills in the target and submits the request.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.ForwardDeliveryInfo;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentGoodsTransfer extends CubeFragment implements View.OnClickListener{
    Button  rightBtn;

    LinearLayout ll_price;

    RelativeLayout  rl_select_head;
    Button selectBtn;
    RelativeLayout  rl_driver_mine;
    RelativeLayout  rl_driver_nearby;
    RelativeLayout  rl_driver_free;

    /**
     * Source order read in onViewCreated; when a price edit returns, its price and unit are
     * updated together with forwardInfo, so the two stay in step.
     */
    Delivery    delivery;
    /**
     * Request payload built up over the fragment's lifetime and sent as it stands when the right
     * button is pressed.
     */
    ForwardDeliveryInfo forwardInfo = new ForwardDeliveryInfo();


    /**
     * Driver picks for the mine, nearby and free categories; each stays null until its picker
     * returns, and every reader here treats null as an empty list.
     */
    ArrayList<BBUser>  mineArray;
    ArrayList<BBUser>  nearbyArray;
    ArrayList<BBUser>  freeArray;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_forward, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);
        rightBtn = (Button)view.findViewById(R.id.rightbtn);

        ll_price = (LinearLayout) view.findViewById(R.id.transfer_price);

        rl_select_head = (RelativeLayout) view.findViewById(R.id.transfer_select);
        rl_driver_mine = (RelativeLayout) view.findViewById(R.id.transfer_driver_mine);
        rl_driver_nearby = (RelativeLayout) view.findViewById(R.id.transfer_driver_nearby);
        rl_driver_free = (RelativeLayout) view.findViewById(R.id.transfer_driver_free);
        Globalhelp.updateCellTitle(ll_price, "转发价格");
        Globalhelp.updateCellTitle(rl_driver_mine, "我的司机");
        Globalhelp.updateCellTitle(rl_driver_nearby, "附近司机");
        Globalhelp.updateCellTitle(rl_driver_free, "空闲司机");


        selectBtn = (Button) rl_select_head.findViewById(R.id.choosebtn);
        // Tag "1" means forward to the picked drivers and "2" means forward to target group 7;
        // onClick flips between them and swaps the checkbox icon.
        selectBtn.setTag("1");

        ll_price.setOnClickListener(this);
        rl_driver_mine.setOnClickListener(this);
        rl_driver_nearby.setOnClickListener(this);
        rl_driver_free.setOnClickListener(this);
        selectBtn.setOnClickListener(this);

        // Expects a Delivery stored under "activity_param" before this fragment is shown, because
        // the lines below dereference it directly.
        delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
        updatePrice();

        forwardInfo.setDeliveryId(delivery.getObjectId());
        forwardInfo.setForwardPrice(delivery.getPrice());
        forwardInfo.setForwardPriceUnit(delivery.getPriceUnit());
        // A later price edit overwrites price and unit here, while the delivery id and location
        // stay as set now.
        forwardInfo.setCurLocation(((BBUser) BBUser.getCurrentUser()).getCurrentLocation());
    }

    /**
     * Renders the price with one decimal in the price cell, e.g. a price of 120 shows as "120.0"
     * followed by the unit suffix; runs at start and after every returned price edit.
     */
    void updatePrice(){
        // price unit 1: per ton, otherwise per kilogram
        if(delivery.getPriceUnit()==1){
            Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
        }
        else{
            Globalhelp.updateCellContent(ll_price,  String.format("%.1f元/千克", delivery.getPrice()));
        }
    }

    @Override
    public void onClick(View v) {
        // Each click id is tested in its own if block, and only the right-button branch can return
        // early.
        int resid = v.getId();

        if(resid==R.id.backbtn){
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }

        if(resid==R.id.choosebtn){
            // The toggle state lives in the view tag; setBounds is needed because
            // setCompoundDrawables draws nothing for a drawable without bounds.
            if(selectBtn.getTag().equals("1")){
                Drawable drawable1=getResources().getDrawable(R.drawable.choose_b);
                drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                selectBtn.setCompoundDrawables(drawable1, null, null, null);
                selectBtn.setTag("2");
            }
            else{
                Drawable drawable1=getResources().getDrawable(R.drawable.choose_a);
                drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                selectBtn.setCompoundDrawables(drawable1, null, null, null);
                selectBtn.setTag("1");
            }
        }

        if(resid==R.id.rightbtn){
            // In driver mode at least one driver must be picked across the three lists; group mode
            // skips this check.
            if(selectBtn.getTag().equals("1") && getSelectCount()==0){
                ToastInstance.ShowText("请选择转发对象");
                return;
            }

            if(selectBtn.getTag().equals("2")) {
                // Group mode sets only the target group value 7.
                forwardInfo.setTargetGroup(7);
            }
            else{
                // Ids are appended in mine, nearby, free order; a driver present in two lists
                // appears twice.
                ArrayList<String> list = new ArrayList<>();
                if(mineArray!=null){
                    for (BBUser user : mineArray){
                        list.add(user.getObjectId());
                    }
                }

                if(nearbyArray!=null){
                    for (BBUser user : nearbyArray){
                        list.add(user.getObjectId());
                    }
                }

                if(freeArray!=null){
                    for (BBUser user : freeArray){
                        list.add(user.getObjectId());
                    }
                }
                forwardInfo.setTargetDriverList(list);
            }

            // The loading indicator stays up until the callback hides it, on success and failure
            // alike.
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.forwardDelivery(forwardInfo, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object object, Exception e) {
                    ToastInstance.Hide();
                    // Stops if the fragment was detached while the request ran, since the success
                    // path needs the hosting activity.
                    if (getActivity() == null) return;
                    if(e==null){
                        ToastInstance.ShowText("转发成功");
                        ((BenbenBaseActivity)getActivity()).activityOut(null);
                    }
                    else {
                        ToastInstance.ShowText("转发失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList arrayList, Exception e) {

                }
            });
        }

        if(resid==R.id.transfer_price){
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Arguments for the input screen: a key the result must echo back, a title, the
            // current price with one decimal (e.g. 12.34 becomes "12.3"), and the unit as an
            // integer string.
            String[] array = new String[4];
            array[0] = "content_input_price";
            array[1] = "转发报价";
            array[2] = String.format("%.1f", delivery.getPrice());
            array[3] = String.format("%d", delivery.getPriceUnit());
            intent.putExtra("content_input", array);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid==R.id.transfer_driver_mine){
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DRIVER_CHOOSE));
            // Codes "0", "1" and "2" open the mine, nearby and free pickers; onActivityResult maps
            // a returned driver_choose of 0, 1 or 2 back to the same three lists.
            intent.putExtra("activity_param", "0");
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid==R.id.transfer_driver_nearby){
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DRIVER_CHOOSE));
            intent.putExtra("activity_param", "1");
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid==R.id.transfer_driver_free){
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DRIVER_CHOOSE));
            intent.putExtra("activity_param", "2");
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }
    }

    /**
     * Counts picked drivers, with null lists as zero; e.g. mine 2, nearby null and free 3 give 5.
     */
    int getSelectCount(){
        int total = 0;
        if(mineArray!=null)
            total += mineArray.size();
        if(nearbyArray!=null)
            total += nearbyArray.size();
        if(freeArray!=null)
            total += freeArray.size();

        return total;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled, while the superclass is called in
        // every case.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {

                if(data.getStringArrayExtra("content_input")!=null){
                    String[] str = data.getStringArrayExtra("content_input");
                    // The result is laid out as key, price, unit; price and unit go into both
                    // forwardInfo and the delivery, so the next price edit starts from the new
                    // value.
                    if(str[0].equalsIgnoreCase("content_input_price")){
                        forwardInfo.setForwardPrice(Globalhelp.String2Double(str[1]));
                        forwardInfo.setForwardPriceUnit(Globalhelp.String2Int(str[2]));
                        delivery.setPrice(Globalhelp.String2Double(str[1]));
                        delivery.setPriceUnit(Globalhelp.String2Int(str[2]));
                        updatePrice();
                    }
                }

                if (data.getStringExtra("driver_choose") != null) {
                    String type = data.getStringExtra("driver_choose");

                    switch (Globalhelp.String2Int(type)){
                        case 0:
                            // The picker's list is read from the shared map under activity_param
                            // and replaces any earlier pick for that category; codes other than 0
                            // to 2 change nothing but still refresh the count.
                            mineArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param");
                            break;
                        case 1:
                            nearbyArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param");
                            break;
                        case 2:
                            freeArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param");
                            break;
                    }

                    // The header shows the plain title when nothing is picked, otherwise the title
                    // with the total, e.g. 5 picks appends "(5)".
                    int total = getSelectCount();
                    if(total==0){
                        Globalhelp.updateCellTitle(rl_select_head, "转发对象");
                    }
                    else{
                        Globalhelp.updateCellTitle(rl_select_head, "转发对象(" + total + ")");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
