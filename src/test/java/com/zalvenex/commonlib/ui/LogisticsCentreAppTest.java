package com.zalvenex.commonlib.ui;

import static com.zalvenex.commonlib.ScreenTestSupport.*;
import static com.zalvenex.commonlib.network.BackendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.CloudStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.util.HistorySearchMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

// The logistics centre app (AppType "2"): each job from its home page, ActivityHomePage.
@RunWith(RobolectricTestRunner.class)
public class LogisticsCentreAppTest {
    /**
     * Every user made here shares PASSWORD. LC_PHONE is the centre's user, whom login(LC_PHONE)
     * makes current again.
     */
    static final String LC_PHONE = "13900000001", PASSWORD = "secret1";
    /**
     * The row format of a delivery's route.
     */
    static final String NANJING_SHANGHAI = "江苏省 南京市--上海市 上海市", HANGZHOU_SUZHOU = "浙江省 杭州市--江苏省 苏州市";
    LogisticsCenter myLc;
    Intent started;

    @Before
    public void setUp() {
        start("2");
        signIn(LC_PHONE, PASSWORD, LC);
        // myLc belongs to LC_PHONE's user, signed in just before.
        myLc = save(new LogisticsCenter(), "顺达物流部");
    }

    // goods tab: the list, the route picker with its history, the keyword, a delivery's detail and its publishers
    @Test
    public void goodsTabListsSearchesAndOpensDeliveries() {
        // Published by 华东钢铁 for myLc. The cement below is published by another centre, so its
        // publisher opens 物流部详情 and not 企业详情.
        steel(myLc);
        signIn("13900000003", PASSWORD, LC);
        save(new LogisticsCenter(), "远通物流部");
        publish("水泥", null, "浙江省", "杭州市", "江苏省", "苏州市");
        // Publishing switched users, so the centre signs in again before its home page is shown.
        login(LC_PHONE);
        ActivityHomePage home = show(ActivityHomePage.class);
        View root = root(home);
        // 12 t of type 2 appears as 重货12.0T.
        shows(root, NANJING_SHANGHAI + "\n发货日期：\n重货12.0T\n接受配货\n");
        Activity detail = child(home, row(withText(root, NANJING_SHANGHAI)));
        shows(root(detail), "订单状态\n未接单\n发布者\n华东钢铁\n货物名称\n钢材\n货物类型\n重货"
                + "\n重量(T)\n12.0\n发货地址\n江苏省南京市\n收货地址\n上海市上海市\n发货时间\n参考价格\n300.0元/吨");
        click(detail.findViewById(R.id.goods_publisher));
        shows(root(next(detail)), "企业详情\n华东钢铁\n地址\n华东钢铁路1号\n电话\n025-8888");

        // the route 浙江省 杭州市 to 江苏省 苏州市 (kept in the search history), another one, then the history's
        route(root, R.id.filter_sendfrom, "浙江省", "杭州市");
        route(root, R.id.filter_sendto, "江苏省", "苏州市");
        // Only the lookup matters: the filter shows the chosen city.
        withText(root, "杭州市");
        shows(root, HANGZHOU_SUZHOU);
        assertFalse(texts(root).contains(NANJING_SHANGHAI));
        // Only the start changes, so the destination 苏州市 stays in the route.
        route(root, R.id.filter_sendfrom, "江苏省", "南京市");
        assertFalse(texts(root).contains(HANGZHOU_SUZHOU));
        click(withText(root, "历史"));
        // A kept route is listed as "from city → to city". Picking it restores both ends.
        pick(root, R.id.history_list, "杭州市 → 苏州市");
        withText(root, "杭州市");
        shows(root, HANGZHOU_SUZHOU);

        // a keyword narrows the search; an empty one (the keyword cleared) widens it again
        input(home, R.id.filter_keyword, "钢");
        assertFalse(texts(root).contains(HANGZHOU_SUZHOU));
        input(home, R.id.filter_keyword, "");
        // With the keyword cleared, the field shows its hint 关键词 again.
        withText(root, "关键词");
        detail = child(home, row(withText(root, HANGZHOU_SUZHOU)));
        shows(root(detail), "发布者\n远通物流部\n货物名称\n水泥");
        click(detail.findViewById(R.id.goods_publisher));
        shows(root(next(detail)), "物流部详情\n远通物流部\n地址\n远通物流部路1号\n电话\n025-8888");
    }

