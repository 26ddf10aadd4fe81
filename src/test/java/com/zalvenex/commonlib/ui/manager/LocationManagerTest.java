/*
 * Robolectric tests of LocationManager.startLocation, fed by a fix set on LocationClient. A fix is
 * passed to the listener, cached through SettingUtil and written to the signed-in user's _User
 * record. A later fix on the same manager is reported as success but not passed on. Without a fix,
 * the cached position decides between success and failure. The fields heard and outcome persist
 * across locate calls within one test, so they are cleared before a call whose effect is checked.
 */
package com.zalvenex.commonlib.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.avos.avoscloud.CloudStore;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    // what the location listener heard: the fix passed on, and "ok" or "failed"
    private BDLocation heard;
    private String outcome;

    private void locate(BDLocation deviceFix) {
        LocationClient.setTestLocation(deviceFix);
        // The manager comes from getInstance, so repeated locate calls in one test go through the
        // same instance.
        LocationManager.getInstance(BenbenApplication.getInstance()).startLocation(new LocationManager.VLocationListener() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                heard = bdLocation;
            }

            @Override
            public void onLocationSucess() {
                outcome = "ok";
            }

            @Override
            public void onLocationFailed() {
                outcome = "failed";
            }
        });
        // Idling before returning lets the callbacks and the backend write finish before the
        // caller asserts.
        BackendTestSupport.idle();
    }

    @Test
    public void aFixUpdatesTheUserOnTheBackendAndTheCachedPosition() {
        BackendTestSupport.start("3");
        BBUser user = BackendTestSupport.signIn("13900000001", "secret", BackendTestSupport.DRIVER);
        BDLocation fix = new BDLocation(30.52, 114.31, "湖北省", "武汉市", "洪山区", "珞喻路");
        locate(fix);

        assertEquals("ok", outcome);
        assertEquals(fix, heard);
        // The delta is zero because the fix's coordinates are expected to be cached unchanged.
        assertEquals(30.52, SettingUtil.getCityLat(), 0);
        assertEquals(114.31, SettingUtil.getCityLon(), 0);
        Map<String, Object> stored = CloudStore.get("_User", user.getObjectId());
        assertEquals("武汉市", stored.get("currentCity"));
        assertEquals("珞喻路", stored.get("currentAddrDetails"));
        // The backend keeps currentLocation as a map with a latitude key.
        assertEquals(30.52, ((Number) ((Map) stored.get("currentLocation")).get("latitude")).doubleValue(), 0);
    }

    @Test
    public void aLaterFixIsTakenByTheSameManagerAndKeptForAMinute() {
        BackendTestSupport.start("3");
        BBUser user = BackendTestSupport.signIn("13900000001", "secret", BackendTestSupport.DRIVER);
        // With no fix and nothing cached yet, locating fails. The next call on the same manager
        // still succeeds.
        locate(null);
        assertEquals("failed", outcome);
        BDLocation fix = new BDLocation(30.52, 114.31, "湖北省", "武汉市", "洪山区", "珞喻路");
        locate(fix);
        assertEquals("ok", outcome);
        assertEquals(fix, heard);

        // Cleared so the assertions below prove the third call delivered no new fix.
        heard = null;
        outcome = null;
        locate(new BDLocation(31.23, 121.47, "上海市", "上海市", "黄浦区", "南京东路"));
        assertEquals("ok", outcome);
        // The Shanghai fix is not passed on, and neither the user record nor the cached latitude
        // changes: the first fix is kept.
        assertNull(heard);
        assertEquals("武汉市", CloudStore.get("_User", user.getObjectId()).get("currentCity"));
        assertEquals(30.52, SettingUtil.getCityLat(), 0);
    }

    @Test
    public void withoutAFixTheCachedPositionIsUsedOrLocatingFails() {
        BackendTestSupport.start("3");
        // No user is signed in here. The first call fails because no position is cached.
        locate(null);
        assertEquals("failed", outcome);

        SettingUtil.setCityLat(31.23);
        SettingUtil.setCityLon(121.47);
        outcome = null;
        locate(null);
        assertEquals("ok", outcome);
        // JUnit makes a new instance for each test, so heard starts null. Success here came from
        // the cached position, and no fix reached onLocation.
        assertNull(heard);
    }
}
