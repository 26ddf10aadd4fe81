/*
 * Robolectric tests that walk the driver's home page and the screens it opens, checking toasts,
 * shown texts and what the backend holds afterwards. setUp builds a shared starting state. A
 * centre user saves its centre and publishes two deliveries through manager(), and then the driver
 * signs in and openHome builds the page. Every test therefore starts signed in as the driver with
 * both deliveries stored. Tests reach a started screen with next and go back with returnTo,
 * passing it an intent peeked before next. Stored results are read back through CloudStore or
 * through manager() callbacks awaited on a Result.
 */
package com.zalvenex.commonlib.ui;

import static com.zalvenex.commonlib.ScreenTestSupport.address;
import static com.zalvenex.commonlib.ScreenTestSupport.answerFromMediaStore;
import static com.zalvenex.commonlib.ScreenTestSupport.chooseAddress;
import static com.zalvenex.commonlib.ScreenTestSupport.click;
import static com.zalvenex.commonlib.ScreenTestSupport.dialog;
import static com.zalvenex.commonlib.ScreenTestSupport.imageFile;
import static com.zalvenex.commonlib.ScreenTestSupport.input;
import static com.zalvenex.commonlib.ScreenTestSupport.isStoredFile;
import static com.zalvenex.commonlib.ScreenTestSupport.next;
import static com.zalvenex.commonlib.ScreenTestSupport.openAlbumViaPopup;
import static com.zalvenex.commonlib.ScreenTestSupport.returnTo;
import static com.zalvenex.commonlib.ScreenTestSupport.root;
import static com.zalvenex.commonlib.ScreenTestSupport.route;
import static com.zalvenex.commonlib.ScreenTestSupport.row;
import static com.zalvenex.commonlib.ScreenTestSupport.texts;
import static com.zalvenex.commonlib.ScreenTestSupport.withText;
import static com.zalvenex.commonlib.network.BackendTestSupport.idle;
import static com.zalvenex.commonlib.network.BackendTestSupport.manager;
import static com.zalvenex.commonlib.network.BackendTestSupport.signIn;
import static com.zalvenex.commonlib.network.BackendTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.avos.avoscloud.CloudStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.network.BackendTestSupport.Result;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsPostPrice;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

// The truck driver app: the jobs of its home page, from a logistics centre's goods to the driver's own truck.
@RunWith(RobolectricTestRunner.class)
public class DriverAppTest {

    /**
     * The user signed in last in setUp; its object id finds the driver's preference and Truck
     * records.
     */
    private BBUser driver;
    /**
     * Kept so a test can pause, stop and destroy the page, then build a fresh one with openHome.
     */
    private ActivityController<ActivityDriverHomePage> controller;
    /**
     * Replaced on each openHome call, so views found before a rebuild belong to the old instance.
     */
    private ActivityDriverHomePage home;

    // a logistics centre's user makes the centre and two deliveries; then the driver signs in and opens the app
    @Before
    public void setUp() {
        start("3");
        // The centre and both deliveries below are saved while this user is the current one.
        signIn("13900000001", "centre1", BackendTestSupport.LC);
        LogisticsCenter centre = new LogisticsCenter();
        centre.setName("顺达物流部");
        centre.setAddress("广州市天河区");
        centre.setPhone("02088886666");
        Result saved = new Result();
        manager().updateEnterpriseInfo(centre, saved);
        // await blocks until the callback arrives; a null error means the save succeeded, and the
        // test fails here otherwise.
        assertNull(saved.await().e);
        // Two deliveries on different routes, so the route search has one to drop.
        publish("钢材", "广东省", "广州市", "四川省", "成都市");
        publish("家具", "北京市", "北京市", "上海市", "上海市");
        // From here the driver replaces the centre user, and the app acts on the driver's behalf.
        driver = signIn("13700000009", "driver1", BackendTestSupport.DRIVER);
        // Opened only after the driver's sign-in, so the page loads as that driver.
        openHome();
    }