    // goods tab paging: the footer row asked for twice loads the next page once; an empty or short page ends the list
    @Test
    public void goodsTabLoadsEachPageOnceAndEnds() {
        steel(null);
        // With steel(null), 20 deliveries on one route.
        for (int i = 1; i < 20; i++) {
            publish("钢材", null, "江苏省", "南京市", "上海市", "上海市");
        }
        login(LC_PHONE);
        ActivityHomePage home = show(ActivityHomePage.class);
        View tab = page(withText(root(home), NANJING_SHANGHAI));
        RecyclerView.Adapter<?> list = adapter(tab);
        nextPageLeaves(list, 20);
        // 13900000002 is 华东钢铁's user from steel(). Two more deliveries make 22.
        login("13900000002");
        publish("钢材", null, "江苏省", "南京市", "上海市", "上海市");
        publish("钢材", null, "江苏省", "南京市", "上海市", "上海市");
        login(LC_PHONE);
        // Pulling reloads from the first page, so the count must reach 22 and not add pages twice.
        pull(tab.findViewById(R.id.refresh_view));
        nextPageLeaves(list, 22);
    }

    // a route kept without its destination (null province and city) hides no route kept after it
    @Test
    public void searchHistoryKeepsTheRoutesAfterOneWithoutADestination() {
        DeliverySearchInfo route = new DeliverySearchInfo();
        route.setFromProvince("浙江");
        route.setFromCity("杭州市");
        // The first route has no destination, so its province and city are null.
        HistorySearchMgr.storeHistoryInfo(BenbenApplication.getInstance(), route);
        // The same object is mutated and stored again as a second, complete route.
        route.setToProvince("江苏");
        route.setToCity("苏州市");
        HistorySearchMgr.storeHistoryInfo(BenbenApplication.getInstance(), route);
        ArrayList<String[]> history = HistorySearchMgr.getHistoryInfo(BenbenApplication.getInstance());
        assertEquals(2, history.size());
        // Index 3 of a kept entry is the destination city: null for the first, 苏州市 for the second.
        assertNull(history.get(0)[3]);
        assertEquals("苏州市", history.get(1)[3]);
    }

