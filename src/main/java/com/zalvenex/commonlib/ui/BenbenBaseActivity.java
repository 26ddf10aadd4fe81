/*
 * Base class for the app's activities. It tracks whether the activity is alive, hands the toast
 * helper each new activity, and forwards lifecycle and touch events to Bugtags. Its navigation
 * helpers start children for a result with slide or pop-up animations, and finish with the
 * matching reverse animation. A QX_ACTIVITY_QUIT result from a child is passed up by finishing
 * with the same code, so the stack of these activities unwinds until one handles it differently,
 * as the home page does.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.Bugtags;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.Globalconfig;

import in.srain.cube.app.XActivity;

import vv.cc.tt.misc.ToastInstance;

public class BenbenBaseActivity extends XActivity implements View.OnClickListener
{
	/**
	 * True from onCreate until onDestroy.
	 */
	boolean mbIsActive;
	
	public boolean isActive() { return mbIsActive; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mbIsActive = true;
        ToastInstance.CreateInstance( this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mbIsActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

	@Override
	protected String getCloseWarning() {
		// The text reads "press back again to exit".
		return "再按一次返回键退出";
	}

	@Override
	protected int getFragmentContainerId() {
		// Zero means no fragment container; subclasses that push fragments override it.
		return 0;
	}

	@Override
	public void onClick(View v)
	{
		int resid = v.getId();
		// Subclasses that call super.onClick get this back-button handling; any other id is
		// ignored here.
		if( resid == R.id.backbtn )
		{
			activityOut(null);
			return ;
		}
		
	}
	
	public void activityIn( Intent intent )
	{
		// Uses request code 0 so the child's result, including the quit code, comes back to
		// onActivityResult.
		intent.putExtra("ActivityInMode", Globalconfig.ACTIVITYINMODE_HORIZONTAL);
		startActivityForResult(intent,0);
        overridePendingTransition(R.animator.in_from_right,R.animator.out_to_left);
	}
	
	public void activityFragmentIn( Fragment f, Intent intent ) {
		intent.putExtra("ActivityInMode", Globalconfig.ACTIVITYINMODE_HORIZONTAL);
        // The fragment request code routes the result to the fragment that started the child.
        startActivityFromFragment(f, intent , Globalconfig.QX_FRAGMENT_REQUESTCODE );
        overridePendingTransition(R.animator.in_from_right,R.animator.out_to_left);
	}
	
	public void activityPopup( Intent intent )
	{
		intent.putExtra("ActivityInMode", Globalconfig.ACTIVITYINMODE_VERTICAL);
		startActivityForResult(intent,0);
        overridePendingTransition(R.animator.in_from_bottom, R.animator.hold_place);
	}
	
	public void activityFragmentPopup( Fragment f, Intent intent ) {
		intent.putExtra("ActivityInMode", Globalconfig.ACTIVITYINMODE_VERTICAL);
		startActivityFromFragment(f, intent , Globalconfig.QX_FRAGMENT_REQUESTCODE );
		overridePendingTransition(R.animator.in_from_bottom, R.animator.hold_place);
	}

    public void activityOut( Intent intent )
	{
		// The optional intent carries data back to the caller; with null, only RESULT_OK is
		// returned.
		setResult(RESULT_OK,intent);
		finish();
        overridePendingTransition(R.animator.in_from_left,R.animator.out_to_right);
	}
	
	public void activityPopdown()
	{
		setResult(RESULT_OK,null);
		finish();
		overridePendingTransition(R.animator.hold_place, R.animator.out_to_bottom);
	}

    @Override
    protected void doReturnBack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With one or no fragments on the back stack, Back leaves the activity with the slide-out
        // animation; with more, the parent class handles it.
        if( count <= 1 )
            activityOut(null);
        else
            super.doReturnBack();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass the back-to-login result further up the activity stack
		if (resultCode == Globalconfig.QX_ACTIVITY_QUIT) {
			// Finishing with the same code makes the parent activity receive it in turn.
			setResult(Globalconfig.QX_ACTIVITY_QUIT);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
