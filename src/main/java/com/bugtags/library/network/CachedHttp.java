/*
 * Owns one process-wide pair of Volley queues, one for API requests and one for images, plus an
 * image loader built on the image queue. start must run first: it stores the config and builds
 * both queues, and until then getRequestQueue and getImageLoader throw IllegalStateException.
 * enqueue copies the config's default headers into any request that implements HeaderSink, then
 * adds it to the request queue. loadImage and loadCircleImage pass a URL to the image loader with
 * a listener bound to the view.
 */
package com.bugtags.library.network;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.widget.ImageView;

import com.bugtags.library.biz.Settings;
import com.bugtags.library.ui.rounded.CircleImageView;
import com.bugtags.library.utils.LogUtil;
import com.bugtags.library.utils.PathUtil;
import com.bugtags.library.vender.volley.Request;
import com.bugtags.library.vender.volley.RequestQueue;
import com.bugtags.library.vender.volley.VolleyLog;
import com.bugtags.library.vender.volley.toolbox.BasicNetwork;
import com.bugtags.library.vender.volley.toolbox.DiskBasedCache;
import com.bugtags.library.vender.volley.toolbox.HttpClientStack;
import com.bugtags.library.vender.volley.toolbox.HttpStack;
import com.bugtags.library.vender.volley.toolbox.HurlStack;
import com.bugtags.library.vender.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class CachedHttp{

	private Application application;
	private RequestQueue requestQueue;
	private RequestQueue imageQueue;
	private ImageLoader imageLoader;
	private ClientConfig config;

	/**
	 * The nested holder is loaded only on the first getInstance call, so the single instance is
	 * created lazily without locking.
	 */
	private static class Holder {
		private final static CachedHttp instance = new CachedHttp();
	};

	public static CachedHttp getInstance() {
		return Holder.instance;
	}

	/**
	 * Builds and starts a queue backed by a disk cache in cachePath, with memoryLimit as the byte
	 * cap given to DiskBasedCache.
	 */
	private RequestQueue createQueue(Context context, String cachePath, int memoryLimit){
		File cacheDir = new File(cachePath);

		// "volley/0" stays the agent when the package lookup fails; on API 9 and above the agent
		// is not passed to the stack, since HurlStack is chosen.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		HttpStack stack;
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}

		BasicNetwork network = new BasicNetwork(stack);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, memoryLimit), network);
		// start launches the queue's dispatchers; without it, added requests would never run.
		queue.start();
		
		return queue;
	}
	
	public static void start(Application application, ClientConfig config) {
		CachedHttp.getInstance().initialize(application, config);
	}

	public static void loadImage(final ImageView imgView, final String str){
		LogUtil.log("CachedHttp", "str: " + str);

		CachedHttp.getInstance().getImageLoader().get(str, new ImageViewListener(imgView));
	}

    /***
     * 为request添加自定义headers
     * @param headerSink
     */
    private void applyHeaders(RequestConfig.HeaderSink headerSink){

        // Each configured header is copied in, and a null value makes the shown HeaderSink
        // implementations drop that key. Keys and values must be Strings or the casts throw
        // ClassCastException.
        if (config != null && config.getHeaders() != null) {

            HashMap headers = this.config.getHeaders();
            Iterator iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                headerSink.setHeader(key, (String)headers.get(key));
            }
        }
    }

	public static void loadCircleImage(final CircleImageView imgView, final String str){
		LogUtil.log("CachedHttp", "str: " + str);

		CachedHttp.getInstance().getImageLoader().get(str, new CircleImageViewListener(imgView));
	}

	public static void enqueue(Request request) {

        // Headers are copied at enqueue time, so a later setConfig only affects requests enqueued
        // after it.
        if (request instanceof RequestConfig.HeaderSink) {
            CachedHttp.getInstance().applyHeaders((RequestConfig.HeaderSink)request);
        }

		CachedHttp.getInstance().getRequestQueue().add(request);
	}

	private void initialize(Application application, ClientConfig config) {
		this.application = application;

		// A null config becomes a default one with no headers; building it also sets the static
		// ClientConfig.userAgent to the empty string.
		if (config == null) {
            config = new ClientConfig.Builder().build();
		}

        VolleyLog.DEBUG = Settings.isDebug();
        this.config = config;
		// 5 * 1024 * 1024 is 5,242,880 bytes for responses; the image cache below gets 40 MiB, or
		// 41,943,040 bytes.
		requestQueue = createQueue(application, PathUtil.getRequestCachePath(), 5 * 1024 * 1024);
		imageQueue = createQueue(application, PathUtil.getImageCachePath(), 40 * 1024 * 1024);
		imageLoader = new ImageLoader(imageQueue, new LruBitmapCache(this));
	}

    public void setConfig(ClientConfig config){
        this.config = config;
    }



	public RequestQueue getRequestQueue() throws IllegalStateException {
		if (requestQueue == null) {
			throw new IllegalStateException("CachedHttp.start should be call before any other operation");
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			throw new IllegalStateException("CachedHttp.start should be call before any other operation");
		}
		return imageLoader;
	}

}
