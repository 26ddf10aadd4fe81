/*
 * Fills the standard cell views, loads and enlarges images, formats values for display, and
 * shrinks picked photos into upload files. Each cell updater looks up one child id in the given
 * cell and does nothing if the cell lacks it, so a cell layout may carry any subset of those ids.
 * Text setters go through checkNull, so null shows as empty text. Both getBitmapFileFromCapture
 * overloads hand a decoded bitmap to getBitmapFileFromCapture1, which writes it to a path from
 * CacheFileUtils and returns that path.
 */
package com.zalvenex.commonlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Truck;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// 界面通用的小工具：单元格(celltitle/cellcontent/cellarrow/cellimage/rankview)、图片、格式转换
public final class Globalhelp {
    /**
     * Longest side, in pixels, that a saved upload photo may have; larger photos are scaled down
     * to it.
     */
    private static final int MAX_PHOTO_SIZE = 640;
    /**
     * Shared by every loadImg call, so loaded images are cached in memory and on disk and reused.
     */
    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void updateCellTitle(View cell, String title) {
        TextView tv = (TextView) cell.findViewById(R.id.celltitle);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public static void updateCellContent(View cell, String content) {
        TextView tv = (TextView) cell.findViewById(R.id.cellcontent);
        if (tv != null) {
            tv.setText(checkNull(content));
        }
    }

    public static void updateCellContentRight(View cell, boolean right) {
        TextView tv = (TextView) cell.findViewById(R.id.cellcontent);
        if (tv != null) {
            tv.setGravity((right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        }
    }

    public static void updateCellArrow(View cell, boolean show) {
        View arrow = cell.findViewById(R.id.cellarrow);
        if (arrow != null) {
            arrow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void updateCellImage(View cell, String url) {
        ImageView iv = (ImageView) cell.findViewById(R.id.cellimage);
        if (iv != null) {
            loadImg(iv, url);
        }
    }

    // 五星评价，rankview 中显示实心/空心星
    public static void updateCellRank(View cell, double rank) {
        ViewGroup rankView = (ViewGroup) cell.findViewById(R.id.rankview);
        if (rankView == null) {
            return;
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // A star is filled when its index is at most the rounded rank: 3.6 rounds to 4, giving
            // four filled and one empty; 0 or less gives all empty, above 5 all filled.
            stars.append(i <= Math.round(rank) ? '★' : '☆');
        }
        TextView tv = new TextView(cell.getContext());
        tv.setText(stars);
        // Old content is cleared first, so repeated calls show one star row, not several.
        rankView.removeAllViews();
        rankView.addView(tv);
    }

    public static String checkNull(String s) {
        return s == null ? "" : s;
    }

    public static int String2Int(String s) {
        // Null, blank or non-numeric input, or a value outside int range, ends in the catch and
        // yields 0; surrounding spaces are trimmed first, so " 42 " gives 42.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double String2Double(String s) {
        // Same handling as String2Int: null or unparsable text gives 0.
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAVFileUrl(AVFile file) {
        return file == null ? "" : checkNull(file.getUrl());
    }

    public static String getAddressName(Address address) {
        if (address == null) {
            return "";
        }
        // Parts are joined without separators, and a missing part adds empty text.
        return checkNull(address.getProvince()) + checkNull(address.getCity())
                + checkNull(address.getDistrict()) + checkNull(address.getName());
    }

    public static void loadImg(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv, IMAGE_OPTIONS);
    }

    // 全屏查看图片，点击关闭
    public static void largeImg(Activity activity, AVFile file) {
        if (file == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView iv = new ImageView(activity);
        // Clicking anywhere on the full-screen image dismisses the dialog.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(iv);
        loadImg(iv, file.getUrl());
        dialog.show();
    }

    public static String getTimeFromDate(Date date, String pattern) {
        // A new SimpleDateFormat is built per call; a null date gives empty text.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String getCarDesc(Truck truck) {
        // Length and dead weight print with one decimal, e.g. length 9.6 and weight 15 give " 9.6米
        // 15.0T " followed by the type, or 普通 when the truck has no type.
        return String.format(" %.1f米 %.1fT %s", truck.getLength(), truck.getDeadWeight(),
                truck.getTruckType() == null ? "普通" : truck.getTruckType());
    }

    public static String getDisplayCarNo(String carNo) {
        return checkNull(carNo);
    }

    public static String getPreferType(int type) {
        // Codes other than 1 or 2 give empty text.
        switch (type) {
            case 1:
                return "普通";
            case 2:
                return "重货";
            default:
                return "";
        }
    }

    // 0 未认证 1 已认证 2 认证中
    public static String getCertifiedStatus(int certified) {
        // Any code other than 1 or 2, including 0, shows as not certified.
        switch (certified) {
            case 1:
                return "已认证";
            case 2:
                return "认证中";
            default:
                return "未认证";
        }
    }

    public static void callActivity(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, and a null phone dials an empty number.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + checkNull(phone))));
    }

    // 相册或相机的图片缩小后存为上传用的缓存文件，返回文件的绝对路径
    public static String getBitmapFileFromCapture(Activity activity, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no image");
        }
        // The stream is closed in finally even when decoding fails.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            return getBitmapFileFromCapture1(activity, BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
    }

    public static String getBitmapFileFromCapture(Activity activity, String path) throws IOException {
        return getBitmapFileFromCapture1(activity, BitmapFactory.decodeFile(path));
    }

    public static String getBitmapFileFromCapture1(Activity activity, Bitmap bmp) throws IOException {
        // Null means the source could not be decoded as an image, which is reported as an
        // IOException.
        if (bmp == null) {
            throw new IOException("no image");
        }
        // The scale fits the longer side to MAX_PHOTO_SIZE: a 1280x960 photo gives 640/1280 = 0.5
        // and becomes 640x480; a 300x400 photo gives 1.6, which is not applied, so smaller photos
        // keep their size.
        float scale = (float) MAX_PHOTO_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
        if (scale < 1) {
            bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
                    Math.round(bmp.getHeight() * scale), true);
        }
        String path = CacheFileUtils.getUpLoadPhotosPath();
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Written at quality 90 in the format ConfigManager.IMAGE_FORAMT gives; the stream is
            // closed even when compressing throws.
            bmp.compress(ConfigManager.IMAGE_FORAMT, 90, out);
        } finally {
            out.close();
        }
        return path;
    }
}
