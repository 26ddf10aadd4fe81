package com.zalvenex.commonlib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenex.commonlib.network.BackendTestSupport;

import org.robolectric.Robolectric;

// What the screen tests share: following the program from one screen to the next, and reading what a screen shows.
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    // the activity that `from` started last, created and shown as the phone would
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            BackendTestSupport.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // hands a finished activity's result back to the activity that started it
    public static void returnTo(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        BackendTestSupport.idle();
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
}
