/*
 * Turns a photo file into a size-limited upload copy. getPhotoFile reads the EXIF angle, and
 * decodeFile subsamples the image via calculateInSampleSize, rotates it and either scales it to
 * 640 wide or centre-crops it and stretches it to 640x640. compressImage then re-encodes the
 * result and decodes it back, and saveBitMap2File writes it at a size-based quality and recycles
 * it. Failures travel as BitmapBuild status codes and end up as the strings "-1" or "-2" from
 * getPhotoFile.
 */
package com.zalvenex.commonlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Target for the subsampling step and the side length of the centre crop.
     */
    private static final int MAX_LIMIT_WIDTH = 480;
    private static final int MAX_LIMIT_HEIHHT = 480;
    private static final int MAX_OUT_WIDTH = 640;
    private static final int MAX_OUT_HEIHHT = 640;
    /**
     * KB ceiling for compressImage's quality loop and numerator of its first quality estimate.
     */
    private static final int SCALE = 1000;

    /**
     * Returns the saved path, or "-1" or "-2" on failure, so callers must check for these strings
     * before treating the result as a path. The source file is deleted only when isAdd is true and
     * the save succeeded.
     */
    public static String getPhotoFile(String path, boolean isAdd) {
    	String name = path;
    	int angle = readPictureDegree(path);
    	// keepSize is false, so an aspect ratio outside 0.5..2 is rejected with status -2.
    	BitmapBuild bitbuild = decodeFile(path, MAX_LIMIT_WIDTH, MAX_LIMIT_HEIHHT, angle, false);
    	if(bitbuild.status < 0){
    		name = String.valueOf(bitbuild.status);
    	}else{
    		name = CacheFileUtils.getUpLoadPhotosPath();
    		boolean flag = saveBitMap2File(name, bitbuild);
    		if(!flag){
    			name = "-2";
    		}else if(isAdd){
    			File fileOld = new File(path);
	    		fileOld.delete();
    		}
    	}
    	return name;
    }

    private static boolean saveBitmap(String path, Bitmap bitmap) {
        boolean retValue = false;
        FileOutputStream outStream = null;
		if (bitmap != null) {
			try {
				outStream = new FileOutputStream(path);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(ConfigManager.IMAGE_FORAMT, 100, baos);
				byte[] byteArray = baos.toByteArray();
				int lenKB = byteArray.length / 1024;
				if (lenKB <= 60) {
					bitmap.compress(ConfigManager.IMAGE_FORAMT, 100, outStream);
				} else if (lenKB > 60 && lenKB <= 100) {
					bitmap.compress(ConfigManager.IMAGE_FORAMT, 98, outStream);
				} else if (lenKB > 100 && lenKB < 180) {
					bitmap.compress(ConfigManager.IMAGE_FORAMT, 90, outStream);
				} else if (lenKB >= 180) {
					bitmap.compress(ConfigManager.IMAGE_FORAMT, 80, outStream);
				}
				retValue = true;
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			} finally {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
		return retValue;
    }

    /**
     * Encodes once into memory at quality 100 only to measure the size, then writes the file at a
     * lower quality for bigger images; for example, a 150 KB probe is written at 90. Integer
     * division floors the size, so 60.9 KB counts as 60 and keeps quality 100.
     */
    private static boolean saveBitMap2File(String path, BitmapBuild bitbuild) {
        boolean retValue = false;
        FileOutputStream outStream = null;
		if (bitbuild.bitmap != null) {
			try {
				outStream = new FileOutputStream(path);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitbuild.bitmap.compress(ConfigManager.IMAGE_FORAMT, 100, baos);
				byte[] byteArray = baos.toByteArray();
				int lenKB = byteArray.length / 1024;
				if (lenKB <= 60) {
					bitbuild.bitmap.compress(ConfigManager.IMAGE_FORAMT, 100, outStream);
				} else if (lenKB > 60 && lenKB <= 100) {
					bitbuild.bitmap.compress(ConfigManager.IMAGE_FORAMT, 98, outStream);
				} else if (lenKB > 100 && lenKB < 180) {
					bitbuild.bitmap.compress(ConfigManager.IMAGE_FORAMT, 90, outStream);
				} else if (lenKB >= 180) {
					bitbuild.bitmap.compress(ConfigManager.IMAGE_FORAMT, 80, outStream);
				}
				retValue = true;
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			} finally {
				// The bitmap is recycled even when writing failed, so bitbuild.bitmap is unusable
				// after this call.
				if (bitbuild.bitmap != null && !bitbuild.bitmap.isRecycled()) {
					bitbuild.bitmap.recycle();
				}
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
		return retValue;
    }

    /**
     * status stays 0 on success. It is -1 when nothing decoded and -2 on an exception, on out of
     * memory, or, without keepSize, on a bad aspect ratio; for example, 1000x3000 gives 3.
     */
    public static BitmapBuild decodeFile(String path, int WidthLim, int HeightLim, int rotateDegree, boolean keepSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
        Bitmap srcBitmap = null;
        BitmapBuild bitbuild = new BitmapBuild();
        try {
            BitmapFactory.decodeFile(path, options);
            if(!keepSize){
            	float ratio = (float)(options.outHeight) / (float)(options.outWidth);
                if (ratio < 0.5f || ratio > 2) {
                	bitbuild.status = -2;
                	return bitbuild;
                }
            }
            // Example: bounds 3000x2000 against 480x480 give round(6.25)=6 and round(4.17)=4, so
            // the sample size is 4, about 750x500.
            options.inSampleSize = calculateInSampleSize(options, WidthLim, HeightLim);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            srcBitmap = BitmapFactory.decodeFile(path, options);
            int width = 0, height = 0, lastWidth = MAX_OUT_WIDTH, lastHeight = 0;
            Bitmap bmResult = null;
            Matrix matrixTemp = null;
            if (srcBitmap != null) {
                matrixTemp = new Matrix();
                width = srcBitmap.getWidth();
                height = srcBitmap.getHeight();
                if(rotateDegree != 0){
                	matrixTemp.setRotate(rotateDegree);
                }
                if(width <= 0){
                	bitbuild.status = -1;
                	return bitbuild;
                }
                float ratio = 0;
                if(!keepSize){
                	// Rotation happens here, but width and height keep the unrotated size, which
                	// is why the 90 and 270 cases swap them.
                	srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrixTemp, true);
	                switch(rotateDegree){
		                case 0:
		                case 180:
		                	// Example: 750x500 at 0 degrees gives ratio 1.171875 and lastHeight
		                	// 426, so the output is 640x426.
		                	ratio = (float) width / MAX_OUT_WIDTH;
		                	lastWidth = MAX_OUT_WIDTH;
	                        lastHeight = (int) (height / ratio);
		                	break;
		                case 90:
		                case 270:
		                	// Example: 750x500 rotated 90 is now 500x750; ratio 0.78125 gives
		                	// lastHeight 960, so the output is 640x960.
		                	ratio = (float) height / MAX_OUT_WIDTH;
		                	lastWidth = MAX_OUT_HEIHHT;
	                        lastHeight = (int) (width / ratio);
		                	break;
	                }
	                bmResult = resizeImage(srcBitmap, lastWidth, lastHeight);
	                bitbuild.width = lastWidth;
	                bitbuild.height = lastHeight;
                }
                else{
                	// crop the centre area, at most MAX_LIMIT_WIDTH x MAX_LIMIT_HEIHHT
                	int offX = (width - MAX_LIMIT_WIDTH) / 2;
                	// An image under 480 wide gets a square crop of its width: 300x500 crops
                	// 300x300 at (0,0), while 800x600 crops 480x480 at (160,60).
                	lastHeight = width < MAX_LIMIT_WIDTH ? Math.min(width, height) : height;
                	int offY = (lastHeight - MAX_LIMIT_HEIHHT) / 2;
                	srcBitmap = Bitmap.createBitmap(srcBitmap, offX > 0 ? offX : 0, offY > 0 ? offY : 0, width < MAX_LIMIT_WIDTH ? width : MAX_LIMIT_WIDTH,
                			lastHeight < MAX_LIMIT_HEIHHT ? lastHeight : MAX_LIMIT_HEIHHT, matrixTemp, true);
                	bmResult = resizeImage(srcBitmap, MAX_OUT_WIDTH, MAX_OUT_HEIHHT);
                	bitbuild.width = MAX_OUT_WIDTH;
	                bitbuild.height = MAX_OUT_HEIHHT;
                }
            }
            if(bmResult == null){
            	bitbuild.status = -1;
            }else{
            	// compressImage returns a bitmap freshly decoded from bytes, so recycling
            	// srcBitmap in finally leaves the result intact.
            	bitbuild.bitmap = compressImage(bmResult);
            }
            if(bitbuild.bitmap == null){
            	bitbuild.status = -1;
            }
        } catch (Exception e) {
			e.printStackTrace();
			bitbuild.status = -2;
		} catch (OutOfMemoryError e) {
			bitbuild.status = -2;
		} finally {
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
		}
        return bitbuild;
    }

    /**
     * An empty path, an unreadable file, a missing tag or a mirrored orientation all give 0, so
     * the result is 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
    	if (TextUtils.isEmpty(path))
            return 0;
    	int ret = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	            	ret = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	ret = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	ret = 270;
	                break;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Scales each axis separately to exactly w by h, so a 480x300 crop sent to 640x640 uses
     * factors 1.333 and 2.133 and is distorted.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h){
		if(bitmap == null){
			return null;
		}else{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidth = ((float) w / width);
			float scaleHeight = ((float) h / height);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
	}

	/**
	 * The returned bitmap has the same pixel size but carries the JPEG loss. Only out-of-memory is
	 * caught here; other exceptions reach decodeFile's handler.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				image.compress(ConfigManager.IMAGE_FORAMT, 100, baos);
				byte[] zoomBytes = baos.toByteArray();
				int lenKB = zoomBytes.length / 1024;
				// Example: 200 KB gives 500, mapped to 90; 2500 KB gives 40, mapped to 70; 1250 KB
				// gives 80, kept as is. Under 1 KB, lenKB is 0, the division yields Infinity and
				// the cast gives Integer.MAX_VALUE, hence 90.
				double zoomScale = (SCALE / (double)lenKB) * 100;
				int zoomSacle = (int) zoomScale;
				if (zoomSacle < 10) {
					zoomSacle = 40;
				} else if (zoomSacle >= 10 && zoomSacle < 30) {
					zoomSacle = 50;
				} else if (zoomSacle >= 30 && zoomSacle <= 50) {
					zoomSacle = 70;
				} else if (zoomSacle >= 100) {
					zoomSacle = 90;
				}
				if (zoomSacle <= 100) {
					baos.reset();
					image.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, baos);
				}
				zoomBytes = baos.toByteArray();	
				int quality = 90;
				// Starts at quality 85 whatever the estimate above was, and stops after trying 5
				// even if the data still exceeds SCALE KB.
				while (zoomBytes.length / 1024 > SCALE) {
					quality -= 5;
					if (quality > 0 && quality < 100) {
						baos.reset();
						image.compress(ConfigManager.IMAGE_FORAMT, quality, baos);
						zoomBytes = baos.toByteArray();
					} else {
						break;
					}
				}
				ByteArrayInputStream isBm = new ByteArrayInputStream(zoomBytes);
				return BitmapFactory.decodeStream(isBm);
			} catch (OutOfMemoryError e) {
				return null;
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Takes the smaller rounded ratio, so the side nearer its limit ends up around that limit. An
	 * image within both limits keeps 1, as does 600x400 against 480, since both ratios round to 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
