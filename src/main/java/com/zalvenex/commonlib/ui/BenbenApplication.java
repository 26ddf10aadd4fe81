/*
 * Sets up process-wide services and holds shared state. On start it records itself as the static
 * instance, creates a client ID and key pair on first run, and starts crash reporting and cloud
 * access for the client type. It then sets up the request manager, image loader, map SDK and push
 * service. Activities reach it through getInstance, both for benRequestManager and for
 * intentParam, a map they use to hand objects to the next screen.
 */
package com.zalvenex.commonlib.ui;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.bugtags.library.Bugtags;
import com.selvarel.CryptoFinal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.ScreenUtils;

import java.util.HashMap;
import java.util.UUID;

import vv.cc.tt.misc.Config;
import vv.cc.tt.misc.Utils;

public class BenbenApplication extends Application{

    public static boolean IsMineInfoRefresh  = false;

	public enum clientType { AppLC, AppCompany, AppDriver };

    public static BenbenApplication thisApplication;
    public static BenbenApplication getInstance()
    {
        return thisApplication;
    }

    public BenRequestManager benRequestManager;
    public HashMap<String, Object> intentParam = new HashMap<String, Object>();
    
	@Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already works for the helpers initialised below.
        thisApplication = this;
        InitConfig();
        ScreenUtils.getInstence(this);

		// The client type selects the Bugtags key and is also passed to PubHelper.
		clientType type = getClientType();
		switch (type) {
			case AppCompany:
				Bugtags.start("YOUR_BUGTAGS_APP_KEY_COMPANY", this, 0);
				break;
			case AppLC:
				Bugtags.start("YOUR_BUGTAGS_APP_KEY_LC", this, 0);
				break;
			case AppDriver:
				Bugtags.start("YOUR_BUGTAGS_APP_KEY_DRIVER", this, 0);
				break;
		}

		PubHelper.initializeAVCloud(this,type);
        benRequestManager = new BenRequestManager();


        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));


        SDKInitializer.initialize(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
	}

	// reads the "AppType" meta-data: "1" company, "2" logistics center, otherwise driver
	public clientType getClientType() {
		try {
			ApplicationInfo appInfo;
			appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf turns a missing key into "null", which falls through to AppDriver.
			// For example, an integer 2 becomes "2" and gives AppLC.
			String appType = String.valueOf( appInfo.metaData.get("AppType") );
			if( appType.equalsIgnoreCase("1")) {
				return clientType.AppCompany;
			}
			if( appType.equalsIgnoreCase("2")) {
				return clientType.AppLC;
			}
			return clientType.AppDriver;
		} catch (Exception e) {
		}
		return clientType.AppDriver;
	}
	
	void InitConfig()
	{
        String clientId = Config.getInstance().readClientID();
        // Runs only while no client ID is stored, so the ID and key pair are generated once and
        // kept afterwards.
        if (clientId == null || clientId.length() <= 0)
        {
			// The ID is the local MAC address followed by a random UUID.
			Config.getInstance().writeClientID(Utils.getLocalMacAddress(this)+ UUID.randomUUID().toString());
			Config.getInstance().writeGeneratedPrivateKey(CryptoFinal.getInstance().getGeneratedPrivateKey());
			Config.getInstance().writeGeneratedPublicKey(CryptoFinal.getInstance().getGeneratedPublicKey());
        }
	}


    public static boolean IsFirstLocation = true;

    private LocationClient mLocationClient = null;
    public AddressUtil mCurrentLocation = null;
}
