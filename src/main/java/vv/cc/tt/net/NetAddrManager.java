/*
 * Chooses the server host that every request URL starts with, and initServerPath must run before
 * getServerPath. It takes the first line of a server address file under the app's files directory
 * when that file can be read. Otherwise it uses the built-in host for the given host type. It
 * stores the result for all later calls.
 */
package vv.cc.tt.net;

import com.zalvenex.commonlib.ui.BenbenApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import vv.cc.tt.trace.Trace;

public class NetAddrManager {

    final static String STR_ADDR_PATH_ROOT_INNER = "";
    final static String STR_ADDR_PATH_ROOT_EXTERN = "";
    final static String STR_ADDR_PATH_ROOT_RC = "";

    final static String STR_INNER_IPADDR = "192.168.1.75:7934";
    final static String STR_EXTERN_IPADDR =  "api-v2.service.example";
    final static String STR_RC_ADDR = "api.service.example";

    static NetAddrManager _instance = null;
    /**
     * Host and optional port without a scheme; null until initServerPath runs.
     */
    private String mstrServerPath;

    protected NetAddrManager() {
    }

    public static NetAddrManager Instance() {
        if (_instance == null) {
            _instance = new NetAddrManager();
        }
        return _instance;
    }

    public String getServerPath() {
        // Only plain http is produced, matching the single http scheme NetManager registers.
        return "http://" + mstrServerPath;
    }

    private String initServerAddr(NETConst.HOSTTYPE eHostType) {
        String res = STR_RC_ADDR;
        if (eHostType.equals(NETConst.HOSTTYPE.INNER_IP)) {
            res = STR_INNER_IPADDR;
        } else if (eHostType.equals(NETConst.HOSTTYPE.EXTERN_IP)) {
            res = STR_EXTERN_IPADDR;
        }
        return res;
    }

    public void initServerPath(NETConst.HOSTTYPE eHostType) {
        // a server address file in the app's own files dir overrides the built-in host
        String path = BenbenApplication.getInstance().getFilesDir().getAbsolutePath() + "/appconf/server.kas";
        File file = new File(path);
        String strUrl = null;
        if (file != null && file.exists()) {
            strUrl = readFile(path);
        }
        if (strUrl != null) {
            String[] strSegment = strUrl.split("\\r?\\n");
            if (strSegment != null && strSegment.length >= 1) {
                mstrServerPath = strSegment[0];
            } else {
                mstrServerPath = initServerAddr(eHostType);
            }
        } else {
            mstrServerPath = initServerAddr(eHostType);
        }
        Trace.d(mstrServerPath);
    }

    /**
     * Reads the whole file into a string using the platform default charset; returns null when the
     * path is null, the file is absent, or opening it fails.
     */
    private static String readFile(String path) {
        byte[] buffer = null;
        if (path != null) {
            File file = new File(path);
            if (null != file && file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    if (in != null) {
                        // For a local file the available byte count serves as its size.
                        int length = in.available();
                        buffer = new byte[length];
                        in.read(buffer);
                        in.close();
                    }
                } catch (Exception ex) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Trace.d(ex.toString());
                }
            }
        }

        String strRes = null;
        if (buffer != null) {
            strRes = new String(buffer);
        }

        Trace.v("readFile content:" + strRes);
        return strRes;
    }
}
