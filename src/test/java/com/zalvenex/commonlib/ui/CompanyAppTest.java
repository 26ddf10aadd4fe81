/*
 * Robolectric tests of the company app's screens. setUp starts the app before each test, and each
 * test then builds its users and records through BenRequestManager before tapping through the
 * screens. The company helper signs in PHONE and, given a name, saves an enterprise and signs in
 * again. centre signs in a logistics-centre user and saves its centre, so tests create centres
 * before calling company to leave the company user current. Screens are opened with open (a tap,
 * then next), post screens are left through posted and returnTo, and checks read both screen texts
 * and CloudStore maps. The fields user and home are set during each test and read by the helpers.
 */
package com.zalvenex.commonlib.ui;

import static com.zalvenex.commonlib.ScreenTestSupport.adapter;
import static com.zalvenex.commonlib.ScreenTestSupport.address;
import static com.zalvenex.commonlib.ScreenTestSupport.chooseAddress;
import static com.zalvenex.commonlib.ScreenTestSupport.click;
import static com.zalvenex.commonlib.ScreenTestSupport.dialog;
import static com.zalvenex.commonlib.ScreenTestSupport.imageFile;
import static com.zalvenex.commonlib.ScreenTestSupport.input;
import static com.zalvenex.commonlib.ScreenTestSupport.isStoredFile;
import static com.zalvenex.commonlib.ScreenTestSupport.next;
import static com.zalvenex.commonlib.ScreenTestSupport.nextPageLeaves;
import static com.zalvenex.commonlib.ScreenTestSupport.page;
import static com.zalvenex.commonlib.ScreenTestSupport.pickPhotoViaDialog;
import static com.zalvenex.commonlib.ScreenTestSupport.pull;
import static com.zalvenex.commonlib.ScreenTestSupport.returnTo;
import static com.zalvenex.commonlib.ScreenTestSupport.root;
import static com.zalvenex.commonlib.ScreenTestSupport.row;
import static com.zalvenex.commonlib.ScreenTestSupport.rows;
import static com.zalvenex.commonlib.ScreenTestSupport.show;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.CloudStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.network.BackendTestSupport.Result;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

// The shipper company app (AppType "1"): each job from its home page, as the program opens it.
@RunWith(RobolectricTestRunner.class)
public class CompanyAppTest {

    /**
     * PASSWORD is shared by every user these tests register.
     */
    private static final String PHONE = "13900000001", PASSWORD = "secret1";

    /**
     * Set by company on each sign-in. It supplies the objectId that the stored publisher and
     * createdBy pointers must carry.
     */
    private BBUser user;
    /**
     * Set by each test through show. pullGoodsTab, emptyPostForm and mineList read it, so those
     * helpers only work after show.
     */
    private ActivityCompanyHomePage home;

    @Before
    public void setUp() {
        // Runs before anything signs in, so every sign-in goes to the company app's backend
        // manager.
        start("1");
    }

    // goods tab: an empty post is refused; a post with name, weight, route and photo is stored and listed
    @Test
    public void goodsTabPostsAndListsTheCompanysDeliveries() throws Exception {
        company("顺达贸易");
        home = show(ActivityCompanyHomePage.class);
        ActivityCommon post = open(home, withText(root(home), "发布货源"));
        // With nothing filled in, publishing is refused with a toast asking for the sending
        // address, and nothing is stored; the store later holds exactly one delivery.
        click(post.findViewById(R.id.rightbtn));
        assertEquals("请输入发货地址", ShadowToast.getTextOfLatestToast());
        input(post, R.id.goods_name, "钢材");
        input(post, R.id.goods_weight, "1.5");
        chooseAddress(post, R.id.goods_sendfrom, null, "北京市", "北京市", "东城区");
        chooseAddress(post, R.id.goods_sendto, null, "天津市", "天津市", "和平区");
        pickPhotoViaDialog(post, R.id.goods_uploadphoto);
        // The type cell shows 普通 without being set, and the weight shows exactly as it was typed.
        assertTrue(texts(root(post)).contains("货物名称\n钢材\n货物类型\n普通\n重量(T)\n1.5\n发货地址\n北京市北京市东城区"));
        // posted publishes and leaves the form, then returns the intent that opened it. returnTo
        // uses that intent to hand the result back to home.
        returnTo(home, posted(post), post);

        List<Map<String, Object>> stored = CloudStore.list("Delivery");
        assertEquals(1, stored.size());
        assertEquals("钢材", stored.get(0).get("name"));
        // The weight typed as "1.5" is stored as the number 1.5.
        assertEquals(1.5, ((Number) stored.get(0).get("weight")).doubleValue(), 0);
        assertEquals(user.getObjectId(), ((Map<?, ?>) stored.get(0).get("publisher")).get("objectId"));
        assertTrue(isStoredFile(stored.get(0).get("photo")));
        // The new delivery only shows on the goods tab after a refresh.
        pullGoodsTab();
        // A row's title joins province and city on each end with "--". For example, from 北京市/北京市
        // to 天津市/天津市 gives "北京市 北京市--天津市 天津市".
        String row = texts(row(withText(root(home), "北京市 北京市--天津市 天津市")));
        assertTrue(row, row.contains("普通1.5T\n接受配货"));
    }

