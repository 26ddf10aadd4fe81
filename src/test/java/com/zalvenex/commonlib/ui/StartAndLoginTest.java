/*
 * Robolectric tests that drive the login, register and forgot-password screens against the backend
 * set up by BackendTestSupport, checking toasts, the next started activity and the records left in
 * CloudStore. Every test begins with launch, which starts the application for an app type,
 * resolves the package's launch intent and builds the ActivityLogin it names. Screens are driven
 * by filling EditTexts by id and clicking buttons. The activity that a screen opened is then taken
 * with next, and tests continue on it.
 */
package com.zalvenex.commonlib.ui;

import static com.zalvenex.commonlib.ScreenTestSupport.click;
import static com.zalvenex.commonlib.ScreenTestSupport.leave;
import static com.zalvenex.commonlib.ScreenTestSupport.next;
import static com.zalvenex.commonlib.ScreenTestSupport.root;
import static com.zalvenex.commonlib.ScreenTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.CloudStore;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    // the app's start for an AppType: the manifest's launcher activity
    private ActivityLogin launch(String appType) {
        // The application returned for this app type is the one whose package manager resolves the
        // launch intent below.
        BenbenApplication app = BackendTestSupport.start(appType);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This pins the manifest's launcher to ActivityLogin for every app type the tests pass in.
        // Without a launcher activity the intent would be null and getComponent would throw first.
        assertEquals(ActivityLogin.class.getName(), launch.getComponent().getClassName());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launch).setup().get();
        // Fixes the visible texts of the login screen in order, so any added, removed or reordered
        // label fails every test that launches.
        assertEquals("(手机号)\n(密码)\n登录\n注册\n忘记密码\n", texts(root(login)));
        return login;
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void eachAppLogsInToItsHomePage() {
        // The three arrays are read in parallel by index: "1" goes with COMPANY and
        // ActivityCompanyHomePage, "2" with LC and ActivityHomePage, and "3" with DRIVER and
        // ActivityDriverHomePage. They must stay the same length, since the loop is bounded by
        // appTypes alone.
        String[] appTypes = {"1", "2", "3"};
        int[] roles = {BackendTestSupport.COMPANY, BackendTestSupport.LC, BackendTestSupport.DRIVER};
        Class<?>[] homes = {ActivityCompanyHomePage.class, ActivityHomePage.class, ActivityDriverHomePage.class};
        for (int i = 0; i < appTypes.length; i++) {
            ActivityLogin login = launch(appTypes[i]);
            // Gives each iteration its own account: 13800000000, 13800000001 and 13800000002.
            String phone = "1380000000" + i;
            // Sets up the backend account this iteration logs in with, using password "secret" and
            // the role that matches the app type.
            BackendTestSupport.signIn(phone, "secret", roles[i]);

            // With both fields empty, login only shows the prompt toast.
            click(login.findViewById(R.id.loginbtn));
            assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
            fill(login, R.id.userName, phone);
            fill(login, R.id.passWord, "wrong");
            click(login.findViewById(R.id.loginbtn));
            // A wrong password shows the backend's error text, and no activity is started, so the
            // login screen stays.
            assertEquals("The mobile phone number and password mismatch.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).peekNextStartedActivity());

            fill(login, R.id.passWord, "secret");
            click(login.findViewById(R.id.loginbtn));
            // The fix is set after the successful click but before next lets the home page run.
            // The last assertion reads its city back from the user record.
            LocationClient.setTestLocation(new BDLocation(30.52, 114.31, "湖北省", "武汉市", "洪山区", "珞喻路"));
            Activity home = next(login);
            assertEquals(homes[i], home.getClass());
            assertEquals(phone, BBUser.getCurrentUser().getMobilePhoneNumber());
            // A successful login finishes the login screen.
            assertTrue(login.isFinishing());
            // the home page reports the device's fix as the user's current place
            assertEquals("武汉市", CloudStore.get("_User", BBUser.getCurrentUser().getObjectId()).get("currentCity"));
        }
    }

    @Test
    public void registersWithTheSmsCode() {
        // App type "3" is the one whose registration leads to ActivityDriverHomePage and stores
        // role 500.
        ActivityLogin login = launch("3");
        click(login.findViewById(R.id.registerbtn));
        Activity register = next(login);
        assertEquals(ActivityRegister.class, register.getClass());
        assertEquals("返回\n注册\n确定\n(手机号)\n(验证码)\n获取验证码\n(密码)\n", texts(root(register)));
        fill(register, R.id.username, "13900000001");
        click(register.findViewById(R.id.requestbtn));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.password, "secret");

        // A wrong code is picked that can never match the one sent: a sent "000000" gives
        // "111111", and any other code, such as "482913", gives "000000".
        String code = AVOSCloud.lastSmsCode("13900000001");
        fill(register, R.id.verifycode, "000000".equals(code) ? "111111" : "000000");
        click(register.findViewById(R.id.rightbtn));
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        // A failed registration leaves no _User record for the number.
        assertTrue(CloudStore.find("_User", "mobilePhoneNumber", "13900000001").isEmpty());

        fill(register, R.id.verifycode, code);
        click(register.findViewById(R.id.rightbtn));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityDriverHomePage.class, next(register).getClass());
        Map<String, Object> user = CloudStore.find("_User", "mobilePhoneNumber", "13900000001").get(0);
        // The role is read through Number, so the comparison holds whatever numeric type the store
        // keeps.
        assertEquals(500, ((Number) user.get("role")).intValue());
    }

    // the register and reset screens left before 确定 has answered: the user is registered, the password reset
    @Test
    public void registrationAndResetLeftBeforeTheyAnswer() {
        ActivityLogin login = launch("3");
        click(login.findViewById(R.id.registerbtn));
        Activity register = next(login);
        fill(register, R.id.username, "13900000001");
        click(register.findViewById(R.id.requestbtn));
        fill(register, R.id.verifycode, AVOSCloud.lastSmsCode("13900000001"));
        fill(register, R.id.password, "old");
        // Here performClick is used instead of click, so the screen is left while the request is
        // still outstanding. The count is checked only after BackendTestSupport.idle().
        register.findViewById(R.id.rightbtn).performClick();
        leave(register);
        BackendTestSupport.idle();
        // Exactly one record shows that registration finished after the screen was gone, and that
        // it was not duplicated.
        assertEquals(1, CloudStore.find("_User", "mobilePhoneNumber", "13900000001").size());

        // The login screen is still open, because the register flow never reached a home page, so
        // its forget button is reused.
        click(login.findViewById(R.id.forgetbtn));
        Activity forget = next(login);
        fill(forget, R.id.username, "13900000001");
        click(forget.findViewById(R.id.requestbtn));
        fill(forget, R.id.verifycode, AVOSCloud.lastSmsCode("13900000001"));
        fill(forget, R.id.password, "new");
        forget.findViewById(R.id.rightbtn).performClick();
        leave(forget);
        BackendTestSupport.idle();
        BackendTestSupport.Result renewed = new BackendTestSupport.Result();
        // Logging in directly through the manager with "new" yields no error, so the reset took
        // effect although its screen had been left.
        BackendTestSupport.manager().login("13900000001", "new", renewed);
        assertNull(renewed.await().e);
    }

    @Test
    public void resetsAForgottenPassword() {
        // App type "2" with an LC account that already has the password "old".
        ActivityLogin login = launch("2");
        BackendTestSupport.signIn("13900000002", "old", BackendTestSupport.LC);
        click(login.findViewById(R.id.forgetbtn));
        Activity forget = next(login);
        assertEquals(ActivityForget.class, forget.getClass());
        // Only the title is checked here, not the full list of texts.
        assertTrue(texts(root(forget)).contains("忘记密码"));
        fill(forget, R.id.username, "13900000002");
        click(forget.findViewById(R.id.requestbtn));
        fill(forget, R.id.verifycode, AVOSCloud.lastSmsCode("13900000002"));
        fill(forget, R.id.password, "new");
        click(forget.findViewById(R.id.rightbtn));
        assertEquals("重置密码成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        // A successful reset finishes the forget screen, which returns the user to login.
        assertTrue(forget.isFinishing());

        BackendTestSupport.Result old = new BackendTestSupport.Result();
        BackendTestSupport.manager().login("13900000002", "old", old);
        // The old password is now rejected, while the new one is accepted below; await gives the
        // result, whose e is null on success.
        assertNotNull(old.await().e);
        BackendTestSupport.Result renewed = new BackendTestSupport.Result();
        BackendTestSupport.manager().login("13900000002", "new", renewed);
        assertNull(renewed.await().e);
    }
}
