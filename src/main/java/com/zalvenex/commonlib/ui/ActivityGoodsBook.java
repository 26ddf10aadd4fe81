/*
 * Shows FragmentGoodsBook in the single-fragment layout, pushed with a null parameter;
 * getFragmentContainerId directs the push to id_fragment.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;

import com.zalvenex.commonlib.R;

public class ActivityGoodsBook extends BenbenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        pushFragmentToBackStack(FragmentGoodsBook.class, null);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.id_fragment;
    }
}