    // goods tab paging: the footer row asked for twice loads the next page once, and the short last page ends the list
    @Test
    public void goodsTabLoadsEachPageOnceAndEnds() throws Exception {
        company("顺达贸易");
        // All 22 deliveries share one route, so only the count tells the pages apart.
        for (int i = 0; i < 22; i++) {
            Delivery delivery = new Delivery();
            delivery.setSendFrom(address("北京市", "北京市"));
            delivery.setSendTo(address("天津市", "天津市"));
            Result published = new Result();
            manager().publishDelivery(delivery, published);
            assertNull(published.await().e);
        }
        home = show(ActivityCompanyHomePage.class);
        RecyclerView.Adapter<?> list = adapter(page(withText(root(home), "我的货源")));
        // The same total of 22 must be listed once paging is done.
        nextPageLeaves(list, 22);
    }

    // delivery detail: shows the delivery, edits it through the post screen, then moves its status on twice
    @Test
    public void deliveryDetailEditsTheDeliveryAndChangesItsStatus() throws Exception {
        company("顺达贸易");
        Delivery delivery = new Delivery();
        delivery.setName("水泥");
        // Type 2 shows as 重货 and the weight is 3, as the first check of the detail confirms.
        delivery.setType(2);
        delivery.setWeight(3);
        delivery.setSendFrom(address("北京市", "北京市"));
        delivery.setSendTo(address("河北省", "石家庄市"));
        Result published = new Result();
        manager().publishDelivery(delivery, published);
        assertNull(published.await().e);
        home = show(ActivityCompanyHomePage.class);
        ActivityCommon detail = open(home, row(withText(root(home), "北京市 北京市--河北省 石家庄市")));
        assertTrue(texts(root(detail)).contains("未接单\n货物名称\n水泥\n货物类型\n重货"));

        // 编辑 opens the post screen filled with this delivery.
        ActivityCommon edit = open(detail, withText(root(detail), "编辑"));
        input(edit, R.id.goods_name, "袋装水泥");
        returnTo(detail, posted(edit), edit);
        // Saving the edit updates the same record rather than adding one, so the count stays 1.
        assertEquals(1, CloudStore.list("Delivery").size());
        Map<String, Object> stored = CloudStore.list("Delivery").get(0);
        assertEquals("袋装水泥", stored.get("name"));

        // The first confirm moves the status to Deliverying (在途). A second tap asks about 已过期, and
        // confirming that stores Expired. The stored map is re-read after each step.
        click(detail.findViewById(R.id.goods_status));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Delivery.DeliveryStatue.Deliverying.ordinal(), ((Number) stored.get("status")).intValue());
        assertTrue(texts(root(detail)).contains("订单状态\n在途"));
        click(detail.findViewById(R.id.goods_status));
        assertEquals("已过期", message(dialog()));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Delivery.DeliveryStatue.Expired.ordinal(), ((Number) stored.get("status")).intValue());
        assertTrue(texts(root(detail)).contains("订单状态\n已过期"));
        // The form that 发布货源 opens must not keep what the edit screen held.
        emptyPostForm();
    }

    // logistics centres tab: lists the centres, finds one by keyword, opens one and posts goods to it
    @Test
    public void logisticsTabListsFindsOpensAndPostsToACentre() throws Exception {
        // Both centres are made before company, since each centre signs in its own LC user.
        LogisticsCenter centre = centre("13900000002", "通达物流部", "石家庄市长安区");
        centre("13900000003", "远航物流部", "天津市和平区");
        company("顺达贸易");
        home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_list));
        assertTrue(texts(root(home)).contains("通达物流部\n石家庄市长安区"));
        assertTrue(texts(root(home)).contains("远航物流部"));

        ActivityCommon find = open(home, withText(root(home), "搜索"));
        ((SearchView) find.findViewById(R.id.searchView)).setQuery("远航", true);
        idle();
        ViewGroup found = rows(root(find));
        // Only 远航物流部 matches "远航".
        assertEquals(1, found.getChildCount());
        assertTrue(texts(found).contains("远航物流部"));
        ActivityCommon added = open(find, found.getChildAt(0));
        // 添加 stores one Contract record and closes the screen with a toast.
        click(withText(root(added), "添加"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(added.isFinishing());
        assertEquals(1, CloudStore.list("Contract").size());

        ActivityCommon detail = open(home, row(withText(root(home), "通达物流部")));
        assertTrue(texts(root(detail)).contains("地址\n石家庄市长安区"));
        ActivityCommon post = open(detail, withText(root(detail), "发货"));
        // 发货 from a centre's detail opens a post form that names that centre.
        assertTrue(texts(root(post)).contains("通达物流部"));
        input(post, R.id.goods_name, "化肥");
        input(post, R.id.goods_weight, "2");
        click(post.findViewById(R.id.rightbtn));
        // Name and weight alone are still refused until both addresses are chosen.
        assertEquals("请输入发货地址", ShadowToast.getTextOfLatestToast());
        chooseAddress(post, R.id.goods_sendfrom, null, "北京市", "北京市", "东城区");
        chooseAddress(post, R.id.goods_sendto, null, "天津市", "天津市", "和平区");
        input(post, R.id.goods_price, "120");
        returnTo(detail, posted(post), post);
        Map<String, Object> stored = CloudStore.list("Delivery").get(0);
        assertEquals("化肥", stored.get("name"));
        // The delivery is stored with targetLC pointing at the centre picked in the detail. The
        // centre's objectId was set when centre saved it.
        assertEquals(centre.getObjectId(), ((Map<?, ?>) stored.get("targetLC")).get("objectId"));
        assertEquals(120.0, ((Number) stored.get("price")).doubleValue(), 0);
        click(home.findViewById(R.id.tab_home));
        pullGoodsTab();
        // The weight typed as "2" shows as "2.0T" in the goods row.
        assertTrue(texts(row(withText(root(home), "北京市 北京市--天津市 天津市"))).contains("普通2.0T"));
        emptyPostForm();
    }

    // logistics centres tab paging: the footer row asked for twice loads the next page once, and the short last page
    // ends the list
    @Test
    public void logisticsTabLoadsEachPageOnceAndEnds() throws Exception {
        for (int i = 0; i < 22; i++) {
            // Each centre needs its own user. For example, i = 0 gives the phone 13800000000 and i
            // = 21 gives 13800000021.
            centre(String.format("138%08d", i), "物流部" + i, "天津市和平区");
        }
        company("顺达贸易");
        home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_list));
        // The list is found from the first centre's name, 物流部0.
        RecyclerView.Adapter<?> list = adapter(page(withText(root(home), "物流部0")));
        nextPageLeaves(list, 22);
    }

    // mine tab: without an enterprise the home page sends the user to 我的; the empty form is refused, a full one creates it
    @Test
    public void mineTabCreatesTheEnterprise() throws Exception {
        // A different company user publishes first, so the goods tab can later be checked to hold
        // only PHONE's deliveries.
        signIn("13900000005", PASSWORD, BackendTestSupport.COMPANY);
        Delivery other = new Delivery();
        other.setSendFrom(address("河北省", "保定市"));
        other.setSendTo(address("山东省", "济南市"));
        Result published = new Result();
        manager().publishDelivery(other, published);
        assertNull(published.await().e);
        // PHONE signs in without an enterprise, which makes home show the prompt asked for below.
        company(null);
        home = show(ActivityCompanyHomePage.class);
        AlertDialog nag = dialog();
        assertEquals("为了平台信息的有效性、合法性，请上传您的个人身份信息和企业信息", message(nag));
        click(nag.getButton(DialogInterface.BUTTON_POSITIVE));
        ViewGroup mine = mineList();
        // Child 1 of the mine list is the enterprise entry.
        ActivityCommon info = open(home, mine.getChildAt(1));
        assertTrue(texts(root(info)).contains("我的企业信息\n创建\n"));
        click(withText(root(info), "创建"));
        // Creating is refused while either photo is missing.
        assertEquals("请输入门头照和营业执照", ShadowToast.getTextOfLatestToast());
        pickPhotoViaDialog(info, R.id.photo);
        pickPhotoViaDialog(info, R.id.license);
        input(info, R.id.name, "顺达贸易");
        input(info, R.id.address, "北京市朝阳区");
        input(info, R.id.contact, "010-12345678");
        // Nothing is stored until 创建 is tapped with a complete form.
        assertTrue(CloudStore.list("Enterprise").isEmpty());
        click(withText(root(info), "创建"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());

        Map<String, Object> stored = CloudStore.list("Enterprise").get(0);
        assertEquals("顺达贸易", stored.get("name"));
        // The contact typed into R.id.contact is stored under "phone".
        assertEquals("010-12345678", stored.get("phone"));
        assertEquals(user.getObjectId(), ((Map<?, ?>) stored.get("createdBy")).get("objectId"));
        for (String photo : new String[] {"logo", "businessLicensePic"}) {
            assertTrue(isStoredFile(stored.get(photo)));
        }
        click(home.findViewById(R.id.tab_mine));
        // Reopening the mine tab shows the new enterprise's name on its entry.
        assertTrue(texts(mine.getChildAt(1)).startsWith("顺达贸易"));
        // After creation, getBindId maps the user to the new enterprise's objectId.
        assertEquals(stored.get("objectId"), manager().getBindId(user.getObjectId()));
        click(home.findViewById(R.id.tab_home));
        pullGoodsTab();
        // The other company's delivery from 河北省 保定市 is absent from this user's goods tab.
        assertFalse(texts(root(home)).contains("河北省 保定市"));
    }

    // the enterprise form: its creator edits it and asks for certification; once staff certify it, it is read only
    @Test
    public void enterpriseInfoEditsAndRequestsCertification() throws Exception {
        company("顺达贸易");
        home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        ActivityCommon info = open(home, mineList().getChildAt(1));
        assertTrue(texts(root(info)).contains("我的企业信息\n去认证\n"));
        // Editing contact1 writes "phone1" to the store straight away, with no separate save.
        input(info, R.id.contact1, "010-87654321");
        Map<String, Object> stored = CloudStore.list("Enterprise").get(0);
        assertEquals("010-87654321", stored.get("phone1"));
        assertTrue(texts(root(info)).contains("联系方式1\n010-87654321"));

        click(withText(root(info), "去认证"));
        assertEquals("正在认证中", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root(info)).contains("我的企业信息\n认证中\n"));
        // A pending request stores certified as 2, shown as 认证中. A value of 1, set next, shows as
        // 已认证.
        assertEquals(2, ((Number) stored.get("certified")).intValue());

        // certification is set by the platform's staff only, outside every app screen: set it in the store
        stored.put("certified", 1);
        click(home.findViewById(R.id.tab_mine));
        ActivityCommon certified = open(home, mineList().getChildAt(1));
        assertTrue(texts(root(certified)).contains("我的企业信息\n已认证\n"));
        // Once certified, tapping a field opens no input screen.
        click(certified.findViewById(R.id.name));
        assertNull(shadowOf(certified).getNextStartedActivity());
    }

    // an admin of an uncertified enterprise who did not create it sees its form read only and cannot send it for
    // certification
    @Test
    public void enterpriseInfoIsReadOnlyForAnAdminWhoDidNotCreateIt() throws Exception {
        company("顺达贸易");
        // A second company user signs in and selects the enterprise that PHONE created.
        signIn("13900000003", PASSWORD, BackendTestSupport.COMPANY);
        Result selected = new Result();
        manager().selectMyEnterprise((String) CloudStore.list("Enterprise").get(0).get("objectId"), selected);
        assertNull(selected.await().e);
        home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        ActivityCommon info = open(home, mineList().getChildAt(1));
        assertTrue(texts(root(info)).contains("我的企业信息\n去认证\n"));
        click(info.findViewById(R.id.name));
        assertNull(shadowOf(info).getNextStartedActivity());
        click(withText(root(info), "去认证"));
        // The request is not sent, so certified stays unset.
        assertNull(CloudStore.list("Enterprise").get(0).get("certified"));
    }

    // a centre followed from its detail is listed under 关注的物流部; a long press there unfollows it
    @Test
    public void followedCentresAreListedAndUnfollowed() throws Exception {
        centre("13900000002", "通达物流部", "石家庄市长安区");
        company("顺达贸易");
        home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_list));
        ActivityCommon detail = open(home, row(withText(root(home), "通达物流部")));
        // Following stores one Contract record and turns the button into 取消关注.
        click(withText(root(detail), "关注"));
        assertEquals("取消关注", ((TextView) detail.findViewById(R.id.followbtn)).getText().toString());
        assertEquals(1, CloudStore.list("Contract").size());

        click(home.findViewById(R.id.tab_mine));
        ActivityCommon followed = open(home, row(withText(mineList(), "关注的物流部")));
        ViewGroup list = rows(root(followed));
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).contains("通达物流部"));
        // A long press asks for confirmation. Confirming removes both the row and the Contract
        // record.
        list.getChildAt(0).performLongClick();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, list.getChildCount());
        assertTrue(CloudStore.list("Contract").isEmpty());
    }

    // pulls the goods tab (我的货源) down, as the user does to refresh it
    private void pullGoodsTab() {
        // The refresh view lies inside the goods tab's page, which is found by its 我的货源 text.
        pull(page(withText(root(home), "我的货源")).findViewById(R.id.refresh_view));
    }

    // 发布货源 on the goods tab opens an empty form, whatever was viewed before
    private void emptyPostForm() {
        click(home.findViewById(R.id.tab_home));
        ActivityCommon post = open(home, withText(root(home), "发布货源"));
        // The defaults are name 未知, type 普通, weight 0.0, and both addresses empty.
        assertTrue(texts(root(post)).contains("货物名称\n未知\n货物类型\n普通\n重量(T)\n0.0\n发货地址\n收货地址\n"));
    }

    // the company user, signed in; with an enterprise it made (through BenRequestManager) when a name is given
    private void company(String enterprise) throws Exception {
        // Signing in again on every call refreshes user, even when the user already exists.
        user = signIn(PHONE, PASSWORD, BackendTestSupport.COMPANY);
        if (enterprise != null) {
            Enterprise ent = new Enterprise();
            ent.setName(enterprise);
            ent.setAddress("北京市朝阳区");
            ent.setPhone("010-12345678");
            // Both photos are set, as the create screen demands both.
            ent.setLogo(AVFile.withFile("logo", imageFile("logo")));
            ent.setBusinessLicensePic(AVFile.withFile("licence", imageFile("licence")));
            Result saved = new Result();
            manager().updateEnterpriseInfo(ent, saved);
            assertNull(saved.await().e);
            user = signIn(PHONE, PASSWORD, BackendTestSupport.COMPANY); // the login binds the enterprise
        }
    }

    // a logistics centre made by its own user through BenRequestManager, as the centre app makes it
    private static LogisticsCenter centre(String phone, String name, String address) {
        // Leaves the LC user current, so callers must run company afterwards.
        signIn(phone, PASSWORD, BackendTestSupport.LC);
        LogisticsCenter centre = new LogisticsCenter();
        centre.setName(name);
        centre.setAddress(address);
        centre.setPhone(phone);
        Result saved = new Result();
        // The centre is saved through updateEnterpriseInfo. Its objectId is read after await, for
        // use in targetLC checks.
        manager().updateEnterpriseInfo(centre, saved);
        assertNull(saved.await().e);
        return centre;
    }

    // the rows of the mine tab's list (the list that shows 关注的物流部)
    private ViewGroup mineList() {
        // The row holding 关注的物流部 sits directly in the mine list, so its parent is that list.
        return (ViewGroup) row(withText(root(home), "关注的物流部")).getParent();
    }

    // taps a view of a screen and answers the screen it opens
    private static ActivityCommon open(Activity from, View tap) {
        click(tap);
        // next takes the screen that the tap started from `from`.
        return next(from);
    }

    // taps publish on a post screen, leaves it through the success dialog's 取消; answers the intent that opened it
    private static Intent posted(ActivityCommon post) {
        // Taken before publishing, because the screen finishes once the dialog is answered.
        Intent started = post.getIntent();
        click(post.findViewById(R.id.rightbtn));
        AlertDialog done = dialog();
        assertEquals("发布成功，是否继续？", shadowOf(done).getTitle().toString());
        // The negative button (取消) declines to post again and finishes the post screen.
        click(done.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(post.isFinishing());
        return started;
    }

    private static String message(AlertDialog dialog) {
        // Reads the message that the dialog was built with.
        return shadowOf(dialog).getMessage().toString();
    }
}