    // goods tab: the route search leaves the Guangzhou delivery; its detail; a quote is refused without a price
    // and without a valid time, then lands in the delivery's quote list
    @Test
    public void goodsTabSearchesByRouteAndQuotes() {
        // The goods tab shows first, so the Beijing delivery is listed before any filter.
        View page = home.findViewById(R.id.msg_view_pager);
        assertTrue(texts(page).contains("北京市 北京市--上海市 上海市"));
        // A start province and city alone narrow the list.
        route(page, R.id.filter_sendfrom, "广东省", "广州市");
        String listed = texts(page.findViewById(R.id.list_item));
        assertTrue(listed.contains("广东省 广州市--四川省 成都市"));
        assertFalse(listed.contains("北京市"));

        // Clicks the list row that holds the route text, which opens that delivery's detail.
        click(row(withText(page, "广东省 广州市--四川省 成都市")));
        ActivityDriverGoodsDetail detail = next(home);
        // The newline makes the match end right after 钢材, so a longer text that merely starts with
        // it would not pass.
        assertTrue(texts(root(detail)).contains("钢材\n"));
        assertTrue(texts(root(detail)).contains("顺达物流部"));
        click(withText(root(detail), "报价"));
        // Peeked before next so the intent is still at hand for returnTo at the end.
        Intent started = shadowOf(detail).peekNextStartedActivity();
        ActivityDriverGoodsPostPrice quote = next(detail);
        // The price is checked before the valid time, so an empty form reports the price first.
        click(withText(root(quote), "提交"));
        assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());
        // The unit id selects per-ton pricing: the stored quote reads priceUnit 1 and the screen
        // shows 元/吨.
        input(quote, R.id.goods_price, "850", R.id.unit_ton);
        click(withText(root(quote), "提交"));
        assertEquals("请输入接收时间", ShadowToast.getTextOfLatestToast());
        input(quote, R.id.goods_validtime, "24");
        input(quote, R.id.goods_remark, "明早装车");
        // The typed 850 is shown parsed as a number, hence 850.0.
        assertTrue(texts(root(quote)).contains("850.0元/吨"));
        click(withText(root(quote), "提交"));
        assertEquals("报价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(quote.isFinishing());
        returnTo(detail, started, quote);

        Result quotes = new Result();
        // Publish returns nothing, so the delivery's id is found in CloudStore by its name.
        manager().getQuoteList((String) CloudStore.find("Delivery", "name", "钢材").get(0).get("objectId"), quotes);
        assertEquals(1, quotes.await().ary.size());
        Quote stored = (Quote) quotes.ary.get(0);
        assertEquals(850.0, stored.getPrice(), 0);
        assertEquals(1, stored.getPriceUnit());
        assertEquals(24, stored.getValidTime());
        assertEquals("明早装车", stored.getNote());
    }

    // preference tab: refused without a start; the routes and goods type are registered and shown after a restart
    @Test
    public void preferenceTabKeepsRoutesAndGoodsType() {
        // The preference tab; its 登记 button registers the form.
        click(home.findViewById(R.id.tab_prefer));
        click(withText(root(home), "登记"));
        // With nothing chosen, the start place is the first thing checked.
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        // No detail text is given, only province, city and district.
        chooseAddress(home, R.id.address_send, null, "广东省", "广州市", "天河区");
        chooseAddress(home, R.id.address_recv, null, "四川省", "成都市", "武侯区");
        click(home.findViewById(R.id.goods_type));
        // Item 1 of the goods type dialog is stored as preferredType 2 and shown as 重货.
        shadowOf(dialog()).clickOnItem(1);
        click(withText(root(home), "登记"));
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
        // Read from the driver's _User record as a map, independent of what the screen shows.
        Map<?, ?> stored = (Map<?, ?>) CloudStore.get("_User", driver.getObjectId()).get("preference");
        assertEquals("广州市", stored.get("fromCity"));
        assertEquals("武侯区", stored.get("toDistrict"));
        assertEquals(2, ((Number) stored.get("preferredType")).intValue());

        // Rebuilding the page proves the form is refilled from the stored preference rather than
        // from old views.
        controller.pause().stop().destroy();
        openHome();
        click(home.findViewById(R.id.tab_prefer));
        String shown = texts(home.findViewById(R.id.msg_view_pager));
        // In the restored form, province, city and district are joined without spaces.
        assertTrue(shown.contains("广东省广州市天河区\n目的地\n四川省成都市武侯区\n货物类型\n重货\n"));
        assertTrue(shown.contains("修改"));
    }

