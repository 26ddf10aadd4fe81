/*
 * Runs the main screen of the logistics-center client: a pager of four fragments (goods, drivers,
 * messages, mine), switched by a radio-button tab bar, plus a post button. On creation it starts
 * location reporting, registers the push registration ID, checks for app updates and fetches the
 * user's enterprise. When the enterprise arrives it is stored on the current user and the
 * certification check runs. checkAdminStatus gates posting and most tab switches, and on failure
 * sends the user to the "mine" page. A quit result from a child activity replaces this screen with
 * the login screen.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Globalconfig;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityHomePage extends BenbenBaseActivity implements View.OnClickListener {

    /**
     * The order is fixed: 0 goods, 1 drivers, 2 messages, 3 mine. The tab handlers and the
     * certification dialog address pages by these indices.
     */
    private ArrayList<Fragment> mFragmentList = null;
    private MyViewPager mViewPager;
    private FragmentViewPagerAdapter mAdapter = null;
    private RadioGroup mTabs = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(new FragmentHomeGoods());
        mFragmentList.add(new FragmentHomeDriver());
        mFragmentList.add(new FragmentHomeMessage());
        mFragmentList.add(new FragmentHomeMine());

        mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);
        // The adapter shares this same list, so the pager pages are the very fragment objects the
        // tab handlers call onEnter and onLeave on.
        mViewPager.setAdapter(mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList));


        mTabs = (RadioGroup) findViewById(R.id.main_radio);
        // Marks the first tab as selected, matching the pager's initial page 0.
        mTabs.check(R.id.tab_home);

        mTabs.findViewById(R.id.tab_home).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_list).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_msg).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);
        findViewById(R.id.postbtn).setOnClickListener(this);

        //定位并上报当前位置
        LocationManager.getInstance(this).startLocation();

        //极光推送和关联设备
        BenbenApplication.getInstance().benRequestManager.registerJpush(JPushInterface.getRegistrationID(BenbenApplication.getInstance()), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }

            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }
        });


        //umeng版本更新
        UmengUpdateAgent.update(this);
        // Lets the update check run on mobile data as well as on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        //获取企业点
        ToastInstance.ShowLoading1();
        // The loading indicator shown just before is hidden in the callback on both success and
        // failure.
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }

            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
                if (ex != null) {
                    ToastInstance.ShowText("加载失败");
                    return;
                }
                ((BBUser) BBUser.getCurrentUser()).setMyEnt((Enterprise) obj);
                checkAdminStatus();
            }
        });
    }

    /**
     * Returns true only when the user has an enterprise, that enterprise's certified flag is
     * non-zero and the user's own certified flag is non-zero. Otherwise it shows a prompt and
     * returns false at once, without waiting for an answer. Pressing OK jumps to page 3 ("mine")
     * without animation, marks that fragment entered and the others left, and checks the matching
     * tab.
     */
    boolean checkAdminStatus() {
        //判断认证条件
        boolean certified = ((BBUser) BBUser.getCurrentUser()).getMyEnt() != null && ((BBUser) BBUser.getCurrentUser()).getMyEnt().getCertified() != 0 && ((BBUser) BBUser.getCurrentUser()).getCertified() != 0;
        if (certified == false) {
            new AlertDialog.Builder(this).setMessage("为了平台信息的有效性、合法性，请上传您的个人身份信息和物流部信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mViewPager.setCurrentItem(3,false);
                    ((CubeFragment) mFragmentList.get(3)).onEnter(null);
                    ((CubeFragment) mFragmentList.get(0)).onLeave();
                    ((CubeFragment) mFragmentList.get(1)).onLeave();
                    ((CubeFragment) mFragmentList.get(2)).onLeave();
                    mTabs.check(R.id.tab_mine);
                    dialog.dismiss();
                }
            }).show();
        }
        return certified;
    }

    @Override
    public void onClick(View view) {
        int resid = view.getId();
        // Posting opens ActivityCommon in goods-post mode, and only for a certified user.
        // intentParam is cleared first, so no object left by an earlier screen is read as this
        // screen's parameter.
        if( resid == R.id.postbtn ) {
            if(checkAdminStatus())
            {
                Intent intent = new Intent(this, ActivityCommon.class);
                intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_GOODS_POST));
                BenbenApplication.getInstance().intentParam.clear();
                activityIn(intent);
            }
        }
        if( resid == R.id.tab_home ) {
            // Each tab switches the page without animation and notifies the fragments by hand: the
            // chosen one gets onEnter and the other three get onLeave.
            mViewPager.setCurrentItem(0,false);
            ((CubeFragment) mFragmentList.get(0)).onEnter(null);
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onLeave();
            checkAdminStatus();
        }
        if( resid == R.id.tab_list ) {
            mViewPager.setCurrentItem(1,false);
            ((CubeFragment) mFragmentList.get(1)).onEnter(null);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onLeave();
            checkAdminStatus();


        }
        if( resid == R.id.tab_msg ) {
            mViewPager.setCurrentItem(2,false);
            ((CubeFragment) mFragmentList.get(2)).onEnter(null);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onLeave();
            checkAdminStatus();
        }
        if( resid == R.id.tab_mine ) {
            // The "mine" tab skips the certification check, so the dialog does not pop up on the
            // page the dialog itself sends the user to.
            mViewPager.setCurrentItem(3,false);
            ((CubeFragment) mFragmentList.get(3)).onEnter(null);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onLeave();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a child activity asked to go back to the login screen
        if (resultCode == Globalconfig.QX_ACTIVITY_QUIT) {
            // Reached when a child finishes with QX_ACTIVITY_QUIT, which BenbenBaseActivity passes
            // up through intermediate screens. Here the chain stops: login opens and this screen
            // finishes.
            Intent intent = new Intent(this,ActivityLogin.class);
            startActivity(intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> mViewPagerFragments;
        private Fragment mCurrentFragment;
        public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            mViewPagerFragments = fragments;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt fragment for position i rather than creating a new one.
            return mViewPagerFragments.get(i);
        }
        @Override
        public int getCount() {
            return mViewPagerFragments.size();
        }
    }

}
