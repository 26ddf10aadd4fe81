/*
 * Carries a decoded bitmap, its output width and height, and a status code.
 */
package com.zalvenex.commonlib.util;

import android.graphics.Bitmap;

class BitmapBuild {
	public Bitmap bitmap;
	public int width;
	public int height;
	public int status;//0：解析成功，-1：图片无法解析，-2：异常
}
