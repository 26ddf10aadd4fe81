package com.zalvenex.commonlib.util;

import android.content.Context;
import android.util.DisplayMetrics;

// the screen size in pixels, read once at application start
public class ScreenUtils {

    private static ScreenUtils instance;
    private final int width;
    private final int height;

    private ScreenUtils(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static ScreenUtils getInstence(Context context) {
        if (instance == null) {
            instance = new ScreenUtils(context);
        }
        return instance;
    }

    public static int getScreenWidth() {
        // getInstence must have run first, or instance is null and this throws.
        return instance.width;
    }

    public static int getScreenHeight() {
        return instance.height;
    }

    // height of a width x height picture shown at the full screen width
    public static int getMeSureHeight(int width, int height) {
        // Integer division truncates: screen 1080 and a 400x300 picture give 300*1080/400 = 810;
        // width 0 throws ArithmeticException.
        return height * getScreenWidth() / width;
    }
}
