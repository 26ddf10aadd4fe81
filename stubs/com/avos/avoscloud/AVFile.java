// Stand-in for com.avos.avoscloud.AVFile (LeanCloud SDK): a file of the service. Saving keeps a copy of the
// bytes in the app's cache dir ("avfiles") and gives it a file:// URL, which the image loader can open;
// deleting removes the copy. Needs AVOSCloud.initialize (for the cache dir).
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AVFile {

    private final String name;
    private File source;
    private String objectId;
    private String url;

    AVFile(String name, String objectId, String url) {
        this.name = name;
        this.objectId = objectId;
        this.url = url;
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        AVFile avFile = new AVFile(name, null, null);
        avFile.source = file;
        return avFile;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Here the copy is made on the calling thread, before this method returns, and only the
     * callback is posted to the main thread. The SDK does the upload in the background.
     */
    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            store();
        } catch (AVException e) {
            error = e;
        }
        AVOSCloud.deliver(callback, error);
    }

    public void deleteInBackground(DeleteCallback callback) {
        if (url != null) {
            new File(Uri.parse(url).getPath()).delete();
        }
        objectId = null;
        url = null;
        AVOSCloud.deliver(callback, null);
    }

    private void store() throws AVException {
        if (url != null) {
            return;
        }
        String id = CloudStore.newId();
        File dir = new File(AVOSCloud.applicationContext.getCacheDir(), "avfiles");
        File copy = new File(dir, id + "-" + name);
        try {
            dir.mkdirs();
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new AVException(1, "Could not save file " + name + ": " + e.getMessage());
        }
        objectId = id;
        url = Uri.fromFile(copy).toString();
    }

    Map<String, Object> encode(boolean saving) throws AVException {
        if (saving) {
            store();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("__type", "File");
        map.put("objectId", objectId);
        map.put("name", name);
        map.put("url", url);
        return map;
    }
}
