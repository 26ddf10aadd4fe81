/*
 * Hosts three tab pages in a paging view switched by a radio group of tabs. On creation it starts
 * location updates, sends the push registration ID to the server, checks for app updates, and
 * loads the user's enterprise onto the current user before running the certification check. Each
 * tab tap shows its page without animation, calls onEnter on the chosen fragment and onLeave on
 * the other two, and checks certification again. A child result of QX_ACTIVITY_QUIT sends the user
 * to the login screen.
 */
package com.zalvenex.commonlib.ui.company;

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
import com.zalvenex.commonlib.ui.ActivityLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.FragmentHomeWuliu;
import com.zalvenex.commonlib.ui.MyViewPager;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Globalconfig;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityCompanyHomePage extends BenbenBaseActivity implements
		View.OnClickListener {
	private MyViewPager mViewPager;
	/**
	 * Page order is fixed at index 0 goods, 1 FragmentHomeWuliu and 2 mine; onClick and
	 * checkAdminStatus index into it by these numbers and cast each entry to CubeFragment.
	 */
	private ArrayList<Fragment> mFragmentList = null;
	private FragmentViewPagerAdapter mAdapter = null;
	private RadioGroup mTabs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_home_page);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new FragmentCompanyHomeGoods());
		mFragmentList.add(new FragmentHomeWuliu());
		mFragmentList.add(new FragmentCompanyHomeMine());
		mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);
		mViewPager
				.setAdapter(mAdapter = new FragmentViewPagerAdapter(
						getSupportFragmentManager(), mFragmentList));
		mTabs = (RadioGroup) findViewById(R.id.main_radio);
		// Checking tab_home here matches the pager's initial page 0.
		mTabs.check(R.id.tab_home);
		mTabs.findViewById(R.id.tab_home).setOnClickListener(this);
		mTabs.findViewById(R.id.tab_list).setOnClickListener(this);
		mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);
		LocationManager.getInstance(this).startLocation();
		// The registration result is ignored because both handler methods are empty.
		BenbenApplication
				.getInstance()
				.benRequestManager
				.registerJpush(
						JPushInterface.getRegistrationID(BenbenApplication
								.getInstance()), new BenRequestHandler() {

							@Override
							public void onRequestEnd4Object(Object obj,
									Exception ex) {

							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									Exception ex) {

							}
						});

		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// The loading indicator is hidden in the callback before the error branch, so it closes on
		// both success and failure.
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager
				.getMyEnterpriseId(new BenRequestHandler() {

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex != null) {
							ToastInstance.ShowText("加载失败");
							return;
						}

						((BBUser) BBUser.getCurrentUser())
								.setMyEnt((Enterprise) obj);
						// The check runs only after the enterprise is stored on the user, because
						// checkAdminStatus reads it through getMyEnt.
						checkAdminStatus();
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {

					}
				});
	}

	/**
	 * Returns true only when the user has an enterprise, that enterprise's certified flag is
	 * non-zero and the user's own flag is non-zero. Otherwise it shows the dialog and returns
	 * false. For example, an enterprise with certified 0 gives false. The null test comes first so
	 * getCertified is never called on a missing enterprise. Callers here ignore the return value.
	 */
	boolean checkAdminStatus() {
		if ((((BBUser) BBUser.getCurrentUser()).getMyEnt() == null)
				|| (((BBUser) BBUser.getCurrentUser()).getMyEnt()
						.getCertified() == 0)
				|| (((BBUser) BBUser.getCurrentUser()).getCertified() == 0)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(
					ActivityCompanyHomePage.this);
			ab.setMessage("为了平台信息的有效性、合法性，请上传您的个人身份信息和企业信息");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming moves to the mine page the same way tapping tab_mine does, but
					// without calling checkAdminStatus, so the dialog does not open again at once.
					mViewPager.setCurrentItem(2, false);
					((CubeFragment) mFragmentList.get(2)).onEnter(null);
					((CubeFragment) mFragmentList.get(0)).onLeave();
					((CubeFragment) mFragmentList.get(1)).onLeave();
					mTabs.check(R.id.tab_mine);
					dialog.dismiss();
				}
			}).show();

			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if (resid == R.id.tab_home) {
			mViewPager.setCurrentItem(0, false);
			((CubeFragment) mFragmentList.get(0)).onEnter(null);
			((CubeFragment) mFragmentList.get(1)).onLeave();
			((CubeFragment) mFragmentList.get(2)).onLeave();
			// The check runs on every tab tap, so an uncertified user sees the dialog each time
			// they switch tabs.
			checkAdminStatus();
		}
		if (resid == R.id.tab_list) {
			mViewPager.setCurrentItem(1, false);

			((CubeFragment) mFragmentList.get(1)).onEnter(null);
			((CubeFragment) mFragmentList.get(0)).onLeave();
			((CubeFragment) mFragmentList.get(2)).onLeave();
			checkAdminStatus();
		}
		if (resid == R.id.tab_mine) {
			mViewPager.setCurrentItem(2, false);
			((CubeFragment) mFragmentList.get(2)).onEnter(null);
			((CubeFragment) mFragmentList.get(0)).onLeave();
			((CubeFragment) mFragmentList.get(1)).onLeave();
			checkAdminStatus();
		}
	}

	/**
	 * 托管Fragment到该Activity的ViewPager上的适配器
	 */
	private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * This is the activity's own list, so adapter positions match the indexes used in onClick.
		 */
		private final ArrayList<Fragment> mViewPagerFragments;
		@SuppressWarnings("unused")
		private Fragment mCurrentFragment;

		public FragmentViewPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			mViewPagerFragments = list;
		}

		/**
		 * Because the superclass call is skipped, pages that scroll away are never removed, and
		 * getItem keeps returning the same instances from the list.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept alive; nothing is destroyed
			return;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result is passed on to the base class.
		if (resultCode == Globalconfig.QX_ACTIVITY_QUIT) {
			Intent intent = new Intent(this, ActivityLogin.class);
			startActivity(intent);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
