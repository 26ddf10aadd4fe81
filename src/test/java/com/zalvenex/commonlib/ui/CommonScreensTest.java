/*
 * Robolectric tests of the screens that the driver, logistics-centre and company apps share, each
 * starting the app with an AppType through start and then acting as a user signed in through
 * signIn. Each test first seeds the backend with BenRequestManager calls (publish,
 * companyPublishes, addQuote, deleteMyMsg) and then taps views and checks two things: the texts on
 * screen and the maps that CloudStore holds. signIn leaves the last user current, so a record
 * published between two sign-ins belongs to whoever signed in most recently. Backend callbacks are
 * posted to the main looper, so every request is followed by await or idle before its result or
 * the store is read.
 */
package com.zalvenex.commonlib.ui;

import static com.zalvenex.commonlib.ScreenTestSupport.address;
import static com.zalvenex.commonlib.ScreenTestSupport.answerFromMediaStore;
import static com.zalvenex.commonlib.ScreenTestSupport.click;
import static com.zalvenex.commonlib.ScreenTestSupport.dialog;
import static com.zalvenex.commonlib.ScreenTestSupport.imageFile;
import static com.zalvenex.commonlib.ScreenTestSupport.input;
import static com.zalvenex.commonlib.ScreenTestSupport.isStoredFile;
import static com.zalvenex.commonlib.ScreenTestSupport.next;
import static com.zalvenex.commonlib.ScreenTestSupport.openAlbumViaPopup;
import static com.zalvenex.commonlib.ScreenTestSupport.page;
import static com.zalvenex.commonlib.ScreenTestSupport.pull;
import static com.zalvenex.commonlib.ScreenTestSupport.returnTo;
import static com.zalvenex.commonlib.ScreenTestSupport.root;
import static com.zalvenex.commonlib.ScreenTestSupport.row;
import static com.zalvenex.commonlib.ScreenTestSupport.show;
import static com.zalvenex.commonlib.ScreenTestSupport.texts;
import static com.zalvenex.commonlib.ScreenTestSupport.withText;
import static com.zalvenex.commonlib.network.BackendTestSupport.idle;
import static com.zalvenex.commonlib.network.BackendTestSupport.signIn;
import static com.zalvenex.commonlib.network.BackendTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.CloudStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    /**
     * Each test acts as the user with this number, and that user always signs in last. Other users
     * get other numbers so that their records stay apart.
     */
    private static final String PHONE = "13800000001";

    // driver app: mine tab → 个人信息; name and ID number through the input screen, both photos from the album, log out
    @Test
    public void personInfoEditsTheUserAndLogsOut() throws Exception {
        start("3");
        // The DRIVER role matches the driver app started with AppType "3". The returned user gives
        // the objectId used to look up its stored record.
        BBUser user = signIn(PHONE, "secret1", BackendTestSupport.DRIVER);
        ActivityDriverHomePage home = show(ActivityDriverHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), PHONE)));
        // This only peeks at the intent, so it stays queued for next(home). It is also kept so
        // that returnTo can hand it back to home once the info screen finishes.
        Intent started = shadowOf(home).peekNextStartedActivity();
        ActivityCommon info = next(home);
        assertTrue(texts(root(info)).contains(PHONE));

        input(info, R.id.name, "张三");
        input(info, R.id.personalid, "110101199001011234");
        // pickPhoto keeps polling this same map until an upload fills a field, so the test expects
        // it to show later writes to the user record rather than a copy taken now.
        Map<String, Object> stored = CloudStore.get("_User", user.getObjectId());
        assertEquals("张三", stored.get("name"));
        assertEquals("110101199001011234", stored.get("personalID"));
        // The screen's cells must also show the new values, not only the store.
        assertEquals("张三", cellContent(info, R.id.name));
        assertEquals("110101199001011234", cellContent(info, R.id.personalid));

        // The field name is both the key of the user record that the upload fills and the last
        // segment of the fake content Uri.
        pickPhoto(info, R.id.personalidpic, "personalIdPic", stored);
        pickPhoto(info, R.id.driveridpic, "licensePic", stored);

        click(withText(root(info), "退出登录"));
        assertTrue(info.isFinishing());
        // Logging out finishes the info screen. Handing its result back to home is what makes home
        // start ActivityLogin, which the next line checks.
        returnTo(home, started, info);
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // a camera photo whose processed copy cannot be saved (the upload folder cannot be written) is kept
    @Test
    public void aCameraPhotoIsKeptWhenItsProcessedCopyCannotBeSaved() throws Exception {
        start("3");
        File photo = imageFile("camera");
        // The parent of the upload photos path is the folder that the processed copy would be
        // written into.
        File uploads = new File(CacheFileUtils.getUpLoadPhotosPath()).getParentFile();
        // Replacing that folder with a plain file of the same name makes the folder impossible to
        // write under. delete only succeeds on an empty folder, so this assert also fails if
        // earlier work left files there.
        assertTrue(uploads.delete() && uploads.createNewFile());
        // getPhotoFile answers "-2" when the processed copy cannot be saved. The next line checks
        // that the camera file was not removed in that case.
        assertEquals("-2", BitmapUtil.getPhotoFile(photo.getPath(), true));
        assertTrue(photo.exists());
    }

    // LC app: message tab lists the stored messages, filters them by type, opens one, posts one (not an empty one)
    @Test
    public void messageBoardListsFiltersOpensAndPosts() {
        start("2");
        // A driver posts first, so the board holds a message from another role for the 司机发布 filter
        // to drop.
        signIn("13800000002", "secret2", BackendTestSupport.DRIVER);
        publish("有空车回南京", 1);
        // The LC user signs in after the driver. The next two messages, and the one posted through
        // the screen, are therefore published by me.
        BBUser me = signIn(PHONE, "secret1", BackendTestSupport.LC);
        publish("明天有车去上海吗", 1);
        // Category 4 differs from the category 1 used elsewhere, so the 客服 filter below has
        // something to drop.
        publish("今天下雨了", 4);
        ActivityHomePage home = show(ActivityHomePage.class);
        click(home.findViewById(R.id.tab_msg));
        View board = page(withText(root(home), "全部消息"));
        // The trailing newline makes each match stop at the end of a shown message text.
        assertTrue(texts(board).contains("明天有车去上海吗\n") && texts(board).contains("今天下雨了\n"));

        // the filter panel: without the drivers' messages
        click(withText(board, "筛选"));
        assertTrue(texts(board).contains("有空车回南京\n"));
        // 司机发布 hides the driver's message but keeps the LC user's category-4 one. The second 筛选
        // then closes the panel.
        click(withText(board, "司机发布"));
        assertFalse(texts(board).contains("有空车回南京"));
        assertTrue(texts(board).contains("今天下雨了\n"));
        click(withText(board, "筛选"));

        click(withText(board, "全部消息"));
        click(withText(board, "客服"));
        // 客服 keeps category-1 messages: "明天有车去上海吗" (category 1) stays and "今天下雨了" (category 4)
        // goes.
        assertTrue(texts(board).contains("明天有车去上海吗\n") && !texts(board).contains("今天下雨了"));
        click(row(withText(board, "明天有车去上海吗")));
        ActivityMessageDetail detail = next(home);
        assertEquals("明天有车去上海吗", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());

        click(withText(board, "发布"));
        ActivityMessagePost post = next(home);
        click(withText(root(post), "发布"));
        // Publishing an empty message is refused with a toast, and the store still holds only the
        // three messages published above.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(3, CloudStore.list("Broadcast").size());
        ((EditText) post.findViewById(R.id.message_content)).setText("求一辆9.6米的车");
        click(withText(root(post), "发布"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        Map<String, Object> stored = CloudStore.find("Broadcast", "content", "求一辆9.6米的车").get(0);
        // The post screen stores category 1 and makes the current user the publisher. Its pointer
        // is stored as a map carrying the user's objectId.
        assertEquals(1, stored.get("category"));
        assertEquals(me.getObjectId(), ((Map<?, ?>) stored.get("publisher")).get("objectId"));

        // a pull that starts on a row refreshes the board
        assertFalse(texts(board).contains("求一辆9.6米的车"));
        // The pull starts on a list row rather than on the refresh view itself.
        pull(row(withText(board, "明天有车去上海吗")));
        assertTrue(texts(board).contains("求一辆9.6米的车\n"));
    }

    // driver app: mine tab → 我的消息 lists only the user's messages, opens one; a deleted one is gone when reopened
    @Test
    public void myMessagesListsOpensAndDeletes() {
        start("3");
        // This message belongs to another user and must stay out of 我的消息.
        signIn("13900000002", "secret2", BackendTestSupport.LC);
        publish("别人的消息", 1);
        signIn(PHONE, "secret1", BackendTestSupport.DRIVER);
        publish("第一条", 1);
        publish("第二条", 4);
        ActivityDriverHomePage home = show(ActivityDriverHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "我的消息")));
        ActivityCommon mine = next(home);
        String shown = texts(root(mine));
        assertTrue(shown.contains("第一条\n") && shown.contains("第二条\n") && !shown.contains("别人的消息"));
        click(row(withText(root(mine), "第一条")));
        ActivityMessageDetail detail = next(mine);
        assertEquals("第一条", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());

        BackendTestSupport.Result deleted = new BackendTestSupport.Result();
        // The delete goes through BenRequestManager while the list screen is open. Only reopening
        // the screen shows the change.
        BackendTestSupport.manager().deleteMyMsg(
                (String) CloudStore.find("Broadcast", "content", "第一条").get(0).get("objectId"), deleted);
        assertNull(deleted.await().e);
        click(withText(root(mine), "返回"));
        assertTrue(mine.isFinishing());
        click(row(withText(root(home), "我的消息")));
        shown = texts(root(next(home)));
        assertTrue(shown.contains("第二条\n") && !shown.contains("第一条"));
        // Three messages were published and one was deleted, which leaves 2.
        assertEquals(2, CloudStore.list("Broadcast").size());
    }

    // company app: mine tab → 未接单 lists its open deliveries; the detail changes one's status; 已接单 then lists it
    @Test
    public void ordersByStatusOpenDetailWhereThePublisherChangesStatus() {
        start("1");
        // The company user signs in as PHONE and remains current, so the mine tab lists its own
        // two deliveries.
        companyPublishes(PHONE, "钢材", "水泥");
        ActivityCompanyHomePage home = show(ActivityCompanyHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "未接单")));
        ActivityCommon open = next(home);
        assertTrue(texts(root(open)).contains("钢材\n") && texts(root(open)).contains("水泥\n"));

        click(row(withText(root(open), "钢材")));
        ActivityCommon detail = next(open);
        // The publisher cell shows the enterprise name that companyPublishes saved, not the phone.
        assertEquals("奔奔货运", cellContent(detail, R.id.goods_publisher));
        assertEquals("未接单", cellContent(detail, R.id.goods_status));
        click(detail.findViewById(R.id.goods_status));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("在途", cellContent(detail, R.id.goods_status));
        // After the publisher confirms, status moves from 未接单 to 在途, which is stored as 3. A
        // status of 3 is what makes 已接单 list 钢材 and not 水泥.
        assertEquals(3, CloudStore.find("Delivery", "name", "钢材").get(0).get("status"));

        click(row(withText(root(home), "已接单")));
        String taken = texts(root(next(home)));
        assertTrue(taken.contains("钢材\n") && !taken.contains("水泥"));
    }

    // driver app: 未接单 lists the delivery the driver quoted for and opens the driver's detail, where the status stays
    @Test
    public void driverOrdersOpenTheDriverDetailWhereStatusIsNotTheDriversToChange() {
        start("3");
        // A different company publishes the goods, so the driver signing in next is not the
        // publisher.
        companyPublishes("13900000002", "钢材", "水泥");
        signIn(PHONE, "secret1", BackendTestSupport.DRIVER);
        Quote quote = new Quote();
        // The quote points at 钢材 by its objectId. 钢材 is the only delivery the driver quoted for,
        // so it is the only one under the driver's 未接单.
        quote.put("deliveryId", CloudStore.find("Delivery", "name", "钢材").get(0).get("objectId"));
        quote.setPrice(100);
        BackendTestSupport.Result quoted = new BackendTestSupport.Result();
        BackendTestSupport.manager().addQuote(quote, quoted);
        assertNull(quoted.await().e);
        ActivityDriverHomePage home = show(ActivityDriverHomePage.class);
        click(home.findViewById(R.id.tab_mine));
        click(row(withText(root(home), "未接单")));
        ActivityCommon open = next(home);
        assertTrue(texts(root(open)).contains("钢材\n") && !texts(root(open)).contains("水泥"));

        click(row(withText(root(open), "钢材")));
        ActivityDriverGoodsDetail detail = next(open);
        assertEquals("未接单", cellContent(detail, R.id.goods_status));
        // The latest dialog is taken before the tap. assertSame then shows that tapping the status
        // opened no new dialog.
        AlertDialog shown = dialog();
        click(detail.findViewById(R.id.goods_status));
        assertSame(shown, dialog());
    }

    /**
     * Publishes as whoever signed in last. The type is always 1, and the category comes from the
     * caller.
     */
    private static void publish(String content, int category) {
        Broadcast bc = new Broadcast();
        bc.setContent(content);
        bc.setType(1);
        bc.setCategory(category);
        bc.setPublisher(BBUser.getCurrentUser());
        BackendTestSupport.Result result = new BackendTestSupport.Result();
        BackendTestSupport.manager().publishBroadcast(bc, result);
        assertNull(result.await().e);
    }

    // a company user with its enterprise publishes deliveries of these goods
    private static void companyPublishes(String phone, String... goods) {
        signIn(phone, "secret1", BackendTestSupport.COMPANY);
        Enterprise ent = new Enterprise();
        ent.setName("奔奔货运");
        BackendTestSupport.Result saved = new BackendTestSupport.Result();
        BackendTestSupport.manager().updateEnterpriseInfo(ent, saved);
        assertNull(saved.await().e);
        // A single Result is reused for every request. Each await reads e right after that
        // request's callback has overwritten it.
        for (String name : goods) {
            Delivery delivery = new Delivery();
            delivery.setName(name);
            delivery.setSendFrom(address("江苏省", "南京市"));
            delivery.setSendTo(address("上海市", "上海市"));
            BackendTestSupport.manager().publishDelivery(delivery, saved);
            assertNull(saved.await().e);
        }
    }

    // taps an image cell, chooses the album in its popup and answers with an image file; the album answers with a
    // content Uri whose DATA column is the image file's path. Waits for the upload and the cell's image
    private static void pickPhoto(Activity screen, int cellId, String field, Map<String, Object> stored) throws Exception {
        // The album pick is answered with a content Uri and an image file, as the comment above
        // describes.
        Intent pick = openAlbumViaPopup(screen, cellId);
        answerFromMediaStore(screen, pick, Uri.parse("content://gallery/image/" + field), imageFile(field));
        // Polls up to 500 times at 20 ms, about 10 s, for the upload to write the field. The sleep
        // lets work that idle alone does not finish move on, and idle then runs the callbacks it
        // posted.
        for (int i = 0; i < 500 && stored.get(field) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(isStoredFile(stored.get(field)));
        // The cell's image is set later than the stored field, so it gets its own wait.
        for (int i = 0; i < 500 && image(screen, cellId).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image(screen, cellId).getDrawable());
    }

    /**
     * Each cell view holds its image under R.id.cellimage.
     */
    private static ImageView image(Activity screen, int cellId) {
        return (ImageView) screen.findViewById(cellId).findViewById(R.id.cellimage);
    }

    /**
     * Each cell view holds its shown value under R.id.cellcontent.
     */
    private static String cellContent(Activity screen, int cellId) {
        return ((TextView) screen.findViewById(cellId).findViewById(R.id.cellcontent)).getText().toString();
    }
}
