/*
 * Checks BenRequestManager on logistics centres, enterprises and the drivers seen by centres, with
 * several phone users signing in one after another. start("2") runs before each test and the
 * manager is made right after it, so each test has its own m. Unlike the cloud-functions test,
 * every helper and step makes a fresh Result, so each read answer belongs to one call. Helpers
 * reduce answers to lists of names or objectIds so both membership and order are asserted.
 */
package com.zalvenex.commonlib.network;

import static com.zalvenex.commonlib.network.BackendTestSupport.COMPANY;
import static com.zalvenex.commonlib.network.BackendTestSupport.DRIVER;
import static com.zalvenex.commonlib.network.BackendTestSupport.LC;
import static com.zalvenex.commonlib.network.BackendTestSupport.manager;
import static com.zalvenex.commonlib.network.BackendTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.avos.avoscloud.AVGeoPoint;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BackendTestSupport.Result;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.network.param.LCSearchInfo;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The cloud functions of logistics centres, enterprises and drivers, called as the screens call them.
@RunWith(RobolectricTestRunner.class)
public class BackendPartnersTest {

    private BenRequestManager m;

    @Before
    public void start() {
        // The manager must be created after start, hence in @Before rather than as a field
        // initialiser.
        BackendTestSupport.start("2");
        m = manager();
    }

    @Test
    public void logisticsCentresAndEnterprises() {
        BBUser owner = signIn("13800000001", "pw", LC);
        // myLC() turns an answer without a centre into null, so a centre user with none can still
        // log in.
        assertNull(myLC()); // none yet: login still works
        String alpha = create(new LogisticsCenter(), "奔奔物流部");
        assertEquals(owner.getObjectId(), myLC().getCreatedBy().getObjectId());
        signIn("13800000002", "pw", LC);
        String beta = create(new LogisticsCenter(), "快运中心");

        // lists, paging and finding
        LCSearchInfo search = new LCSearchInfo();
        search.setPageSize(1);
        // Centres come back in creation order, so page size 1 with page index 1 yields only the
        // second, the express centre.
        search.setPageIndex(1);
        Result r = new Result();
        m.getLCList(search, r);
        assertEquals(Arrays.asList("快运中心"), names(r.await().ary));
        m.getDefaultLCList(r);
        assertEquals(Arrays.asList("奔奔物流部", "快运中心"), names(r.await().ary));
        m.findLC("快运", r);
        assertEquals(Arrays.asList("快运中心"), names(r.await().ary));

        // a second user selects a centre, the owner makes a third its admin and ends it again
        BBUser member = signIn("13800000003", "pw", LC);
        // Selecting a centre makes the user one of its admins, so the admin list holds the owner
        // and the member, plus the third user while his admin status is 1.
        m.selectLC(alpha, r);
        assertEquals(alpha, myLC().getObjectId());
        BBUser third = signIn("13800000004", "pw", LC);
        signIn("13800000001", "pw", LC);
        m.setAdminStatus(third.getObjectId(), 1, r);
        m.getLCAdminList(alpha, r);
        assertEquals(ids(owner, member, third), ids(r.await().ary.toArray()));
        m.setAdminStatus(third.getObjectId(), 0, r);
        m.getLCAdminList(alpha, r);
        assertEquals(ids(owner, member), ids(r.await().ary.toArray()));
        m.requestLCCert(alpha, r);
        // 2 is the certification value the request leaves on the centre, as on the enterprise
        // below.
        assertEquals(2, myLC().getCertified());

        // a company: its enterprise, contracts seen from both sides, following as contracting
        BBUser boss = signIn("13900000001", "pw", COMPANY);
        String gamma = create(new Enterprise(), "大成工贸");
        m.getMyEnterpriseId(r);
        assertEquals(gamma, ((Enterprise) r.await().obj).getObjectId());
        assertEquals(false, followed(alpha));
        // Contracting with a centre (flag 1) also makes it followed; followLC with false removes
        // the follow again.
        m.setContractedLC(alpha, 1, r);
        assertEquals(true, followed(alpha));
        m.getMyFollowedLC(new PageInfo(), r);
        assertEquals(Arrays.asList("奔奔物流部"), names(r.await().ary));
        m.getContractedLCList(new PageInfo(), r);
        assertEquals(Arrays.asList("奔奔物流部"), names(r.await().ary));
        m.followLC(alpha, false, r);
        assertEquals(false, followed(alpha));
        m.requestEntCert(gamma, r);
        m.getDefaultEntList(r);
        assertEquals(2, ((Enterprise) r.await().ary.get(0)).getCertified());
        BBUser clerk = signIn("13900000002", "pw", COMPANY);
        // Selecting the enterprise adds the clerk to its admin list after the boss.
        m.selectMyEnterprise(gamma, r);
        m.getEntAdminList(gamma, r);
        assertEquals(ids(boss, clerk), ids(r.await().ary.toArray()));

        // the centre finds the enterprise and contracts with it
        signIn("13800000001", "pw", LC);
        m.findEnterprise("大成", r);
        assertEquals(Arrays.asList("大成工贸"), names(r.await().ary));
        m.addContractedEnterprise(gamma, true, r);
        PageInfo page = new PageInfo();
        // getBindId answers directly, from the owner's objectId, rather than through a Result.
        page.setBindId(m.getBindId(owner.getObjectId()));
        m.getContractedEnterpriseList(page, r);
        assertEquals(Arrays.asList("大成工贸"), names(r.await().ary));
        // false removes the contract, leaving the list empty.
        m.addContractedEnterprise(gamma, false, r);
        m.getContractedEnterpriseList(page, r);
        assertEquals(0, r.await().ary.size());

        // a driver follows a centre in person
        signIn("13700000001", "pw", DRIVER);
        // The driver's own follow covers only the centre he chose, not the other one.
        m.followLC(beta, true, r);
        assertEquals(true, followed(beta));
        assertEquals(false, followed(alpha));
        m.getMyFollowedLC(new PageInfo(), r);
        assertEquals(Arrays.asList("快运中心"), names(r.await().ary));
    }

