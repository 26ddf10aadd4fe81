/*
 * Login screen: it checks that both fields are filled, then sends the credentials. On success it
 * opens the home page that matches the client type read from the app's meta-data, then finishes,
 * so Back does not return here. The register and forgot-password buttons open their own screens.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityLogin extends BenbenBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();

		( (BenbenApplication) getApplication() ).getClientType();
	}
	
    @Override
	public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.loginbtn)
        {
        	// If either field is empty, a "please enter username and password" toast is shown and
        	// no request is sent.
        	if( userName.getEditableText().toString().length() == 0 ||
        			passWord.getEditableText().toString().length() == 0 ) {
                ToastInstance.ShowText("请输入用户名和密码");
        		return ;
        	}

			ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.login(userName.getEditableText().toString(),
					passWord.getEditableText().toString(),new BenRequestHandler(){
				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {

				}

				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
					ToastInstance.Hide();
					if ( ex == null) {
						BenbenApplication.clientType type = ((BenbenApplication) getApplication()).getClientType();



						// AppDriver, AppLC and AppCompany each map to their own home activity, so
						// every enum value is covered.
						switch ( type ) {
							case AppDriver:
								activityIn(new Intent(ActivityLogin.this,
										ActivityDriverHomePage.class));
								break;
							case AppLC:
								activityIn(new Intent(ActivityLogin.this,
										ActivityHomePage.class));
								break;
							case AppCompany:
								activityIn(new Intent(ActivityLogin.this,
										ActivityCompanyHomePage.class));
								break;
						}

						// Finishing after starting the home page takes login off the back stack.
						finish();
					} else {
						// On failure the exception's message is shown and the screen stays open
						// for another try.
						ToastInstance.ShowText(ex.getLocalizedMessage());
					}
				}
			});
        }
        if(resId == R.id.registerbtn)
        {
        	activityIn(new Intent(this, ActivityRegister.class));
        }
        if(resId == R.id.forgetbtn)
        {
        	activityIn(new Intent(this, ActivityForget.class));
        }
	}

    /**
     * Assigned in initUI, which onCreate runs before any click can arrive.
     */
    EditText userName, passWord;
    void initUI() {
    	
        findViewById(R.id.loginbtn).setOnClickListener(this);
        findViewById(R.id.registerbtn).setOnClickListener(this);
        findViewById(R.id.forgetbtn).setOnClickListener(this);
        
    	userName = (EditText)findViewById(R.id.userName);
    	passWord = (EditText)findViewById(R.id.passWord);

	}
}
