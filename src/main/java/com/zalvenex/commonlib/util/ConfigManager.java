/*
 * Holds app-wide constants: the image encoding format, folder names and a test flag.
 */
package com.zalvenex.commonlib.util;

import android.graphics.Bitmap;

public class ConfigManager {
    public static final boolean isTest = true;
    /**
     * Every compress call in BitmapUtil uses this format, so its quality numbers are JPEG
     * qualities.
     */
    public static final Bitmap.CompressFormat IMAGE_FORAMT = Bitmap.CompressFormat.JPEG;

    // *******************************************application floder******************************************************
    public static final String APP_LOG_FILE = "logs";
    public static final String APP_FOLDER_DRIVER = "benben_driver";
    public static final String APP_FOLDER_WULIU = "benben_wuliu";
    public static final String APP_FOLDER_COMPANY = "benben_company";
    public static final String CACHE_UPLOAD_PHOTOS = ".uplaod_photos";
}
