/*
 * Saves an AVObject to the cloud after first uploading every File value in its parameter map and
 * swapping each one for the uploaded file's URL. request resets the shared state, collects the
 * files and starts a chain: each upload's callback calls UploadOk, which stores the URL and calls
 * doAfterUpload for the next file, until none remain and the object is filled in and saved. If the
 * save fails, the uploaded files are deleted one at a time through a similar callback chain. All
 * state lives on the one shared instance, so a request must finish before the next begins.
 */
package com.zalvenex.commonlib.ui.manager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyAVObjectManager {

	private AVObject avObject;
	private BenRequestHandler handler;
	private Map<String, Object> params;

	private LinkedList<File> files = new LinkedList<File>();
	private LinkedList<File> tempFiles = new LinkedList<File>();

	private Map<String, File> paramsFile = new HashMap<String, File>();

	private static MyAVObjectManager mInstance;

	public static MyAVObjectManager getIntance() {
		if (mInstance == null) {
			synchronized (MyAVObjectManager.class) {
				if (null == mInstance) {
					mInstance = new MyAVObjectManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 请求参数
	 * 
	 * @param params
	 * @param isFile 是否上传文件
	 * @param avObject
	 * @param handler
	 * @throws IOException
	 */
	public void request(Map<String, Object> params, boolean isFile,
			AVObject avObject, final BenRequestHandler handler)
			throws IOException {
		this.avObject = avObject;
		this.params = params;
		this.handler = handler;
		// Clears whatever an earlier request left, since the instance is shared.
		files.clear();
		tempFiles.clear();
		paramsFile.clear();
		if (isFile) {
			for (Map.Entry<String, Object> map : params.entrySet()) {
				Object file = map.getValue();
				if (file instanceof File) {
					files.add((File) file);
					paramsFile.put(map.getKey(), (File) file);
				}
			}
		}
		doAfterUpload();
	}

	private void doAfterUpload() throws IOException {
		if (!files.isEmpty()) {
			File file = files.removeFirst();
			tempFiles.add(file);
			doUploadFile(file);
		} else {
			// By now each File value has been replaced by a URL string; all values must be Integer
			// or String, as anything else fails the cast to String.
			for (Map.Entry<String, Object> map : params.entrySet()) {
				String key = map.getKey();
				if (map.getValue() instanceof Integer) {
					int value = (Integer) map.getValue();
					avObject.put(key, new Integer(value));
				} else {
					String value = (String) map.getValue();
					avObject.put(key, value);
				}
			}
			// A Broadcast gets the current user as its publisher, referenced by object id only.
			if (avObject instanceof Broadcast) {
				BBUser bbUser = new BBUser();
				bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
				((Broadcast) avObject).setPublisher(bbUser);
			}
			avObject.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (e == null) {
						handler.onRequestEnd4Object(null, e);
					} else {
						// Only a failed save rolls back the uploads; the handler gets the error in
						// both branches.
						try {
							deleteFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						handler.onRequestEnd4Object(null, e);
					}
				}
			});
		}
	}

	private void deleteFile() throws IOException {
		if (!tempFiles.isEmpty()) {
			File file = tempFiles.removeFirst();
			doDeleteFile(file);
		}
	}

	private void doDeleteFile(final File file) throws IOException {
		// 以文件名，MD5码命名文件
		final AVFile avatarAvFile = AVFile.withFile(
				MD5Utils.md5(file.getName()), file);
		avatarAvFile.deleteInBackground(new DeleteCallback() {
			@Override
			public void done(AVException e) {
				// A failed delete ends the chain, so later files are not deleted.
				if (e == null) {
					try {
						deleteFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	private void doUploadFile(final File file) throws IOException {
		// 以文件名，MD5码命名文件
		final AVFile avatarAvFile = AVFile.withFile(
				MD5Utils.md5(file.getName()), file);
		avatarAvFile.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {// 文件上传成功后把url赋给parms中相应位置的项
					try {
						UploadOk(file, avatarAvFile);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						handler.onRequestEnd4Object(null, e1);
					} catch (IOException e1) {
						e1.printStackTrace();
						handler.onRequestEnd4Object(null, e1);
					}
				} else {
					// A failed upload reports the error and ends the chain; the remaining files
					// are not uploaded and the object is not saved.
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	protected void UploadOk(File file, AVFile avatarAvFile) throws IOException {
		String paramKey = null;
		// Matching is by file name, so every parameter whose file has that name gets this URL.
		for (Map.Entry<String, File> entry : paramsFile.entrySet()) {
			File paramFile = entry.getValue();
			if (null != paramFile) {
				if (paramFile.getName().equals(file.getName())) {
					paramKey = entry.getKey();
					if (params != null)
						params.put(paramKey, avatarAvFile.getUrl());
				}
			}
		}

		if (null != paramsFile && paramsFile.size() >= 0) {
			// When no entry matched, paramKey is null and HashMap.remove(null) changes nothing.
			paramsFile.remove(paramKey);
		}

		doAfterUpload();
	}

}
