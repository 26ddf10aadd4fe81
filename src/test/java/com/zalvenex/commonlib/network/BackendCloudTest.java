/*
 * Drives BenRequestManager through the flows of driver, company and logistics-centre users, who
 * sign in and out in turn within one test, and checks what each call answers and what CloudStore
 * then holds. Every test begins with BackendTestSupport.start("3"). The manager m and the single
 * Result r are shared by all calls and helpers in a test. Each answer is read with r.await()
 * before the next step, and r.ary is read again afterwards to pick records out of the last list.
 * Helpers publish goods, create organisations and post messages, and turn answers into lists of
 * one field, so order and filtering are compared as plain string lists.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.CloudStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ScreenTestSupport;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BackendTestSupport.Result;
import com.zalvenex.commonlib.network.param.AddressSearchInfo;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.network.param.ForwardDeliveryInfo;
import com.zalvenex.commonlib.network.param.OrderSearchInfo;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsPostPrice;
import com.zalvenex.commonlib.ui.manager.MyAVObjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The cloud functions of users, deliveries, quotes and messages, called as the screens call them (driver app).
@RunWith(RobolectricTestRunner.class)
public class BackendCloudTest {

    /**
     * Phone numbers 13900000009 and 13900000004 are used inline for a throwaway registration and a
     * second driver.
     */
    private static final String PW = "pw", COMPANY_PHONE = "13900000001", LC_PHONE = "13900000002",
            DRIVER_PHONE = "13900000003";

    /**
     * Field initialisers run when JUnit builds the test instance, so this manager exists before
     * start() runs.
     */
    private final BenRequestManager m = manager();
    /**
     * One Result reused by every call, so each await() must come before the next request that
     * reports to r.
     */
    private final Result r = new Result();

    @Before
    public void start() {
        BackendTestSupport.start("3");
    }

    @Test
    public void account() {
        BBUser driver = signIn(DRIVER_PHONE, PW, DRIVER);
        assertEquals(DRIVER_PHONE, driver.getMobilePhoneNumber());
        m.registerSMSCode("13900000009", r);
        // Appending "0" to the last code sent to that number makes it wrong, so registration must
        // fail with an SMS-code error.
        m.userRegister("13900000009", AVOSCloud.lastSmsCode("13900000009") + "0", PW, DRIVER, r);
        assertTrue(r.await().e.getMessage().contains("SMS code"));
        m.login(DRIVER_PHONE, "wrong", r);
        assertTrue(r.await().e.getMessage().contains("password"));

        driver.setName("王师傅");
        m.updateUserInfo(driver, r);
        m.getMyProfile(r);
        assertEquals("王师傅", ((BBUser) r.await().obj).getName());

        // The reset is tied to the code just sent, and afterwards only the new password works: the
        // old one gets an error, the new one gets the profile back.
        m.resetPassSMSCode(DRIVER_PHONE, r);
        m.userResetPassWithSMSCode(AVOSCloud.lastSmsCode(DRIVER_PHONE), "new", r);
        assertNull(r.await().e);
        m.login(DRIVER_PHONE, PW, r);
        assertNotNull(r.await().e);
        m.login(DRIVER_PHONE, "new", r);
        assertEquals("王师傅", ((BBUser) r.await().obj).getName());
    }

    // a picture that cannot be uploaded (its file gone) fails the save, though the cleanup of the pictures succeeds
    @Test
    public void aFailedPictureUploadFailsTheSave() throws Exception {
        BBUser driver = signIn(DRIVER_PHONE, PW, DRIVER);
        driver.setPersonalIdPic(lostPicture());
        m.updateUserInfo(driver, r);
        assertNotNull(r.await().e);
        Enterprise org = new Enterprise();
        org.setLogo(lostPicture());
        m.updateEnterpriseInfo(org, r);
        assertNotNull(r.await().e);
        Truck truck = new Truck();
        truck.setPhoto(lostPicture());
        m.updateTruckInfo(truck, r);
        assertNotNull(r.await().e);
        Delivery d = new Delivery();
        d.setPhoto(lostPicture());
        m.publishDelivery(d, r);
        assertNotNull(r.await().e);
        // Neither the enterprise nor the delivery was given an objectId, so neither was stored.
        assertNull(org.getObjectId());
        assertNull(d.getObjectId());
    }

    @Test
    public void goods() {
        signIn(LC_PHONE, PW, LC);
        LogisticsCenter center = create(new LogisticsCenter(), "城东物流部");
        signIn(COMPANY_PHONE, PW, COMPANY);
        Enterprise ent = create(new Enterprise(), "甲公司");
        Delivery steel = publish("钢材", 2, "广东省 广州市", "湖南省 长沙市", center);
        publish("大米", 1, "广东省 深圳市", "北京市 北京市", null);
        BBUser driver = signIn(DRIVER_PHONE, PW, DRIVER);

        // the driver sees the open goods not sent to a centre only; search by route, type, keyword; pages
        DeliverySearchInfo search = new DeliverySearchInfo();
        // Only the rice shows because the steel was sent to the centre (target set), while the
        // driver sees open goods not aimed at a centre.
        assertEquals(Arrays.asList("大米"), goods(search));
        // r still holds the list from the goods call, so its first entry is the rice record
        // itself.
        Delivery rice = (Delivery) r.ary.get(0);
        assertEquals(1, rice.getStatus());
        // Index 2 matches the rice being the second delivery published in this test.
        assertEquals(2, rice.getIndex());
        assertEquals("甲公司", rice.getPublisherEnt().getName());
        assertEquals("深圳市", rice.getSendFrom().getCity());
        signIn(LC_PHONE, PW, LC);
        // The centre sees both, newest first: the rice was published after the steel.
        assertEquals(Arrays.asList("大米", "钢材"), goods(search));
        search.setFromProvince("广东");
        search.setToCity("长沙市");
        assertEquals(Arrays.asList("钢材"), goods(search));
        search = new DeliverySearchInfo();
        search.setDeliveryType(1);
        assertEquals(Arrays.asList("大米"), goods(search));
        search = new DeliverySearchInfo();
        search.setKeyword("钢");
        assertEquals(Arrays.asList("钢材"), goods(search));
        search = new DeliverySearchInfo();
        search.setPageSize(1);
        search.setPageIndex(1);
        // Page size 1, page index 1 gives the second entry of [rice, steel], the steel.
        assertEquals(Arrays.asList("钢材"), goods(search));
        // With filter 1 the centre sees only the steel, the goods sent to it; search still has
        // page size 1, and index 0 is its first page.
        search.setFilter(1);
        search.setPageIndex(0);
        assertEquals(Arrays.asList("钢材"), goods(search));

        // the centre forwards the steel to the driver, who sees it among the goods aimed at him
        ForwardDeliveryInfo forward = new ForwardDeliveryInfo();
        forward.setDeliveryId(steel.getObjectId());
        forward.setForwardPrice(180);
        forward.setForwardPriceUnit(1);
        forward.setTargetDriverList(new ArrayList<String>(Arrays.asList(driver.getObjectId())));
        m.forwardDelivery(forward, r);
        assertNull(r.await().e);
        signIn(DRIVER_PHONE, PW, DRIVER);
        search = new DeliverySearchInfo();
        search.setFilter(1);
        assertEquals(Arrays.asList("钢材"), goods(search));
        // Still signed in as the driver, so changing the steel's status must fail; below,
        // forwarding the rice (never sent to a centre) with the same request also fails.
        m.updateDeliveryStatus(steel.getObjectId(), 3, r);
        assertNotNull(r.await().e);
        forward.setDeliveryId(rice.getObjectId());
        m.forwardDelivery(forward, r);
        assertNotNull(r.await().e);

        // the driver follows the steel and stops following it
        m.followDelivery(steel.getObjectId(), 1, null, r);
        // Follow flag 1 follows and 0 stops following; deliveryIsFollowed answers a Boolean.
        m.deliveryIsFollowed(steel.getObjectId(), r);
        assertEquals(Boolean.TRUE, r.await().obj);
        m.getMyFollowedDelivery(new PageInfo(), r);
        assertEquals(Arrays.asList("钢材"), names(r.await().ary, "name"));
        m.followDelivery(steel.getObjectId(), 0, null, r);
        m.deliveryIsFollowed(steel.getObjectId(), r);
        assertEquals(Boolean.FALSE, r.await().obj);

        // the company: its own goods (pageIndex counts items), a status change, its orders by status
        signIn(COMPANY_PHONE, PW, COMPANY);
        search = new DeliverySearchInfo();
        // bindId set to the enterprise lists its own goods; with page size 2 and index 1 counting
        // items, [rice, steel] skips one and leaves the steel.
        search.setBindId(ent.getObjectId());
        search.setPageSize(2);
        search.setPageIndex(1);
        assertEquals(Arrays.asList("钢材"), goods(search));
        m.updateDeliveryStatus(steel.getObjectId(), 3, r);
        assertNull(r.await().e);
        // In these cases the order code pairs with the delivery status: the rice, still status 1,
        // is under 301, and the steel, just set to 3, under 303; nothing is under 305.
        assertEquals(Arrays.asList("大米"), orders(301));
        assertEquals(Arrays.asList("钢材"), orders(303));
        assertEquals(Arrays.asList(), orders(305));
    }

    @Test
    public void quotes() {
        signIn(COMPANY_PHONE, PW, COMPANY);
        Delivery rice = publish("大米", 1, "广东省 深圳市", "北京市 北京市", null);
        BBUser driver = signIn(DRIVER_PHONE, PW, DRIVER);

        // the quote screen, as the driver fills it in
        goods(new DeliverySearchInfo());
        // The quote screen reads the delivery from the app's intentParam under "activity_param",
        // so it must be put there before the activity is built.
        BenbenApplication.getInstance().intentParam.put("activity_param", r.ary.get(0));
        Activity screen = Robolectric.buildActivity(ActivityDriverGoodsPostPrice.class).setup().get();
        ScreenTestSupport.click(screen.findViewById(R.id.goods_validtime));
        // Clicking the valid-time field starts an input screen; receiveResult feeds back its
        // answer, whose third element "24" becomes the valid time.
        Intent input = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("content_input", new String[] {"content_input_comment", "有效时间", "24"}));
        ScreenTestSupport.click(screen.findViewById(R.id.confirmbtn));
        m.getMyQuote(rice.getObjectId(), r);
        Quote mine = (Quote) r.await().ary.get(0);
        // 200 equals the price that publish sets on every delivery.
        assertEquals(200, mine.getPrice(), 0);
        assertEquals(24, mine.getValidTime());

        // quoting again changes the quote; another driver quotes too
        Quote quote = new Quote();
        // The same Quote object is sent by both drivers; only its price changes between them.
        quote.put("deliveryId", rice.getObjectId());
        quote.setPrice(190);
        quote.setValidTime(12);
        m.addQuote(quote, r);
        signIn("13900000004", PW, DRIVER);
        quote.setPrice(170);
        m.addQuote(quote, r);
        m.getQuoteList(rice.getObjectId(), r);
        // Two quotes remain, cheapest first: the first driver's 190 replaced his 200, and the
        // second driver's is 170.
        assertEquals(Arrays.asList("170.0", "190.0"), names(r.await().ary, "price"));

        // the company selects the first driver's quote: the delivery is on its way, with him
        m.selectQuote(rice.getObjectId(), driver.getObjectId(), r);
        assertNotNull(r.await().e);
        signIn(COMPANY_PHONE, PW, COMPANY);
        m.selectQuote(rice.getObjectId(), driver.getObjectId(), r);
        assertNull(r.await().e);
        signIn(DRIVER_PHONE, PW, DRIVER);
        assertEquals(Arrays.asList("大米"), orders(103));
        // Once a quote is selected, the chosen driver's new quote for the same delivery is
        // refused.
        m.addQuote(quote, r);
        assertNotNull(r.await().e);
        signIn("13900000004", PW, DRIVER); // whose quote was not chosen
        assertEquals(Arrays.asList(), orders(103));
    }

    @Test
    public void messages() {
        signIn(LC_PHONE, PW, LC);
        create(new LogisticsCenter(), "城东物流部");
        post("今天有车去北京", 4);
        signIn(DRIVER_PHONE, PW, DRIVER);
        post("客服请回电", 1);
        post("求长沙的货", 4);

        BroadcastSearchInfo search = new BroadcastSearchInfo();
        // Newest first; the centre's message, posted first, is last, and r.ary index 2 is that
        // record.
        assertEquals(Arrays.asList("求长沙的货", "客服请回电", "今天有车去北京"), messages(search));
        Broadcast fromCentre = (Broadcast) r.ary.get(2);
        assertEquals("城东物流部", fromCentre.getPublisherLC().getName());
        search.setTypeFilter(4);
        assertEquals(Arrays.asList("求长沙的货", "今天有车去北京"), messages(search));
        // The role mask 1|4 and page size 1 apply on top of category 4; page 1 comes back empty,
        // so only one message matches all three.
        search.setPublisherRole(1 | 4);
        search.setPageSize(1);
        assertEquals(Arrays.asList("求长沙的货"), messages(search));
        search.setPageIndex(1);
        assertEquals(Arrays.asList(), messages(search));

        m.getMyBroadcastList(new BroadcastSearchInfo(), r);
        assertEquals(Arrays.asList("求长沙的货", "客服请回电"), names(r.await().ary, "content"));
        m.deleteMyMsg(fromCentre.getObjectId(), r);
        assertNotNull(r.await().e);
        // r.ary is the driver's own list just read, so index 0 is the newest of his messages, the
        // request for goods to Changsha.
        m.deleteMyMsg(((Broadcast) r.ary.get(0)).getObjectId(), r);
        assertNull(r.await().e);
        m.getMyBroadcastList(new BroadcastSearchInfo(), r);
        assertEquals(Arrays.asList("客服请回电"), names(r.await().ary, "content"));

        // the filter panel's time period (1: the last 24 hours) and place (where the user is now: 1 province, 2 city)
        CloudStore.get("Broadcast", fromCentre.getObjectId()).put("createdAt", "2020-01-01T00:00:00.000Z");
        BroadcastSearchInfo panel = new BroadcastSearchInfo();
        panel.setTimePeriod(1);
        assertEquals(Arrays.asList("客服请回电"), messages(panel));
        panel.setTimePeriod(2);
        panel.setAddressFilter(1);
        assertEquals(Arrays.asList(), messages(panel));
        // Until users have a current place, the place filter matches nothing; the driver is set to
        // Hunan/Changsha and the centre user's record is edited in the store to Hunan/Zhuzhou, so
        // province (1) matches both messages and city (2) only the driver's.
        m.updateGeoLocation(null, "湖南省", "长沙市", "岳麓区", null, r);
        assertNull(r.await().e);
        Map<String, Object> centreUser = CloudStore.find("_User", "mobilePhoneNumber", LC_PHONE).get(0);
        centreUser.put("currentProvince", "湖南省");
        centreUser.put("currentCity", "株洲市");
        assertEquals(Arrays.asList("客服请回电", "今天有车去北京"), messages(panel));
        panel.setAddressFilter(2);
        assertEquals(Arrays.asList("客服请回电"), messages(panel));
    }

    // an article sent through MyAVObjectManager as the article screen sends it; saved again once deleted, and with
    // pictures gone before their upload, it answers the failure
    @Test
    public void articleThroughTheObjectManager() throws Exception {
        signIn(DRIVER_PHONE, PW, DRIVER);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", "求长沙的货");
        params.put("type", 1);
        params.put("category", 4);
        Broadcast article = new Broadcast();
        // false here sends no pictures; the type and category from the map must land in the stored
        // Broadcast as numbers.
        MyAVObjectManager.getIntance().request(params, false, article, r);
        assertNull(r.await().e);
        Map<String, Object> stored = CloudStore.get("Broadcast", article.getObjectId());
        assertEquals(1, ((Number) stored.get("type")).intValue());
        assertEquals(4, ((Number) stored.get("category")).intValue());

        m.deleteMyMsg(article.getObjectId(), r);
        assertNull(r.await().e);
        Result saved = new Result();
        // The article still carries the objectId of the record just deleted, so saving it again
        // must fail, reported to its own Result.
        MyAVObjectManager.getIntance().request(params, false, article, saved);
        assertNotNull(saved.await().e);

        File photo = ScreenTestSupport.imageFile("photo"), licence = ScreenTestSupport.imageFile("licence");
        params.put("contentPhoto", photo);
        params.put("licencePhoto", licence);
        Result uploaded = new Result();
        // The pictures are deleted right after the request returns and before the upload reads
        // them, so the request must answer with an error.
        MyAVObjectManager.getIntance().request(params, true, new Broadcast(), uploaded);
        photo.delete();
        licence.delete();
        assertNotNull(uploaded.await().e);
    }

    @Test
    public void preference() {
        signIn(DRIVER_PHONE, PW, DRIVER);
        PreferenceParam wanted = new PreferenceParam();
        wanted.setFromProvince("广东省");
        wanted.setToCity("长沙市");
        wanted.setPreferredType(2);
        m.registerPreference(wanted, r);
        assertNull(r.await().e);
        m.getMyPreference(r);
        PreferenceParam read = (PreferenceParam) r.await().obj;
        assertEquals("广东省", read.getFromProvince());
        assertEquals("长沙市", read.getToCity());
        assertEquals(2, read.getPreferredType());
    }

    @Test
    public void theRest() {
        save("Ads", "clientRole", 500, "title", "司机广告");
        save("Ads", "clientRole", 100, "title", "企业广告");
        save("Ads", "title", "通用广告");
        save("SMSContent", "code", 1, "content", "邀请您使用奔奔物流");
        BBUser driver = signIn(DRIVER_PHONE, PW, DRIVER);

        m.getSystemAds(r);
        // clientRole decides who sees an ad: the driver gets the one without it and the one with
        // 500, not the one with 100.
        assertEquals(Arrays.asList("通用广告", "司机广告"), names(r.await().ary, "title"));
        m.getSMSContent(1, r);
        assertEquals("邀请您使用奔奔物流", r.await().obj);
        m.getSMSContent(2, r);
        assertNotNull(r.await().e);
        m.registerJpush("reg-1", r);
        r.await();
        // The registration id is stored in the current user's "jpush" map under the key
        // "registerationId", spelled as here.
        assertEquals("reg-1", ((Map<?, ?>) CloudStore.currentUser().get("jpush")).get("registerationId"));

        publish("大米", 1, "广东省 深圳市", "北京市 北京市", null);
        publish("玉米", 1, "广东省 深圳市", "湖南省 长沙市", null);
        m.getAddressList(new AddressSearchInfo(), r);
        // Each city appears once, though both goods leave from Shenzhen.
        assertEquals(Arrays.asList("长沙市", "北京市", "深圳市"), names(r.await().ary, "city"));

        // the truck screen saves the truck; it is the driver's, and its certification is asked for
        Truck truck = new Truck();
        truck.setLicenseNumber("粤A12345");
        truck.setCreatedBy(driver);
        m.updateTruckInfo(truck, r);
        // The truck was saved with the driver as creator, so getMyTruck finds it; after the
        // certification request the profile's truck reads certified 2.
        m.getMyTruck(null, r);
        assertEquals("粤A12345", ((Truck) r.await().obj).getLicenseNumber());
        m.requestTruckCert(truck.getObjectId(), r);
        m.getMyProfile(r);
        assertEquals(2, ((BBUser) r.await().obj).getTruck().getCertified());

        m.updateGeoLocation(new AVGeoPoint(23.1, 113.3), "广东省", "广州市", "天河区", "体育西路", r);
        m.getMyProfile(r);
        BBUser me = (BBUser) r.await().obj;
        // The current place is province, city, district and street joined with no separator;
        // AVGeoPoint takes latitude first, so 113.3 is the longitude.
        assertEquals("广东省广州市天河区体育西路", me.getCurrentLocationPlace());
        assertEquals(113.3, me.getCurrentLocation().getLongitude(), 0);
    }

    // saves an enterprise or logistics centre of the signed-in user, as its info screen does
    private <T extends Enterprise> T create(T org, String name) {
        // Returns the same object it saved, so the caller can read the objectId the save set on
        // it.
        org.setName(name);
        m.updateEnterpriseInfo(org, r);
        assertNull(r.await().e);
        return org;
    }

    // publishes goods ("province city" addresses), as the goods post screens do
    private Delivery publish(String name, int type, String from, String to, LogisticsCenter target) {
        // Every delivery gets price 200 and price unit 1; a null target leaves it open rather than
        // sent to a centre.
        Delivery d = new Delivery();
        d.setName(name);
        d.setType(type);
        d.setPrice(200);
        d.setPriceUnit(1);
        d.setSendFrom(address(from));
        d.setSendTo(address(to));
        d.setPublisher((BBUser) BBUser.getCurrentUser());
        d.setTargetLC(target);
        m.publishDelivery(d, r);
        assertNull(r.await().e);
        return d;
    }

    private static AVFile lostPicture() throws IOException {
        // The file exists when AVFile is made from it and is deleted at once, so any later upload
        // of the picture fails.
        File file = ScreenTestSupport.imageFile("lost");
        AVFile picture = AVFile.withFile("photo", file);
        file.delete();
        return picture;
    }

    private static Address address(String provinceCity) {
        Address a = new Address();
        // Expects "province city" split by one space; a string without a space throws
        // ArrayIndexOutOfBoundsException at index 1.
        a.setProvince(provinceCity.split(" ")[0]);
        a.setCity(provinceCity.split(" ")[1]);
        return a;
    }

    private void post(String content, int category) {
        Broadcast b = new Broadcast();
        b.setContent(content);
        b.setType(1);
        b.setCategory(category);
        b.setPublisher(BBUser.getCurrentUser());
        m.publishBroadcast(b, r);
        assertNull(r.await().e);
    }

    private List<String> goods(DeliverySearchInfo search) {
        m.getDeliveryList(search, r);
        return names(r.await().ary, "name");
    }

    private List<String> orders(int status) {
        OrderSearchInfo search = new OrderSearchInfo();
        search.setOrderStatus(status);
        m.getMyOrderList(search, r);
        return names(r.await().ary, "name");
    }

    private List<String> messages(BroadcastSearchInfo search) {
        m.getBroadcastList(search, r);
        return names(r.await().ary, "content");
    }

    // stores a record the app does not write itself (key, value pairs)
    private static void save(String className, Object... pairs) {
        Map<String, Object> fields = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put((String) pairs[i], pairs[i + 1]);
        }
        try {
            CloudStore.save(className, fields);
        } catch (Exception e) {
            // Wraps the checked exception so a failed save fails the test.
            throw new AssertionError(e);
        }
    }

    private List<String> names(ArrayList list, String key) {
        // Checks the shared r for an error whichever list is passed in; each entry must be an
        // AVObject, and getString reads the field named by key.
        assertNull(r.e);
        List<String> names = new ArrayList<String>();
        for (Object o : list) {
            names.add(((AVObject) o).getString(key));
        }
        return names;
    }
}
