/*
 * Reuses the goods detail screen for a driver, adding a visible right-hand button that opens
 * ActivityDriverGoodsPostPrice for the delivery being viewed.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.FragmentGoodsDetail;

// 司机查看货源详情：与FragmentGoodsDetail相同，右上角按钮为"报价"
public class FragmentDriverGoodsDetail extends FragmentGoodsDetail {

    Delivery mDelivery;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delivery is taken from the app-wide intentParam map under "activity_param", where
        // the screen that opened this one left it.
        mDelivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
        Button rightBtn = (Button) view.findViewById(R.id.rightbtn);
        rightBtn.setText("报价");
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightbtn) {
            // Put back just before launching, because the next screen reads the same shared key
            // and another screen may have replaced the entry in the meantime.
            BenbenApplication.getInstance().intentParam.put("activity_param", mDelivery);
            ((BenbenBaseActivity) getActivity()).activityIn(new Intent(getActivity(), ActivityDriverGoodsPostPrice.class));
            return;
        }
        // Every other view id keeps the base class's handling.
        super.onClick(v);
    }
}
