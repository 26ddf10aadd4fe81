/*
 * Shows short text messages and one loading dialog against the context last passed to
 * CreateInstance; before that call neither does anything.
 */
package vv.cc.tt.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

// 文字提示与加载框；任何时候显示、隐藏都是安全的
public class ToastInstance {
    private static Context mContext;
    private static ProgressDialog mLoading;

    public static void CreateInstance(Context context) {
        mContext = context;
    }

    public static void ShowText(String text) {
        if (mContext != null) {
            // The application context keeps the toast independent of the activity's lifetime.
            Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void ShowLoading1() {
        // A dialog already showing for the current activity is kept, so repeated calls don't stack
        // dialogs.
        if (mLoading != null && mLoading.isShowing() && mLoading.getOwnerActivity() == mContext) {
            return;
        }
        Hide();
        // Only a live activity can host the dialog; any other context leaves nothing showing.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            mLoading = new ProgressDialog(mContext);
            mLoading.setOwnerActivity((Activity) mContext);
            mLoading.setMessage("加载中...");
            mLoading.show();
        } catch (Exception e) {
            // If showing fails, the reference is dropped so Hide has nothing stale to dismiss.
            mLoading = null;
        }
    }

    public static void Hide() {
        if (mLoading != null) {
            try {
                mLoading.dismiss();
            } catch (Exception e) {
            }
            mLoading = null;
        }
    }
}