    // mine tab, my truck: refused without photos; length, weight, plate and both photos; certification asked for
    @Test
    public void mineTabMakesTheTruckAndAsksForCertification() throws Exception {
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "我的车辆")));
        // Peeked for the returnTo at the end of the test.
        Intent started = shadowOf(home).peekNextStartedActivity();
        ActivityCommon screen = next(home);
        click(withText(root(screen), "创建"));
        // Photos are checked before any field, so an empty form gets the photo message.
        assertEquals("请先上传车辆图片和行驶证", ShadowToast.getTextOfLatestToast());
        // With the length cleared, the later create attempt fails on it once the photos are in.
        input(screen, R.id.length, "");
        // The plate field opens its own key-grid screen instead of taking typed text.
        click(screen.findViewById(R.id.lisence));
        Intent plateStarted = shadowOf(screen).peekNextStartedActivity();
        Activity plate = next(screen);
        // Seven taps, one grid key each, build 粤A12345.
        for (String key : new String[] {"粤", "A", "1", "2", "3", "4", "5"}) {
            click(withText(plate.findViewById(R.id.grid_view), key));
        }
        click(withText(root(plate), "确定"));
        returnTo(screen, plateStarted, plate);
        // Each photo area is filled through the album; afterwards its back image is visible.
        photo(screen, R.id.one_layout, "license");
        photo(screen, R.id.two_layout, "truck");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.one_img_back).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.two_img_back).getVisibility());
        click(withText(root(screen), "创建"));
        // With both photos in, the empty length is the next check.
        assertEquals("请输入车长", ShadowToast.getTextOfLatestToast());
        input(screen, R.id.length, "9.6");
        input(screen, R.id.weight, "30");
        // Weight 30 shows as 30.0T, and the truck type reads 普通 without being chosen.
        assertTrue(texts(root(screen)).contains("9.6米\n载重\n30.0T\n车型\n普通\n车牌号\n粤A12345\n"));
        click(withText(root(screen), "创建"));
        assertEquals("信息上传成功，等待系统审核中", ShadowToast.getTextOfLatestToast());

        // The first Truck whose createdBy is the driver; this form made it.
        Map<String, Object> truck = CloudStore.find("Truck", "createdBy", driver.getObjectId()).get(0);
        // certified 2 is the state that the 认证中 label shows after the reload below.
        assertEquals(2, ((Number) truck.get("certified")).intValue());
        assertEquals("粤A12345", truck.get("licenseNumber"));
        assertEquals(30.0, ((Number) truck.get("deadWeight")).doubleValue(), 0);
        for (String key : new String[] {"photo", "drivingLicensePic"}) {
            assertTrue(isStoredFile(truck.get(key)));
        }
        returnTo(home, started, screen);
        // The page is paused and resumed, then idled, before the row is reopened, so the next
        // screen reflects the saved truck.
        controller.pause().resume();
        idle();
        click(row(withText(root(home), "我的车辆")));
        assertTrue(texts(root(next(home))).contains("认证中"));
    }

    // mine tab, my truck: an album item the media store holds no row for is refused, and its cursor closed
    @Test
    public void mineTabRefusesAnAlbumItemWithoutARow() {
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "我的车辆")));
        ActivityCommon screen = next(home);
        // Tasks run on the calling thread, so the picked item is handled inside receiveResult.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent pick = openAlbumViaPopup(screen, R.id.one_layout);
        // Has the data and orientation columns but no rows, so the resolver finds nothing for the
        // Uri.
        RoboCursor empty = new RoboCursor();
        empty.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION));
        // Points at a file that is never written.
        Uri picked = Uri.fromFile(new File(screen.getCacheDir(), "gone.png"));
        shadowOf(screen.getContentResolver()).setCursor(picked, empty);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals("图片为空请重新选择", ShadowToast.getTextOfLatestToast());
        // The screen must close the cursor even when it yields no row.
        assertTrue(empty.isClosed());
    }

    // mine tab, followed logistics centres: none yet; find one, follow it in its detail; then it is listed
    @Test
    public void mineTabFindsAndFollowsALogisticsCentre() {
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "关注的物流部")));
        // Peeked so returnTo can hand the followed list back to home.
        Intent started = shadowOf(home).peekNextStartedActivity();
        ActivityCommon followed = next(home);
        // At the start the driver follows no centre.
        assertFalse(texts(root(followed)).contains("顺达物流部"));
        click(withText(root(followed), "添加"));
        // 添加 opens a search that lists the centres.
        ActivityCommon find = next(followed);
        click(row(withText(root(find), "顺达物流部")));
        ActivityCommon detail = next(find);
        assertTrue(texts(root(detail)).contains("广州市天河区\n电话\n02088886666"));
        click(withText(root(detail), "关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root(detail)).contains("取消关注"));

        // The back button closes the followed list before it is returned to home.
        click(followed.findViewById(R.id.backbtn));
        returnTo(home, started, followed);
        // Reopening the list loads it again, now including the followed centre.
        click(row(withText(root(home), "关注的物流部")));
        assertTrue(texts(root(next(home))).contains("顺达物流部"));
        Result isFollowed = new Result();
        // The only LogisticsCenter record is the one setUp saved, and the backend must report that
        // the driver follows it.
        manager().lcIsFollowed((String) CloudStore.list("LogisticsCenter").get(0).get("objectId"), isFollowed);
        assertEquals(Boolean.TRUE, isFollowed.await().obj);
    }

    // a found centre's detail: 关注 tapped before the centre's follow state has arrived follows it
    @Test
    public void followTappedBeforeTheFollowStateArrives() {
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "关注的物流部")));
        ActivityCommon followed = next(home);
        click(withText(root(followed), "添加"));
        ActivityCommon find = next(followed);
        click(row(withText(root(find), "顺达物流部")));
        // Built directly from the started intent, with no idle between building it and the tap.
        ActivityCommon detail = Robolectric.buildActivity(ActivityCommon.class, // shown, nothing answered yet
                shadowOf(find).getNextStartedActivity()).create().start().resume().get();
        click(withText(root(detail), "关注"));
        // The tap still follows instead of unfollowing, and the button flips to 取消关注.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root(detail)).contains("取消关注"));
    }

    /**
     * Builds the page through setup, then idles so its first loads have arrived before a test
     * reads it.
     */
    private void openHome() {
        controller = Robolectric.buildActivity(ActivityDriverHomePage.class).setup();
        home = controller.get();
        idle();
    }

    /**
     * Publishes a delivery for the signed-in user with weight 12, type 1 and today's date, and
     * fails the test if the backend returns an error.
     */
    private static void publish(String name, String fromProvince, String fromCity, String toProvince, String toCity) {
        Delivery delivery = new Delivery();
        delivery.setName(name);
        delivery.setType(1);
        delivery.setWeight(12);
        delivery.setDeliverDate(new Date());
        // District and detail stay empty, so the lists show just province and city, as in 广东省 广州市.
        delivery.setSendFrom(address(fromProvince, fromCity, "", ""));
        delivery.setSendTo(address(toProvince, toCity, "", ""));
        Result published = new Result();
        manager().publishDelivery(delivery, published);
        assertNull(published.await().e);
    }

    // taps a photo area, chooses the album in its popup and answers with an image file's Uri, which the phone's
    // media store resolves to the file; the screen's AsyncTask runs at once
    private static void photo(Activity screen, int areaId, String name) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Returns the pick intent started by choosing the album, which the answer below must
        // match.
        Intent pick = openAlbumViaPopup(screen, areaId);
        // The name keeps the licence and truck photos apart as separate files.
        File file = imageFile(name);
        answerFromMediaStore(screen, pick, Uri.fromFile(file), file);
    }
}
