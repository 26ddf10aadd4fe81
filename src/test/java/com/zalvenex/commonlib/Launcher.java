package com.zalvenex.commonlib;

import android.app.Activity;
import android.content.Intent;

import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (see README): `mvn -B test -Dtest=Launcher -DappType=1` starts the app for that AppType in Robolectric,
// launches the manifest's launcher activity and prints what the screen shows. Not part of the test run.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Without -DappType the property is null, which starts the app as AppLC.
        BenbenApplication app = BackendTestSupport.start(System.getProperty("appType"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + app.getClientType() + ": " + screen.getClass().getSimpleName() + " ==");
        System.out.print(ScreenTestSupport.texts(screen.getWindow().getDecorView()));
    }
}
