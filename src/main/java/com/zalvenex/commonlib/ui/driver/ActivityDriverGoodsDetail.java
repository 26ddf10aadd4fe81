/*
 * Shows the driver goods detail screen by loading a shared fragment-host layout and pushing
 * FragmentDriverGoodsDetail into it, with getFragmentContainerId naming R.id.id_fragment as the
 * container the base class uses.
 */
package com.zalvenex.commonlib.ui.driver;

import android.os.Bundle;
import android.view.View;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;

public class ActivityDriverGoodsDetail extends BenbenBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        pushFragmentToBackStack(FragmentDriverGoodsDetail.class,"FragmentDriverGoodsDetail");
    }


    @Override
    protected int getFragmentContainerId() {
        return R.id.id_fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
