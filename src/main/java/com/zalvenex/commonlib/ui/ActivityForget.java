/*
 * Shows FragmentRegisterForget in the single-fragment layout, pushed with the string "forget" as
 * its parameter.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.View;

import com.zalvenex.commonlib.R;

public class ActivityForget extends BenbenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        pushFragmentToBackStack(FragmentRegisterForget.class, "forget");
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.id_fragment;
    }

    /**
     * Empty override, so clicks routed to this activity do nothing here.
     */
    @Override
    public void onClick(View v) {

    }
}
