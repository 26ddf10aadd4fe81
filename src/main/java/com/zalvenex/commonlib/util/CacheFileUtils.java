/*
 * Builds fresh file paths for photos to upload and checks whether a path names an existing regular
 * file.
 */
package com.zalvenex.commonlib.util;

import com.zalvenex.commonlib.ui.BenbenApplication;

import java.io.File;
import java.util.UUID;

public class CacheFileUtils {
    // 上传图片用的新缓存文件路径（目录已建好）
    public static String getUpLoadPhotosPath() {
        BenbenApplication app = BenbenApplication.getInstance();
        File base = app.getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable, so the internal
        // cache dir is used instead.
        if (base == null) {
            base = app.getCacheDir();
        }
        File dir = new File(base, ConfigManager.CACHE_UPLOAD_PHOTOS);
        dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).isFile();
    }
}
