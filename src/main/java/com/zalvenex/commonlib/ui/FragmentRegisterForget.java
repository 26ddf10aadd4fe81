/*
 * Drives one phone-number screen that serves either sign-up or password reset, chosen by whether
 * mDataIn equals "forget". onViewCreated retitles the screen for the reset case and wires the
 * three buttons and three text fields. onClick then checks those fields and calls the
 * application's shared benRequestManager: the request button asks for an SMS code and the right
 * button submits the code and password. Each request shows a loading indicator that its callback
 * hides before a toast reports the outcome. After a successful registration the user is sent to
 * the home page for the client type, and this activity is finished.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentRegisterForget extends CubeFragment  implements  View.OnClickListener{

	/**
	 * These fields are assigned in onViewCreated, so onClick relies on the view having been
	 * created before any click arrives.
	 */
	EditText userName;
	EditText verifyCode;
	EditText passWord;
	

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the layout root's own layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_register, null);
    }
	
	

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       
        // Only the title differs for the reset flow; both flows share the same fields and buttons.
        if (mDataIn.equals("forget"))
        {
        	(  (TextView)view.findViewById(R.id.titlename)).setText("忘记密码");
        }
 
        // The right button submits, the request button asks for an SMS code, and the left button
        // leaves the screen.
        view.findViewById(R.id.rightbtn).setOnClickListener(this);	
        
        view.findViewById(R.id.requestbtn).setOnClickListener(this);
        view.findViewById(R.id.leftbtn).setOnClickListener(this);
        userName = (EditText)view.findViewById(R.id.username);
        passWord =(EditText)view.findViewById(R.id.password);
        verifyCode  = (EditText)view.findViewById(R.id.verifycode);
        
    }


    public void onDestroyView() {
        super.onDestroyView();
        
    }

	@Override
	public void onClick(View v) {
		
		int resid = v.getId();
		
		if (resid == R.id.rightbtn)
		{
			// A phone number must be exactly 11 characters long; only the length is checked, so an
			// empty field and a 10-character entry get the same toast.
			if (userName.getEditableText().toString().length()!= 11)
			{
				ToastInstance.ShowText("请输入正确的手机号码");
				return;
			}
			if (verifyCode.getEditableText().toString().length()==0)
			{
				ToastInstance.ShowText("请输入短信验证码");
				return;
			}
			if (passWord.getEditableText().toString().length()==0)
			{
				ToastInstance.ShowText("请输入密码");
				return;
			}
			
			// Each validation failure returns before this point, so the indicator is only shown
			// once a request is actually about to be sent, and its callback hides it.
			ToastInstance.ShowLoading1();
			
			if (mDataIn.equals("forget"))
			{
				BenbenApplication.getInstance().benRequestManager.userResetPassWithSMSCode(verifyCode.getEditableText().toString(), passWord.getEditableText().toString(), new BenRequestHandler() {
					
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						ToastInstance.Hide();
						// Hide runs before this check so the indicator clears even if the fragment
						// has been detached; with no activity there is nothing left to navigate.
						if (getActivity() == null) return;
						
						if (e == null)
						{
							ToastInstance.ShowText("重置密码成功，请重新登陆");
							((BenbenBaseActivity)(getActivity())).activityOut(null);
						}
			            else
			            {
			            	
			            	ToastInstance.ShowText("重置密码失败");
			            }
						
					}
					
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
						
						
					}
				});
			}else
			{	
				// role codes: company 100, logistics center 300, driver 500
				int role = 100;
				// These checks are separate ifs rather than an else chain, and role starts at 100,
				// so a client type matching none of the three registers with role 100.
				if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
	    		{
	    			role = 100;
	    		}
	    		if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
	    		{
	    			role = 300;
	    		}
	    		if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver)
	    		{
	    			role = 500;
	    		}
			
				BenbenApplication.getInstance().benRequestManager.userRegister(userName.getEditableText().toString(), verifyCode.getEditableText().toString(), passWord.getEditableText().toString(), role, new BenRequestHandler() {
					
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						ToastInstance.Hide();
						if (getActivity() == null) return;
						
						if (e == null)
						{
							ToastInstance.ShowText("注册成功");
							
							// If the type matches none of the cases, no home page is opened, but
							// the activity is still finished below.
							BenbenApplication.clientType type = BenbenApplication.getInstance().getClientType();
				    		
				    		switch (type)
				    		{
				    		case AppDriver:
				    			((BenbenBaseActivity)(getActivity())).activityIn(new Intent(getActivity(),ActivityDriverHomePage.class));
				    			
				    			break;
				    		case AppLC:
				    			
				    			((BenbenBaseActivity)(getActivity())).activityIn(new Intent(getActivity(),ActivityHomePage.class));
				    			
				    			break;
				    		case AppCompany:
				    			
				    			((BenbenBaseActivity)(getActivity())).activityIn(new Intent(getActivity(),ActivityCompanyHomePage.class));
				    			
				    			break;
				    		}
							
							// Finishing after opening the home page takes the registration screen
							// off the back stack.
							getActivity().finish();
						}else
			            {
			            	ToastInstance.ShowText("注册失败");
			            }
					}
					
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
						
						
					}
				});
			}
		}
		
		if (resid == R.id.requestbtn)
		{
			
			// This is the same 11-character rule as the submit path; requesting a code needs only
			// the phone number.
			if (userName.getEditableText().toString().length()!= 11)
			{
				ToastInstance.ShowText("请输入正确的手机号码");
				return;
			}
			ToastInstance.ShowLoading1();
			
			if (mDataIn.equals("forget"))
			{
				BenbenApplication.getInstance().benRequestManager.resetPassSMSCode(userName.getEditableText().toString(), new BenRequestHandler() {
					
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						
						ToastInstance.Hide();
						// These callbacks only show toasts, so unlike the submit callbacks they do
						// not check for a detached activity.
						if (e == null)
						{
							ToastInstance.ShowText("验证码已发送");
							
						}
						else
						{
							ToastInstance.ShowText("获取验证码失败");
						}
						
					}
					
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
						
						
					}
				});
				
			}else
			{
			
				BenbenApplication.getInstance().benRequestManager.registerSMSCode(userName.getEditableText().toString(), new BenRequestHandler() {
					
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						
						ToastInstance.Hide();
						if (e == null)
						{
							ToastInstance.ShowText("验证码已发送");
							
						}
						else
						{
							ToastInstance.ShowText("获取验证码失败");
						}
						
					}
					
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
						
						
					}
				});
		
			}
		}
		// The left button leaves through activityOut without passing an intent.
		if (resid == R.id.leftbtn)
		{
			((BenbenBaseActivity)(getActivity())).activityOut(null);
		}

		
	}
}
