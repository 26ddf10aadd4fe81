/*
 * Collects a price quote for a delivery and submits it. The Delivery comes from the
 * application-wide intentParam map under "activity_param", and its id, price and price unit seed
 * the Quote. Tapping the price, valid-time or remark cell opens ActivityContentInput with a string
 * array whose first element is a tag. onActivityResult uses that tag to decide which Quote field
 * to update, then refreshes the cells. Confirm checks the price and valid time and sends the quote
 * through benRequestManager.addQuote.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityDriverGoodsPostPrice extends BenbenBaseActivity {

    LinearLayout ll_price,ll_validtime,ll_remark;

    /**
     * Edited in place by onActivityResult and submitted as it stands on confirm.
     */
    Quote addQuote =new Quote();

    Delivery delivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goods_postprice);
        initUI();
    }

    void initUI(){
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);
        findViewById(R.id.goods_price).setOnClickListener(this);
        findViewById(R.id.goods_validtime).setOnClickListener(this);
        findViewById(R.id.goods_remark).setOnClickListener(this);

        ll_price= (LinearLayout) findViewById(R.id.goods_price);
        ll_validtime= (LinearLayout) findViewById(R.id.goods_validtime);
        ll_remark= (LinearLayout) findViewById(R.id.goods_remark);
        Globalhelp.updateCellTitle(ll_price,"报价");
        Globalhelp.updateCellTitle(ll_validtime,"有效时间");
        Globalhelp.updateCellTitle(ll_remark,"备注");

        Globalhelp.updateCellContentRight(ll_price, true);
        Globalhelp.updateCellContentRight(ll_validtime, true);
        Globalhelp.updateCellContentRight(ll_remark, true);

        // Requires a Delivery to be stored under "activity_param" before this screen starts.
        delivery= (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
        addQuote.put("deliveryId", delivery.getObjectId());
        addQuote.setPriceUnit(delivery.getPriceUnit());
        addQuote.setPrice(delivery.getPrice());
        updateData();
    }

    void updateData(){
        // A unit of 1 shows per tonne and any other value per kilogram; for example price 350.0
        // with unit 1 shows "350.0元/吨", and with unit 2 it shows "350.0元/千克".
        Globalhelp.updateCellContent(ll_price,String.format("%.1f%s",addQuote.getPrice(),addQuote.getPriceUnit()==1?"元/吨":"元/千克"));
        Globalhelp.updateCellContent(ll_validtime,String.valueOf(addQuote.getValidTime())+"小时");
        Globalhelp.updateCellContent(ll_remark,addQuote.getNote());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int resid = v.getId();
        if(resid==R.id.confirmbtn){
            // A price or valid time of zero or less stops the submit with a toast before any
            // request is made.
            if(addQuote.getPrice()<=0){
                ToastInstance.ShowText("请输入报价");
                return;
            }
            if(addQuote.getValidTime()<=0){
                ToastInstance.ShowText("请输入接收时间");
                return;
            }
            // The loading indicator is hidden in the callback on both success and failure; only
            // success closes the screen, passing a null intent to activityOut.
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.addQuote(addQuote, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    ToastInstance.Hide();
                    if(ex==null){
                        ToastInstance.ShowText("报价成功");
                        activityOut(null);
                    }else{
                        ToastInstance.ShowText("报价失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                }
            });

        }

        if(resid==R.id.goods_price){
            Intent intent=new Intent(this, ActivityContentInput.class);
            // Array layout for the price editor is tag, title, current price to one decimal, then
            // unit as an integer; e.g. price 350 and unit 1 give
            // {"content_input_price","参考报价","350.0","1"}.
            String[] array={"content_input_price","参考报价",String.format("%.1f",addQuote.getPrice()),String.format("%d",addQuote.getPriceUnit())};
            intent.putExtra("content_input", array);
            activityIn(intent);
        }

        if(resid==R.id.goods_validtime){
            Intent intent=new Intent(this, ActivityContentInput.class);
            String[] array={"content_input_comment","有效时间",String.format("%d",addQuote.getValidTime()),"报价信息在这个时间内有效"};
            intent.putExtra("content_input", array);
            activityIn(intent);
        }
        if(resid==R.id.goods_remark) {
            Intent intent=new Intent(this, ActivityContentInput.class);
            String[] array={"content_input_normal","备注",addQuote.getNote()};
            intent.putExtra("content_input", array);
            activityIn(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so the tag in the returned array's first element alone picks
        // the field; results without a "content_input" array go straight to the base class.
        if (resultCode==RESULT_OK && data!=null && data.getStringArrayExtra("content_input")!=null) {
            String[] str=data.getStringArrayExtra("content_input");
            if (str[0].equalsIgnoreCase("content_input_price")) {
                // String2Double and String2Int from Globalhelp turn the returned text into the
                // price (index 1) and the unit (index 2).
                addQuote.setPrice(Globalhelp.String2Double(str[1]));
                addQuote.setPriceUnit(Globalhelp.String2Int(str[2]));
            }
            if (str[0].equalsIgnoreCase("content_input_comment")) {
                addQuote.setValidTime(Globalhelp.String2Int(str[2]));
            }
            if (str[0].equalsIgnoreCase("content_input_normal")) {
                addQuote.setNote(str[2]);
            }
            updateData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
