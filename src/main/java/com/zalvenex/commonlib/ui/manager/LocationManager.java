/*
 * Keeps one Baidu LocationClient that gets the device position, caches it in SettingUtil, pushes
 * it to the current user and the server, and reports the outcome to one VLocationListener.
 * startLocation first asks ifReLoc whether the stored coordinates are unusable or at least a
 * minute old. If they are still good, it reports success at once; otherwise it configures and
 * starts the client and requests a fix. Fixes arrive in onReceiveLocation, which retries on null,
 * falls back to the cached coordinates, or stores the new fix. Each finished path stops the client
 * and nulls it, so the next startLocation builds a new one.
 */
package com.zalvenex.commonlib.ui.manager;

import android.content.Context;

import com.avos.avoscloud.AVGeoPoint;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;

public class LocationManager implements BDLocationListener {
    private Context context;
    /**
     * Replaced on every init call; getInstance only creates it while it is still null.
     */
    private static LocationManager mInstance;

    private double latitude;
    private double longitude;

    /**
     * 60000 ms, used both as the client's scan interval and as the age below which ifReLoc reuses
     * the stored position.
     */
    private final static int timeSpan = 60 * 1000;

    private LocationClient locationClient;

    /**
     * Time in ms of the last startLocation that asked for a fix; 0 after release, which makes the
     * next ifReLoc see a huge age and relocate.
     */
    private long updateTime;

    public LocationManager(Context context) {
        this.context = context;
    }

    /**
     * A null context leaves mInstance as it was, so getInstance(null) before any init returns
     * null; the application context is kept, not the one passed in.
     */
    public static void init(Context context) {
        if (context != null) {
            mInstance = new LocationManager(context.getApplicationContext());
            mInstance.initData();
        }
    }

    public static LocationManager getInstance(Context context) {
        if (mInstance == null) {
            init(context);
        }
        return mInstance;
    }

    private void initData() {
        latitude = SettingUtil.getCityLat();
        longitude = SettingUtil.getCityLon();
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
    }

    public void release() {
        stopLocation();
        updateTime = 0;
    }

    /**
     * Uses gcj02 coordinates, a 60 s scan span and address lookup, so each BDLocation carries the
     * province, city, district and street that updateUserLocation sends.
     */
    private void initOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");
        option.setScanSpan(timeSpan);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    private VLocationListener listener;

    /**
     * The listener replaces any earlier one and gets the result of whichever path runs; with null,
     * results are only stored.
     */
    public void startLocation(VLocationListener listener) {
        this.listener = listener;
        if (!ifReLoc()) {
            if (this.listener != null) {
                this.listener.onLocationSucess();
            }
        } else {
            // Stamped before the request, so calls within the next minute with positive
            // coordinates reuse them instead of asking again.
            updateTime = System.currentTimeMillis();
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.registerLocationListener(this);
            }
            initOption();
            if (locationClient.isStarted()) {
                locationClient.requestLocation();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    public void startLocation() {
        startLocation(null);
    }

    /**
     * Only acts while the client is still started; after stopLocation it does nothing, so a retry
     * from onReceiveLocation then has no effect.
     */
    public void restartLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.registerLocationListener(this);
            locationClient.requestLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        locationClient = null;
    }

    private int count;

    /**
     * Null fixes are retried while count is 0, 1 or 2, raising count each time; the fourth null in
     * a row (count 3) falls back to the cache and resets count to 0.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            if (count < 3) {
                restartLocation();
                count++;
            } else {
                setLocationFromCache();
                count = 0;
            }
        } else {
            setLocationFromLoc(location);
        }
    }

    /**
     * 使用sp中定位的位置信息
     */
    private void setLocationFromCache() {
        double lat = SettingUtil.getCityLat();
        double lon = SettingUtil.getCityLon();
        // Both zero means nothing is cached, which is reported as a failure.
        if (lat == 0 && lon == 0) {
            if (listener != null) {
                listener.onLocationFailed();
            }
        } else {
            latitude = lat;
            longitude = lon;
            if (listener != null) {
                listener.onLocationSucess();
            }
        }
        // Runs on both branches and ends the periodic scan.
        stopLocation();
    }

    /**
     * 是否重新定位
     */
    private boolean ifReLoc() {
        // Example: a fix stamped at 10:00:00 with latitude 31.2 and longitude 121.4, checked 30 s
        // later, gives 30000 < 60000, so false; a latitude or longitude at or below zero forces
        // true whatever the age.
        long tempTimeSpan = System.currentTimeMillis() - updateTime;

        if (latitude <= 0 || longitude <= 0) {
            return true;
        }
        if (tempTimeSpan < timeSpan) {
            return false;
        }
        return true;
    }

    private void setLocationFromLoc(BDLocation location) {
        double lat = location.getLatitude();
        double lon =location.getLongitude();

        // A fix of exactly (0, 0) counts as no fix and falls back to the cache.
        if (lat == 0 && lon == 0) {
            setLocationFromCache();
        } else {
            latitude = lat;
            longitude = lon;
            SettingUtil.setCityLat(lat);
            SettingUtil.setCityLon(lon);
            updateUserLocation(location);
            stopLocation();
            if (listener != null) {
                // onLocationSucess comes before onLocation; only this path hands the BDLocation
                // itself to the listener.
                listener.onLocationSucess();
                listener.onLocation(location);
            }
        }
    }

    /**
     * Sets the point on the current user object and sends it with the address parts to
     * benRequestManager, with no result handler.
     */
    private void updateUserLocation(BDLocation location) {
        AVGeoPoint geoPoint = new AVGeoPoint(location.getLatitude(), location.getLongitude());
        BBUser user = (BBUser) BBUser.getCurrentUser();
        user.setCurrentLocation(geoPoint);

        BenbenApplication.getInstance().benRequestManager.updateGeoLocation(geoPoint, location.getProvince(),
                location.getCity(), location.getDistrict(), location.getStreet(), null);
    }

    /**
     * onLocation fires only for a real fix; onLocationSucess also fires for reused or cached
     * coordinates; onLocationFailed fires only when no fix came and the cache holds zeros.
     */
    public interface VLocationListener {
        public void onLocation(BDLocation bdLocation);
        public void onLocationSucess();
        public void onLocationFailed();
    }
}