    @Test
    public void drivers() {
        BBUser owner = signIn("13800000001", "pw", LC);
        create(new LogisticsCenter(), "奔奔物流部");
        // Both drivers share longitude 116.4, so only latitude (39.9 against 30.0) separates their
        // places.
        BBUser near = driver("13700000001", "张三", 9.6, "平板", "京A12345", 39.9, "北京", 1, "河北");
        BBUser far = driver("13700000002", "李四", 13, "高栏", "冀B54321", 30.0, "上海", 2, "山东");
        signIn("13800000001", "pw", LC);
        String bindId = m.getBindId(owner.getObjectId());
        assertNotNull(bindId);

        // all drivers, filtered by truck, preference, keyword, route and area; nearest first
        assertEquals(ids(near, far), drivers(new DriverSearchInfo()));
        DriverSearchInfo search = new DriverSearchInfo();
        // 13 matches only the second driver, whose truck length is 13 where the first one's is
        // 9.6.
        search.setCarWidth(13);
        assertEquals(ids(far), drivers(search));
        search = new DriverSearchInfo();
        // The remark matches the first driver's truck type; with dead weight 1 as well, only that
        // driver is left.
        search.setCarRemark("平板");
        search.setCarDeadWeight(1);
        assertEquals(ids(near), drivers(search));
        search = new DriverSearchInfo();
        search.setCurLocation(new AVGeoPoint(31.0, 121.4));
        // From latitude 31.0 the second driver at 30.0 is nearer than the first at 39.9, so the
        // order flips.
        assertEquals(ids(far, near), drivers(search));
        Result r = new Result();
        // The plate prefix matches only the first driver, and the answer carries his truck with
        // it.
        m.findDriver("京A", r);
        assertEquals(ids(near), ids(r.await().ary.toArray()));
        assertEquals("京A12345", ((BBUser) r.ary.get(0)).getTruck().getLicenseNumber());
        // From-province, driver place and preferred type 2 all match the second driver's data
        // only.
        DriverSearchDetail detail = new DriverSearchDetail();
        detail.setFromAddress(address("山东"));
        detail.setDriverLocation(address("上海"));
        detail.setPreferredType(2);
        m.searchDriverList(detail, r);
        assertEquals(ids(far), ids(r.await().ary.toArray()));
        m.getDefaultDriverList(r);
        assertEquals(2, r.await().ary.size());

        // the fleet: add, read back, remove
        m.addDriver(bindId, near.getObjectId(), true, r);
        assertEquals(true, driverFollowed(near));
        assertEquals(false, driverFollowed(far));
        DriverSearchInfo mine = new DriverSearchInfo();
        mine.setBindId(bindId);
        m.getMyCarDriverList(mine, r);
        assertEquals(ids(near), ids(r.await().ary.toArray()));
        search = new DriverSearchInfo();
        search.setFilter(1);
        assertEquals(ids(near), drivers(search));
        m.addDriver(bindId, near.getObjectId(), false, r);
        assertEquals(false, driverFollowed(near));
        m.getMyCarDriverList(mine, r);
        assertEquals(0, r.await().ary.size());
    }