    // forward (WULIUBU_GOODS_TRANSFER) a company's open delivery: a price, drivers of my fleet, nearby and idle
    // (WULIUBU_DRIVER_CHOOSE), then forward
    @Test
    public void forwardingADeliveryToChosenDrivers() {
        Delivery steel = steel(null);
        // 李师傅 is in the fleet and in 北京. 张师傅 is in 南京, near the centre.
        String[] drivers = drivers();
        ActivityHomePage home = show(ActivityHomePage.class);
        Activity detail = child(home, row(withText(root(home), NANJING_SHANGHAI)));
        click(withText(root(detail), "转发"));
        Activity forward = next(detail);
        input(forward, R.id.transfer_price, "350");
        shows(root(forward), "转发价格\n350.0元/吨");

        Activity choose = child(forward, forward.findViewById(R.id.transfer_driver_mine));
        // endsWith: the fleet holds 李师傅 alone.
        assertTrue(texts(root(choose)).endsWith("拉货偏好\n李师傅\n苏A0011 9.6米 20.0T 厢式\n13900000011\n联系\n"));
        preferring(choose, 2); // nobody of the fleet prefers heavy goods
        // The filter label reads 重货 and no row follows it.
        assertTrue(texts(root(choose)).endsWith("重货\n"));
        // Item 0 brings 李师傅's row back so it can be ticked.
        preferring(choose, 0);
        choose(forward, choose, "李师傅");
        choose = child(forward, forward.findViewById(R.id.transfer_driver_nearby));
        // 张师傅 (32.0) is nearer the centre (31.9) than 李师傅 (39.9), so he comes first.
        shows(root(choose), "拉货偏好\n张师傅\n苏A0012 9.6米 20.0T 厢式\n13900000012\n联系\n李师傅");
        choose(forward, choose, "张师傅");
        choose = child(forward, forward.findViewById(R.id.transfer_driver_free));
        shows(root(choose), "拉货偏好\n李师傅\n苏A0011 9.6米 20.0T 厢式\n13900000011\n联系\n张师傅");
        // Confirmed with no new tick. Ticks from the other lists are kept, giving 2 targets.
        choose(forward, choose, null);
        shows(root(forward), "转发对象(2)");
        click(withText(root(forward), "转发"));
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forward.isFinishing());
        Map<String, Object> stored = CloudStore.get("Delivery", steel.getObjectId());
        // In the order chosen: 李师傅, then 张师傅.
        assertEquals(Arrays.asList(drivers), stored.get("forwardTo"));
        // Stored as a double: 350 becomes 350.0.
        assertEquals(350.0, stored.get("forwardPrice"));
    }

    // driver choice (WULIUBU_DRIVER_CHOOSE) paging: a page loads once, the short last page ends the list, a ticked
    // driver stays ticked when the rows are made again, and a filter chosen while a page loads shows the filter's
    // drivers only
    @Test
    public void driverChoiceLoadsEachPageOnceAndKeepsTicks() {
        // 22 drivers without trucks, so every row looks alike except its phone.
        manyDrivers(22);
        steel(null);
        login(LC_PHONE);
        ActivityHomePage home = show(ActivityHomePage.class);
        Activity detail = child(home, row(withText(root(home), NANJING_SHANGHAI)));
        click(withText(root(detail), "转发"));
        Activity forward = next(detail);
        Activity choose = child(forward, forward.findViewById(R.id.transfer_driver_free));
        RecyclerView.Adapter<?> list = adapter(root(choose));
        // Ticked before paging, to check ticks survive the rows being made again.
        click(rows(root(choose)).getChildAt(0).findViewById(R.id.choosebtn));
        nextPageLeaves(list, 22);
        click(rows(root(choose)).getChildAt(0).findViewById(R.id.choosebtn)); // untick it
        click(rows(root(choose)).getChildAt(1).findViewById(R.id.choosebtn));

        preferring(choose, 0);
        reachEnd(list); // the next page asked for, then a filter chosen before it comes
        // performClick with no idle(), so the page asked for and the filtered load are both
        // pending.
        choose.findViewById(R.id.filter_pianhao).performClick();
        shadowOf(dialog()).clickOnItem(2); // nobody prefers heavy goods
        idle();
        // No driver prefers heavy goods. A row here would be the page asked for before the filter.
        assertEquals(0, list.getItemCount());
        choose(forward, choose, null);
        // Row 0 was unticked and row 1 ticked, so one target.
        shows(root(forward), "转发对象(1)");
    }

    // the forward screen left before 转发 (to all drivers) has answered: the delivery is forwarded all the same
    @Test
    public void forwardingLeftBeforeItAnswers() {
        Delivery steel = steel(null);
        String[] drivers = drivers();
        ActivityHomePage home = show(ActivityHomePage.class);
        Activity detail = child(home, row(withText(root(home), NANJING_SHANGHAI)));
        click(withText(root(detail), "转发"));
        Activity forward = next(detail);
        // transfer_select ticks all drivers. rightbtn submits, and the screen is left before
        // idle() lets the answer arrive.
        click(forward.findViewById(R.id.transfer_select).findViewById(R.id.choosebtn));
        forward.findViewById(R.id.rightbtn).performClick();
        leave(forward);
        idle();
        // All drivers means both from drivers().
        assertEquals(Arrays.asList(drivers), CloudStore.get("Delivery", steel.getObjectId()).get("forwardTo"));
    }

    // drivers tab: all drivers, my fleet; search (WULIUBU_DRIVER_SEARCH) by location, result
    // (WULIUBU_DRIVER_SEARCH_RESULT), detail (TOTAL_DRIVER_DETAIL) and into the fleet
    @Test
    public void driversTabSearchesDriversAndAddsOneToTheFleet() {
        signIn("13900000013", PASSWORD, DRIVER); // just registered: no truck, never located
        drivers();
        ActivityHomePage home = show(ActivityHomePage.class);
        click(withText(root(home), "司机"));
        View tab = page(withText(root(home), "所有司机"));
        shows(tab, "拉货偏好\n13900000013\n联系\n李师傅\n苏A0011 9.6米 20.0T 厢式\n13900000011\n联系\n张师傅");
        click(row(withText(tab, "13900000013")));
        // A driver who has never located and has no truck shows empty location, length and weight.
        assertTrue(texts(root(next(home))).contains("联系方式\n13900000013\n所在地\n当前位置\n车长\n载重\n"));
        click(tab.findViewById(R.id.titlename));
        click(withText(tab, "我的车队"));
        assertTrue(texts(tab).endsWith("拉货偏好\n李师傅\n苏A0011 9.6米 20.0T 厢式\n13900000011\n联系\n"));

        click(withText(tab, "搜索"));
        Activity search = next(home);
        // Only province and city. The search is by the driver's location.
        chooseAddress(search, R.id.place, null, "江苏省", "南京市");
        shows(root(search), "所在地\n江苏省南京市");
        click(withText(root(search), "搜索"));
        Activity result = next(search);
        // Only 张师傅 is located in 南京市. 李师傅, in 北京, is left out.
        assertEquals("张师傅\n苏A0012 9.6米 20.0T 厢式\n13900000012\n联系\n", texts(root(result)));
        click(row(withText(root(result), "张师傅")));
        Activity detail = next(result);
        assertTrue(texts(root(detail)).startsWith("返回\n张师傅\n拉入车队\n苏A0012\n姓名\n张师傅\n联系方式\n13900000012"
                + "\n所在地\n当前位置\n江苏省南京市\n车长\n9.6\n载重\n20.0"));
        click(withText(root(detail), "拉入车队"));
        assertEquals("拉入车队成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        Result fleet = new Result();
        manager().getMyCarDriverList(new DriverSearchInfo(), fleet);
        // 李师傅 from drivers() plus 张师傅 just added.
        assertEquals(2, ok(fleet).ary.size());
    }

    // drivers tab, search result (WULIUBU_DRIVER_SEARCH_RESULT) and attached drivers (WULIUBU_FOLLOW_DRIVER) paging:
    // the footer row asked for twice loads the next page once, and the short last page ends the list; on the tab a
    // filter chosen while a page loads shows the filter's drivers only
    @Test
    public void driverListsLoadEachPageOnceAndEnd() {
        String[] ids = manyDrivers(22);
        for (String id : ids) {
            addToFleet(id);
        }
        // 23 drivers in all, 22 of them in the fleet.
        signIn("13900000011", PASSWORD, DRIVER); // not in the fleet
        login(LC_PHONE);
        ActivityHomePage home = show(ActivityHomePage.class);
        click(withText(root(home), "司机"));
        View tab = page(withText(root(home), "所有司机"));
        RecyclerView.Adapter<?> list = adapter(tab);
        nextPageLeaves(list, 23);
        click(tab.findViewById(R.id.titlename));
        // Picks 所有司机 again, then reopens the switch.
        click(tab.findViewById(R.id.driver_all));
        click(tab.findViewById(R.id.titlename));
        reachEnd(list); // the next page asked for, then 我的车队 chosen before it comes
        // Chosen with no idle() after reachEnd, so a page of all drivers is still pending.
        tab.findViewById(R.id.driver_mine).performClick();
        idle();
        assertEquals(21, list.getItemCount());
        // 13900000011 is outside the fleet. Seeing it would mean the pending page of all drivers
        // landed in the fleet list.
        assertFalse(texts(tab).contains("13900000011"));

        click(withText(tab, "搜索"));
        Activity search = next(home);
        click(withText(root(search), "搜索"));
        // No place chosen, so the search returns all 23 drivers.
        list = adapter(root(next(search)));
        nextPageLeaves(list, 23);

        click(withText(root(home), "我的"));
        View mine = page(withText(root(home), "个人信息"));
        // Scrolled so the 挂靠司机 row is laid out before it is looked up.
        mine.findViewById(R.id.list_item).scrollTo(0, 10000);
        idle();
        list = adapter(root(child(home, row(withText(mine, "挂靠司机")))));
        // The attached drivers are the 22 of the fleet.
        nextPageLeaves(list, 22);
    }

    // a driver's detail left before 拉入车队 has answered: the driver joins the fleet all the same
    @Test
    public void addingToTheFleetLeftBeforeItAnswers() {
        drivers();
        ActivityHomePage home = show(ActivityHomePage.class);
        click(withText(root(home), "司机"));
        click(row(withText(page(withText(root(home), "所有司机")), "张师傅")));
        Activity detail = next(home);
        // rightbtn is 拉入车队. The detail is left before its answer arrives.
        detail.findViewById(R.id.rightbtn).performClick();
        leave(detail);
        idle();
        Result fleet = new Result();
        manager().getMyCarDriverList(new DriverSearchInfo(), fleet);
        assertEquals(2, ok(fleet).ary.size());
    }

    // the post button: the certification alert while the user or the centre is not certified, then the goods form
    // (TOTAL_GOODS_POST)
    @Test
    public void postingGoodsWaitsForCertificationThenPublishes() throws Exception {
        // only the platform's staff certify users and logistics centres (no app screen sets the flag): set in CloudStore
        Map<String, Object> user = CloudStore.get("_User", BBUser.getCurrentUser().getObjectId());
        Map<String, Object> centre = CloudStore.get("LogisticsCenter", myLc.getObjectId());
        ActivityHomePage home = null;
        // Only {1, 1} lets 发货 open the form. The last pass leaves that form started on home.
        for (int[] certified : new int[][] {{0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
            user.put("certified", certified[0]);
            centre.put("certified", certified[1]);
            login(LC_PHONE);
            home = show(ActivityHomePage.class);
            click(withText(root(home), "发货"));
            // Either flag at 0 shows the alert instead of starting the form.
            if (certified[0] + certified[1] < 2) {
                assertNull(shadowOf(home).peekNextStartedActivity());
                AlertDialog alert = dialog();
                assertEquals("为了平台信息的有效性、合法性，请上传您的个人身份信息和物流部信息", shadowOf(alert).getMessage());
                click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
                // The alert's positive button moves the pager to page 3.
                assertEquals(3, ((MyViewPager) home.findViewById(R.id.msg_view_pager)).getCurrentItem());
            }
        }
        Activity post = next(home);
        input(post, R.id.goods_name, "钢管");
        click(post.findViewById(R.id.goods_type));
        // Item 1 is stored as type 2 (重货).
        shadowOf(dialog()).clickOnItem(1);
        idle();
        input(post, R.id.goods_weight, "8.5");
        input(post, R.id.goods_price, "200", R.id.unit_ton);
        // Stored as validHour 12 and shown as 12小时.
        input(post, R.id.goods_timelimit, "12");
        chooseAddress(post, R.id.goods_sendfrom, "一号仓库", "江苏省", "无锡市", "滨湖区");
        chooseAddress(post, R.id.goods_sendto, "一号仓库", "浙江省", "宁波市", "鄞州区");
        pickPhotoViaDialog(post, R.id.goods_uploadphoto);
        shows(root(post), "货物名称\n钢管\n货物类型\n重货\n重量(T)\n8.5\n发货地址\n江苏省无锡市滨湖区一号仓库"
                + "\n收货地址\n浙江省宁波市鄞州区一号仓库\n上传照片\n参考价格\n200.0元/吨\n赏金/小费\n0.0\n时间限制\n12小时");
        click(withText(root(post), "发布"));
        AlertDialog done = dialog();
        assertEquals("发布成功，是否继续？", shadowOf(done).getTitle());
        // The positive button keeps the form, so the same form is published a second time.
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        click(withText(root(post), "发布"));
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(post.isFinishing());
        // setUp made no delivery, so both come from the two posts.
        assertEquals(2, CloudStore.list("Delivery").size());
        // Either would do: both posts carry the same values.
        Map<String, Object> d = CloudStore.list("Delivery").get(0);
        assertEquals(Arrays.asList("钢管", 2, 8.5, 200.0, 1, 12, myLc.getObjectId(), "无锡市"), Arrays.asList(d.get("name"),
                d.get("type"), d.get("weight"), d.get("price"), d.get("priceUnit"), d.get("validHour"),
                ((Map<?, ?>) d.get("publisherLC")).get("objectId"), CloudStore.resolve(d.get("sendFrom")).get("city")));
        assertTrue(isStoredFile(d.get("photo")));
    }

    // mine tab (COMPANY_MYENT_INFO): create the centre (an empty form is refused), then edit it and ask for
    // certification
    @Test
    public void myLogisticsCentreIsCreatedEditedAndSentForCertification() throws Exception {
        // Published by myLc's user before switching to a user with no centre.
        publish("水泥", null, "浙江省", "杭州市", "江苏省", "苏州市");
        BBUser me = signIn("13900000009", PASSWORD, LC);
        ActivityHomePage home = show(ActivityHomePage.class);
        child(home, row(withText(root(home), HANGZHOU_SUZHOU))).finish(); // a delivery's detail, seen first, is no centre
        click(withText(root(home), "我的"));
        View mine = page(withText(root(home), "个人信息"));
        // Row 1 of the mine list is the centre's info row.
        Activity info = child(home, rows(mine).getChildAt(1));
        assertTrue(texts(root(info)).startsWith("返回\n我的物流部信息\n创建\n"));
        click(withText(root(info), "创建"));
        assertEquals("请输入门头照和营业执照", ShadowToast.getTextOfLatestToast());
        pickPhotoViaDialog(info, R.id.photo);
        pickPhotoViaDialog(info, R.id.license);
        input(info, R.id.name, "快运物流部");
        input(info, R.id.address, "南京市玄武区");
        input(info, R.id.contact, "025-6666");
        // Still only myLc: the refused create stored nothing.
        assertEquals(1, CloudStore.list("LogisticsCenter").size());
        click(withText(root(info), "创建"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // Index 1 is the new centre, after myLc.
        Map<String, Object> stored = CloudStore.list("LogisticsCenter").get(1);
        assertEquals(Arrays.asList("快运物流部", "南京市玄武区", "025-6666", me.getObjectId()), Arrays.asList(stored.get("name"),
                stored.get("address"), stored.get("phone"), ((Map<?, ?>) stored.get("createdBy")).get("objectId")));
        assertTrue(isStoredFile(stored.get("logo")) && isStoredFile(stored.get("businessLicensePic")));

        click(withText(root(home), "我的"));
        assertTrue(texts(rows(mine).getChildAt(1)).startsWith("快运物流部"));
        info = child(home, rows(mine).getChildAt(1));
        assertTrue(texts(root(info)).startsWith("返回\n我的物流部信息\n去认证\n门头照\n物流部名称\n快运物流部"));
        input(info, R.id.intro, "南京到上海专线");
        // The introduction is stored as it is entered, with no submit tap.
        assertEquals("南京到上海专线", stored.get("introduction"));
        click(withText(root(info), "去认证"));
        assertEquals("正在认证中", ShadowToast.getTextOfLatestToast());
        withText(root(info), "认证中");
        // 2 is the certification state shown as 认证中.
        assertEquals(2, stored.get("certified"));
        Result admins = new Result();
        manager().getLCAdminList(stored.get("objectId").toString(), admins);
        // The creator becomes the centre's admin.
        assertEquals(me.getObjectId(), ((BBUser) ok(admins).ary.get(0)).getObjectId());
    }

    // mine tab: followed enterprises (WULIUBU_FOLLOW_ENT), found (WULIUBU_FIND_ENT) and added from an enterprise's
    // detail (TOTAL_ENT_DETAIL); attached drivers (WULIUBU_FOLLOW_DRIVER) with a driver's detail, and finding drivers
    // (WULIUBU_FIND_DRIVER) by their preferred goods
    @Test
    public void followedEnterprisesAndAttachedDriversAreListed() {
        steel(myLc);
        signIn("13900000004", PASSWORD, COMPANY);
        // A second enterprise, so the 钢铁 search has a row to drop.
        save(new Enterprise(), "江南水泥");
        drivers();
        ActivityHomePage home = show(ActivityHomePage.class);
        click(withText(root(home), "我的"));
        View mine = page(withText(root(home), "个人信息"));
        Activity followed = child(home, row(withText(mine, "关注的企业")));
        assertTrue(texts(root(followed)).endsWith("关注的企业\n添加\n"));
        click(withText(root(followed), "添加"));
        Activity find = next(followed);
        shows(root(find), "华东钢铁\n华东钢铁路1号\n025-8888\n江南水泥\n");
        ((SearchView) find.findViewById(R.id.searchView)).setQuery("钢铁", true);
        idle();
        assertFalse(texts(root(find)).contains("江南水泥"));
        click(row(withText(root(find), "华东钢铁")));
        Activity adding = next(find);
        String shown = texts(root(adding));
        assertTrue(shown.startsWith("返回\n企业详情\n添加\n华东钢铁\n地址\n华东钢铁路1号\n电话\n025-8888\n"));
        // An enterprise opened to be added offers 添加 and no 关注.
        assertFalse(shown, shown.contains("关注"));
        click(withText(root(adding), "添加"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(adding.isFinishing());
        pull(followed.findViewById(R.id.refresh_view));
        assertTrue(texts(root(followed)).endsWith("关注的企业\n添加\n华东钢铁\n华东钢铁路1号\n025-8888\n"));
        click(row(withText(root(followed), "华东钢铁")));
        Activity detail = next(followed);
        assertTrue(texts(root(detail)).startsWith("返回\n企业详情\n华东钢铁\n地址\n华东钢铁路1号\n电话\n025-8888"));
        // Opened from the followed list, the detail has no right button.
        assertEquals(View.GONE, detail.findViewById(R.id.rightbtn).getVisibility());

        mine.findViewById(R.id.list_item).scrollTo(0, 10000);
        idle();
        Activity attached = child(home, row(withText(mine, "挂靠司机")));
        assertTrue(texts(root(attached)).endsWith("挂靠司机\n添加\n李师傅\n苏A0011 9.6米 20.0T 厢式\n13900000011\n联系\n"));
        click(row(withText(root(attached), "李师傅")));
        detail = next(attached);
        assertTrue(texts(root(detail)).startsWith("返回\n李师傅\n苏A0011\n姓名\n李师傅"));
        assertEquals(View.GONE, detail.findViewById(R.id.rightbtn).getVisibility());
        click(withText(root(attached), "添加"));
        Activity search = next(attached);
        click(search.findViewById(R.id.pianhao));
        shadowOf(dialog()).clickOnItem(1);
        idle();
        shows(root(search), "拉货偏好\n重货");
        click(withText(root(search), "搜索"));
        assertEquals("张师傅\n苏A0012 9.6米 20.0T 厢式\n13900000012\n联系\n", texts(root(next(search))));
    }

    // --- going through the screens

    static void shows(View root, String text) {
        String shown = texts(root);
        assertTrue(shown, shown.contains(text));
    }

    // taps a view and answers the activity it starts for a result
    Activity child(Activity from, View tap) {
        click(tap);
        // Kept so choose() and returnTo can answer this request. next() takes the activity itself.
        started = shadowOf(from).peekNextStartedActivityForResult().intent;
        return next(from);
    }

    // picks the preferred goods type (item of driver_type) in the driver choice's filter
    static void preferring(Activity choose, int item) {
        click(choose.findViewById(R.id.filter_pianhao));
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    // ticks the driver's row (none: no driver) on the driver choice (WULIUBU_DRIVER_CHOOSE) and confirms it
    void choose(Activity forward, Activity choose, String driver) {
        if (driver != null) {
            click(row(withText(root(choose), driver)).findViewById(R.id.choosebtn));
        }
        click(withText(root(choose), "确定"));
        returnTo(forward, started, choose);
    }

    // --- what other users make, through BenRequestManager as their apps do

    static Result ok(Result... results) {
        for (Result r : results) {
            assertNull(r.await().e);
        }
        // All results are awaited and checked; the first is returned for its data.
        return results[0];
    }

    static void login(String phone) {
        Result r = new Result();
        manager().login(phone, PASSWORD, r);
        ok(r);
    }

    // the signed-in user's enterprise or logistics centre
    static <T extends Enterprise> T save(T org, String name) {
        org.setName(name);
        // So every saved organisation reads "name路1号" and "025-8888" on its detail.
        org.setAddress(name + "路1号");
        org.setPhone("025-8888");
        Result r = new Result();
        manager().updateEnterpriseInfo(org, r);
        ok(r);
        return org;
    }

    // 华东钢铁, a company, sends 钢材 from 南京 to 上海 to the centre
    static Delivery steel(LogisticsCenter to) {
        signIn("13900000002", PASSWORD, COMPANY);
        save(new Enterprise(), "华东钢铁");
        return publish("钢材", to, "江苏省", "南京市", "上海市", "上海市");
    }

    // 12 t of heavy goods at 300 yuan a tonne, for a logistics centre (target) or for all
    static Delivery publish(String name, LogisticsCenter target, String fromProvince, String fromCity,
            String toProvince, String toCity) {
        Delivery d = new Delivery();
        d.setName(name);
        d.setType(2);
        d.setWeight(12);
        d.setPrice(300);
        // Unit 1 is per tonne, shown as "300.0元/吨".
        d.setPriceUnit(1);
        d.setSendFrom(address(fromProvince, fromCity, "", ""));
        d.setSendTo(address(toProvince, toCity, "", ""));
        if (target != null) {
            d.setTargetLC(target);
        }
        Result r = new Result();
        manager().publishDelivery(d, r);
        ok(r);
        return d;
    }

    // a driver with a truck, now in 南京 (latitude 32.0) or in 北京 (39.9), preferring goods of that type
    static String driver(String phone, String name, boolean nanjing, int goodsType) {
        BBUser user = signIn(phone, PASSWORD, DRIVER);
        user.setName(name);
        Truck truck = new Truck();
        // The plate ends in the phone's last four digits: 13900000011 gives 苏A0011.
        truck.setLicenseNumber("苏A" + phone.substring(7));
        truck.setLength(9.6);
        truck.setDeadWeight(20);
        truck.setTruckType("厢式");
        truck.setCreatedBy(user);
        PreferenceParam preference = new PreferenceParam();
        preference.setPreferredType(goodsType);
        Result named = new Result(), trucked = new Result(), preferring = new Result();
        manager().updateUserInfo(user, named);
        manager().updateTruckInfo(truck, trucked);
        manager().registerPreference(preference, preferring);
        // The location is awaited together with the other saves. Longitude is always 118.8.
        ok(named, trucked, preferring, geo(nanjing ? 32.0 : 39.9, nanjing ? "江苏省" : "北京市", nanjing ? "南京市" : "北京市"));
        return user.getObjectId();
    }

    // 李师傅 (in 北京, normal goods) and 张师傅 (in 南京, heavy goods); the centre, in 南京, has 李师傅 in its fleet
    static String[] drivers() {
        String[] ids = {driver("13900000011", "李师傅", false, 1), driver("13900000012", "张师傅", true, 2)};
        login(LC_PHONE);
        // The centre sits at latitude 31.9 in 南京, closest to 张师傅.
        ok(geo(31.9, "江苏省", "南京市"));
        addToFleet(ids[0]);
        login(LC_PHONE);
        return ids;
    }

    // drivers without truck or location (phones 13800000000 on); the centre signs in again
    static String[] manyDrivers(int n) {
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            // Phones 13800000000, 13800000001, and so on; i = 21 gives 13800000021.
            ids[i] = signIn(String.format("138%08d", i), PASSWORD, DRIVER).getObjectId();
        }
        login(LC_PHONE);
        return ids;
    }

    static Result geo(double latitude, String province, String city) {
        Result r = new Result();
        manager().updateGeoLocation(new AVGeoPoint(latitude, 118.8), province, city, "", "", r);
        return r;
    }

    // the signed-in centre takes the driver into its fleet
    static void addToFleet(String driverId) {
        Result r = new Result();
        // The centre's bind id for the current user's id, not the user id itself.
        manager().addDriver(manager().getBindId(BBUser.getCurrentUser().getObjectId()), driverId, true, r);
        ok(r);
    }
}
