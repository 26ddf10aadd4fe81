/*
 * Driver home screen: a pager of four fragments (goods, booking, messages, mine) switched by a
 * radio-group tab bar. Startup runs an update check, starts location reporting and registers the
 * JPush registration id. It then chains two requests, first the user's profile and then the truck
 * for the user's current location, after which the truck is stored on the current user and
 * certification is checked. checkAdminStatus shows a prompt when the truck or the user is
 * uncertified and sends the user to the mine tab. Tab clicks move the pager, call onEnter on the
 * chosen CubeFragment and call onLeave on the other three.
 */
package com.zalvenex.commonlib.ui.driver;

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
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.FragmentGoodsBook;
import com.zalvenex.commonlib.ui.FragmentHomeGoods;
import com.zalvenex.commonlib.ui.FragmentHomeMessage;
import com.zalvenex.commonlib.ui.MyViewPager;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Globalconfig;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityDriverHomePage extends BenbenBaseActivity implements View.OnClickListener {

    private FragmentViewPagerAdapter mAdapter = null;
    private MyViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList = null;
    private RadioGroup mTabs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home_page);

        // List order fixes the page indexes used everywhere below: 0 goods, 1 booking, 2 messages,
        // 3 mine. Each must be a CubeFragment, since the tab handlers cast them.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(new FragmentHomeGoods());
        mFragmentList.add(new FragmentGoodsBook());
        mFragmentList.add(new FragmentHomeMessage());
        mFragmentList.add(new FragmentDriverHomeMine());
        mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);
        mViewPager.setAdapter(mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList));

        mTabs = (RadioGroup) findViewById(R.id.main_radio);
        // Checking the goods tab matches the pager's starting page 0 without firing the click
        // listener.
        mTabs.check(R.id.tab_goods);
        mTabs.findViewById(R.id.tab_goods).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_prefer).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_msg).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);

        //友盟升级提示
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        UmengUpdateAgent.update(ActivityDriverHomePage.this);

        //定位并上报当前位置
        LocationManager.getInstance(this).startLocation();

        //注册jpush
        BenbenApplication.getInstance().benRequestManager.registerJpush(JPushInterface.getRegistrationID(BenbenApplication.getInstance()), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });
        // The loading indicator stays up through both chained requests and is hidden only in the
        // truck callback.
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getMyProfile(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {

                // Runs whether or not the profile request failed, and the truck lookup uses the
                // current user's stored location.
                BenbenApplication.getInstance().benRequestManager.getMyTruck(((BBUser)BBUser.getCurrentUser()).getCurrentLocation(), new BenRequestHandler() {
                    @Override
                    public void onRequestEnd4Object(Object obj, Exception ex) {
                        ToastInstance.Hide();
                        // Without a truck result the user gets an empty Truck, so checkAdminStatus
                        // then tests that Truck's certification instead of finding null.
                        if(ex==null && obj!=null){
                            ((BBUser)BBUser.getCurrentUser()).setTruck((Truck)obj);
                        }else{
                            ((BBUser)BBUser.getCurrentUser()).setTruck(new Truck());
                        }
                        checkAdminStatus();
                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                    }
                });
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });


    }

    void checkAdminStatus(){
        // Any of three conditions triggers the prompt: no truck, an uncertified truck, or an
        // uncertified user (certified value 0).
        if((((BBUser)BBUser.getCurrentUser()).getTruck()==null ||  ((BBUser)BBUser.getCurrentUser()).getTruck().getCertified()==0 || ((BBUser)BBUser.getCurrentUser()).getCertified()==0)  ){
            new AlertDialog.Builder(this)
                    .setMessage("为了平台信息的有效性、合法性，请上传您的个人身份信息和卡车信息")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Does the same switching as tapping the mine tab, then checks that
                            // radio button so the tab bar matches the page.
                            mViewPager.setCurrentItem(3, false);
                            ((CubeFragment)mFragmentList.get(3)).onEnter(null);
                            ((CubeFragment)mFragmentList.get(0)).onLeave();
                            ((CubeFragment)mFragmentList.get(1)).onLeave();
                            ((CubeFragment)mFragmentList.get(2)).onLeave();
                            mTabs.check(R.id.tab_mine);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the activity's own list, so getItem returns the same fragment instances that the
         * tab handlers cast and call.
         */
        private final ArrayList<Fragment> mViewPagerFragments;

        public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            mViewPagerFragments = list;
        }

        /**
         * Left empty so the adapter never removes a page's fragment when it goes off screen, and
         * all four instances stay in the fragment manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            return mViewPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return mViewPagerFragments.size();
        }
    }


    @Override
    public void onClick(View view) {
        int resid = view.getId();
        if (resid == R.id.tab_goods) {
            mViewPager.setCurrentItem(0, false);
            ((CubeFragment)mFragmentList.get(0)).onEnter(null);
            ((CubeFragment)mFragmentList.get(1)).onLeave();
            ((CubeFragment)mFragmentList.get(2)).onLeave();
            ((CubeFragment)mFragmentList.get(3)).onLeave();
            // The first three tabs re-run the certification check on every tap, so an uncertified
            // driver sees the prompt again. The mine tab does not, so the user can stay on the
            // page the prompt points to.
            checkAdminStatus();
        }
        if (resid == R.id.tab_prefer) {
            mViewPager.setCurrentItem(1, false);
            ((CubeFragment)mFragmentList.get(1)).onEnter(null);
            ((CubeFragment)mFragmentList.get(0)).onLeave();
            ((CubeFragment)mFragmentList.get(2)).onLeave();
            ((CubeFragment)mFragmentList.get(3)).onLeave();
            checkAdminStatus();
        }

        if (resid == R.id.tab_msg) {
            mViewPager.setCurrentItem(2, false);
            ((CubeFragment)mFragmentList.get(2)).onEnter(null);
            ((CubeFragment)mFragmentList.get(0)).onLeave();
            ((CubeFragment)mFragmentList.get(1)).onLeave();
            ((CubeFragment)mFragmentList.get(3)).onLeave();
            checkAdminStatus();
        }
        if (resid == R.id.tab_mine) {
            mViewPager.setCurrentItem(3, false);
            ((CubeFragment)mFragmentList.get(3)).onEnter(null);
            ((CubeFragment)mFragmentList.get(0)).onLeave();
            ((CubeFragment)mFragmentList.get(1)).onLeave();
            ((CubeFragment)mFragmentList.get(2)).onLeave();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code sent back when the user has logged out
        if(resultCode == Globalconfig.QX_ACTIVITY_QUIT){
            // Starts the login screen and finishes this one; the base class's onActivityResult is
            // skipped for this result code.
            Intent intent=new Intent(ActivityDriverHomePage.this, ActivityLogin.class);
            startActivity(intent);
            finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