    // a driver with a name, a truck, a current place and a preference
    private BBUser driver(String phone, String name, double length, String type, String plate, double latitude,
            String place, int preferredType, String fromProvince) {
        BBUser user = signIn(phone, "pw", DRIVER);
        user.setName(name);
        Result r = new Result();
        m.updateUserInfo(user, r);
        Truck truck = new Truck();
        truck.setLength(length);
        truck.setTruckType(type);
        truck.setLicenseNumber(plate);
        truck.setCreatedBy(user);
        m.updateTruckInfo(truck, r);
        // The place is passed as both province and city, with no district or street.
        m.updateGeoLocation(new AVGeoPoint(latitude, 116.4), place, place, null, null, r);
        PreferenceParam preference = new PreferenceParam();
        preference.setPreferredType(preferredType);
        preference.setFromProvince(fromProvince);
        m.registerPreference(preference, r);
        // One Result serves the four calls, and only its final await is checked for an error.
        assertNull(r.await().e);
        return user;
    }

    private String create(Enterprise org, String name) {
        org.setName(name);
        Result r = new Result();
        m.updateEnterpriseInfo(org, r);
        assertNull(r.await().e);
        return org.getObjectId();
    }

    // the user's logistics centre, null when none
    private LogisticsCenter myLC() {
        Result r = new Result();
        m.getLogisticsCenterId(r);
        LogisticsCenter lc = (LogisticsCenter) r.await().obj;
        // A centre object without an objectId counts as no centre.
        return lc == null || lc.getObjectId() == null ? null : lc;
    }

    private Object followed(String lcId) {
        Result r = new Result();
        m.lcIsFollowed(lcId, r);
        return r.await().obj;
    }

    private Object driverFollowed(BBUser driver) {
        Result r = new Result();
        m.driverIsFollowed(driver.getObjectId(), r);
        return r.await().obj;
    }

    private List<String> drivers(DriverSearchInfo search) {
        Result r = new Result();
        m.getCarDriverList(search, r);
        return ids(r.await().ary.toArray());
    }

    private static Address address(String province) {
        Address address = new Address();
        address.setProvince(province);
        return address;
    }

    /**
     * Each entry is cast to Enterprise, which LogisticsCenter extends, so both kinds of list work.
     */
    private static List<String> names(ArrayList<?> list) {
        List<String> names = new ArrayList<String>();
        for (Object o : list) {
            names.add(((Enterprise) o).getName());
        }
        return names;
    }

    /**
     * Each argument is cast to BBUser, so the ids compared are users' objectIds in the given
     * order.
     */
    private static List<String> ids(Object... users) {
        List<String> ids = new ArrayList<String>();
        for (Object user : users) {
            ids.add(((BBUser) user).getObjectId());
        }
        return ids;
    }
}
