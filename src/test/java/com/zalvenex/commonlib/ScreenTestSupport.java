package com.zalvenex.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.ui.MyViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

// What the screen tests share: following the program from one screen to the next, reading what a screen shows,
// answering the screens the program opens (input, address, album) and the data the screens are fed.
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    // an activity of this class (a home page), created and shown as the phone would, with what it posted run
    public static <T extends Activity> T show(Class<T> cls) {
        return show(cls, null);
    }

    private static <T extends Activity> T show(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and visible; idle then runs what was posted meanwhile.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        BackendTestSupport.idle();
        return activity;
    }

    // the activity that `from` started last, created and shown as the phone would
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // This pops the intent, so a second call sees the activity started before it, or none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // Shown with the started intent so its extras reach the new activity.
            return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // hands a finished activity's result back to the activity that started it
    public static void returnTo(Activity parent, Intent started, Activity child) {
        // Delivers to the parent's onActivityResult the child's result code and data.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        BackendTestSupport.idle();
    }

    // the user leaves a screen before what it asked the backend has answered: the activity is finished and destroyed
    public static void leave(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // finish first, then pause, stop and destroy in lifecycle order.
        screen.finish();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }

    // clicks a view and runs what it posted
    public static void click(View v) {
        v.performClick();
        BackendTestSupport.idle();
    }

    // every text the visible views of a tree show, one a line
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append('(').append(hint).append(")\n");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    // the first visible view of a tree that shows exactly this text
    public static TextView withText(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first in child order; contentEquals compares characters only, so styled text still
        // matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // pulls a list down (refresh_view, or a row in it), from this view's top left corner, as the user does to refresh
    public static void pull(View from) {
        View refresh = from;
        // `from` must lie inside refresh_view; past the root the parent is no View and the cast
        // throws.
        while (refresh.getId() != R.id.refresh_view) {
            refresh = (View) refresh.getParent();
        }
        int[] at = new int[2], origin = new int[2];
        from.getLocationInWindow(at);
        refresh.getLocationInWindow(origin);
        // The point is relative to the refresh view, 1 px inside the corner.
        float x = at[0] - origin[0] + 1, y = at[1] - origin[1] + 1;
        // 100 dp: at density 2 the pull is 200 px.
        float distance = 100 * refresh.getResources().getDisplayMetrics().density;
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + distance, 0));
        BackendTestSupport.idle();
    }

    // everything an activity shows: its window's root view
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    // the home page's page (a child of its MyViewPager) that holds this view
    public static View page(View v) {
        // v must lie inside a MyViewPager, or the climb fails at the root.
        while (!(v.getParent() instanceof MyViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    // the list row (a RecyclerView's item view) that holds this view
    public static View row(View v) {
        // Rows sit under the RecyclerView's one child, as rows() reads them, so the climb stops at
        // the view whose grandparent is the RecyclerView.
        while (!(v.getParent().getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    // the rows of the list (R.id.list_item) in a tree
    public static ViewGroup rows(View root) {
        return (ViewGroup) ((RecyclerView) root.findViewById(R.id.list_item)).getChildAt(0);
    }

    // the adapter of the list (R.id.list_item) in a tree
    public static RecyclerView.Adapter<?> adapter(View root) {
        // Read by reflection from a field named "adapter".
        return ReflectionHelpers.getField(root.findViewById(R.id.list_item), "adapter");
    }

    // a layout pass that reaches the end of a list: asks the view type of its last row twice, as the real list's
    // passes can before the page that a load-more footer there asks for arrives
    public static void reachEnd(RecyclerView.Adapter<?> list) {
        // The list must not be empty, or the position is -1.
        list.getItemViewType(list.getItemCount() - 1);
        list.getItemViewType(list.getItemCount() - 1);
    }

    // a list showing a page of 20 and the load-more footer reaches its end: the next page, loaded once, leaves `rows`
    // rows (and no footer once the last page has come)
    public static void nextPageLeaves(RecyclerView.Adapter<?> list, int rows) {
        // 21 is a page of 20 plus the footer; a last page of 5 would leave 25.
        assertEquals(21, list.getItemCount());
        reachEnd(list);
        BackendTestSupport.idle();
        assertEquals(rows, list.getItemCount());
    }

    // taps the item of a list that shows this text
    public static void pick(View root, int listId, String item) {
        ListView list = (ListView) root.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so they must be Strings equal to `item`.
            if (item.equals(list.getItemAtPosition(i))) {
                // No row view is passed; position and id are both i.
                list.performItemClick(null, i, i);
                BackendTestSupport.idle();
                return;
            }
        }
        fail("no " + item);
    }

    // the alert dialog shown last
    public static AlertDialog dialog() {
        // Null when no alert dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // taps a cell, types the value (and taps the given options) in ActivityContentInput and confirms
    public static void input(Activity screen, int cellId, String value, int... options) {
        click(screen.findViewById(cellId));
        // Peeked before next pops it, as returnTo needs the same intent.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        ActivityContentInput input = next(screen);
        ((EditText) input.findViewById(R.id.content_edit)).setText(value);
        // Options are tapped in the given order, after the text is typed.
        for (int option : options) {
            click(input.findViewById(option));
        }
        click(input.findViewById(R.id.confirmbtn));
        returnTo(screen, started, input);
    }

    // taps an address cell; in ActivityAddressChoose picks the province, city and district (as many as given) by
    // name, types the street (null: leaves it) and confirms
    public static void chooseAddress(Activity screen, int cellId, String street, String... places) {
        click(screen.findViewById(cellId));
        // Peeked for the same reason as in input.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        ActivityAddressChoose choose = next(screen);
        int[] lists = {R.id.address_province, R.id.address_city, R.id.address_district};
        // At most three places; a fourth indexes past lists and throws.
        for (int i = 0; i < places.length; i++) {
            pick(root(choose), lists[i], places[i]);
        }
        if (street != null) {
            ((EditText) choose.findViewById(R.id.address_detail)).setText(street);
        }
        click(withText(root(choose), "确定"));
        returnTo(screen, started, choose);
    }

    // a goods list page's route filter: taps it and picks the province and city in its picker
    public static void route(View root, int filter, String province, String city) {
        // The picker lies in the same tree; no new activity starts.
        click(root.findViewById(filter));
        pick(root, R.id.address_province, province);
        pick(root, R.id.address_city, city);
    }

    // a small image file (name.png) in the app's cache dir, as the phone's album holds one
    public static File imageFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // 300x400 is under MAX_PHOTO_SIZE 640, so Globalhelp stores it unscaled; a file of the
        // same name is overwritten.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    // an image cell whose dialog offers the album (ACTION_GET_CONTENT): taps it, chooses the album and answers with
    // a fresh image file's Uri, which the screen opens and reads itself
    public static void pickPhotoViaDialog(Activity screen, int cellId) throws IOException {
        click(screen.findViewById(cellId));
        // The positive button is the album.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file is named by cellId, so each cell gets its own image.
        answerPick(screen, pick, Uri.fromFile(imageFile(String.valueOf(cellId))));
    }

    // an image cell (or area) whose PopupWindow offers the album (ACTION_PICK): taps it and chooses the album;
    // returns the intent that started the album
    public static Intent openAlbumViaPopup(Activity screen, int cellId) {
        click(screen.findViewById(cellId));
        // The latest popup window the application has shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(withText(pop.getContentView(), "从系统相册选择"));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    // answers the album with `picked`, a Uri the media store resolves to the image file (its DATA column): for the
    // screens that read the picked image's path from a MediaStore query of the Uri
    public static void answerFromMediaStore(Activity screen, Intent pick, Uri picked, File file) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION));
        // Orientation 0, so the picked image needs no rotation.
        cursor.setResults(new Object[][] {{file.getPath(), 0}});
        // The cursor answers only queries for this Uri.
        shadowOf(screen.getContentResolver()).setCursor(picked, cursor);
        answerPick(screen, pick, picked);
    }

    // answers a picker the screen started with the picked Uri, and runs what the screen posted
    private static void answerPick(Activity screen, Intent pick, Uri picked) {
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        BackendTestSupport.idle();
    }

    // whether a stored file (an AVFile's map in the store) points at a file on disk
    public static boolean isStoredFile(Object file) {
        // The map must hold a String "url"; for a file: Uri getPath gives the disk path.
        return new File(Uri.parse((String) ((Map<?, ?>) file).get("url")).getPath()).isFile();
    }

    // an address of a province and a city only (district and street unset)
    public static Address address(String province, String city) {
        Address address = new Address();
        address.setProvince(province);
        address.setCity(city);
        return address;
    }

    // an address with its district and street too
    public static Address address(String province, String city, String district, String street) {
        Address address = address(province, city);
        address.setDistrict(district);
        address.setName(street);
        return address;
    }
}
