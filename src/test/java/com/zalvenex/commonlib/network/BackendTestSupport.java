package com.zalvenex.commonlib.network;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.LocationClient;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.manager.LocationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

// What the tests share: the app's start for an AppType, the main looper, and a user signed in through BenRequestManager.
public final class BackendTestSupport {

    // role codes as FragmentRegisterForget sends them
    public static final int COMPANY = 100, LC = 300, DRIVER = 500;

    private BackendTestSupport() {
    }

    // starts the application from the manifest, with AppType set to appType (null: as the manifest has it), on a
    // device that has no location fix yet, with the fresh location manager of a new process
    public static BenbenApplication start(String appType) {
        // Runs again only when an AppType is given, after the metadata changes, so the app starts
        // once more under the new type; with null the manifest's start stands.
        LocationClient.setTestLocation(null);
        BenbenApplication app = (BenbenApplication) RuntimeEnvironment.getApplication();
        LocationManager.init(app);
        if (appType != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("AppType", appType);
            app.onCreate();
        }
        return app;
    }

    // runs the callbacks the backend posted to the main thread
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BenRequestManager manager() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    // registers a user with the SMS code from the phone's inbox, logs in, and answers the current user
    public static BBUser signIn(String phone, String password, int role) {
        Result sms = new Result();
        manager().registerSMSCode(phone, sms);
        // The SMS callback has to run before lastSmsCode is read for the same phone.
        sms.await();
        Result register = new Result();
        manager().userRegister(phone, AVOSCloud.lastSmsCode(phone), password, role, register);
        // The register answer is not checked, so signing in again with a phone already registered
        // still logs in; CompanyAppTest.company signs in twice with one phone.
        register.await();
        Result login = new Result();
        manager().login(phone, password, login);
        assertNull(login.await().e);
        return (BBUser) BBUser.getCurrentUser();
    }

    // a handler that keeps the answer
    public static class Result implements BenRequestHandler {
        public Object obj;
        public ArrayList ary;
        public Exception e;

        @Override
        public void onRequestEnd4Object(Object obj, Exception e) {
            this.obj = obj;
            this.e = e;
        }

        @Override
        public void onRequestEnd4Array(ArrayList ary, Exception e) {
            this.ary = ary;
            this.e = e;
        }

        /**
         * Runs only what is already posted to the main looper and does not wait; work done off the
         * main thread may answer later, hence the polling in CommonScreensTest.pickPhoto.
         */
        public Result await() {
            idle();
            return this;
        }
    }
}
