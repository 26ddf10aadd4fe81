/*
 * Base for one HTTP call: a subclass holds an action path and name/value parameters, and marks
 * itself with a NETConst interface that decides the method. NetManager calls proccess with the
 * shared client, and proccess builds the request against NetAddrManager's server path and runs it.
 * It reports back through at most one of two hooks: handleResponse with the body on status 200, or
 * roundTripReport with an internal error code otherwise. POST parameters travel as an
 * RSA-encrypted JSON object wrapped with the client id; other methods append formatted parameters
 * to the URL.
 */
package vv.cc.tt.net;

import com.selvarel.security.RsaHelper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import vv.cc.tt.misc.Config;
import vv.cc.tt.misc.Utils;
import vv.cc.tt.trace.Trace;

public abstract class NetOperator {

    /**
     * Appended to the server path as is, with no separator added.
     */
    public String mActionString;
    /**
     * Stays 0 unless handleError stores one of the NETConst.HTTP_ERROR codes.
     */
    public int iErrCode = 0;
    /**
     * Kept in insertion order; duplicates are allowed and getValue returns the first match.
     */
    public List<BasicNameValuePair> mList;
    public Object tag = null;
    long lstart;
    /**
     * -1 until a response body is read or an error is handled, then milliseconds since lstart.
     */
    long rountTrip = -1;
    private static final long max_timecost = 60 * 1000;

    protected NetOperator() {
        mList = new ArrayList<>();
    }

    public NetOperator(String actString) {
        mActionString = actString;
        mList = new ArrayList<>();
    }

    public int pushValue(String key, String v) {
        mList.add(new BasicNameValuePair(key, v));
        return 0;
    }

    public long getRountTrip() {
        return rountTrip;
    }

    public String getValue(String key) {
        if (mList != null) {
            for (BasicNameValuePair v : mList) {
                if (v.getName() != null && v.getName().equals(key)) {
                    return v.getValue();
                }
            }
        }
        return null;
    }

    public void setTag(Object o) {
        tag = o;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Same clamp as NetManager's: elapsed time outside 0 to 60000 ms becomes 500.
     */
    private long gettimeCost(long start) {
        long res = System.currentTimeMillis() - start;
        if (res < 0 || res > max_timecost) {
            res = 500;
        }
        return res;
    }

    protected void proccess(HttpClient httpclient) {


        HttpRequestBase request = null;
        // Interfaces are tested in this order and the first match wins, so an operator
        // implementing both INet_Get and INet_Post sends GET.
        if (this instanceof NETConst.INet_Get) {
            // The formatted string goes directly after the action path, so its own leading
            // characters decide the URL shape; null or empty means no parameters.
            String paras = Utils.formatNetParas(mList);
            String url = NetAddrManager.Instance().getServerPath() + mActionString;
            if (null == paras || paras.length() <= 0) {
                paras = "";
            }
            Trace.d("base url = " + url + paras);
            request = new HttpGet(url + paras);
        } else if (this instanceof NETConst.INet_Post) {
            request = new HttpPost();
            request.setURI(URI.create(NetAddrManager.Instance().getServerPath() + mActionString));
            
            JSONObject obj = new JSONObject();
            try {
                String paramString = null;
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                try {
                    for (BasicNameValuePair v : mList) {
                        // Null and empty values are left out of the JSON; if building fails,
                        // paramString stays null.
                        if (v.getValue() != null && v.getValue().length() > 0) {
                            obj.put(v.getName(), v.getValue());
                        }
                    }
                    paramString = obj.toString();
                } catch (Exception e) {
                }
                String encryptedJason = null;
                try {
                    // The public-key push action is encrypted with the fixed key below; every
                    // other action uses the key read from Config.
                    if (mActionString.contains("SecurityHelperService.svc/PushPublicKey")) {
                        encryptedJason = RsaHelper.encryptByPublicKeyBase64String("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClI223YuQXRbGdXy+t4Egjm/im3FdoidXrBZ41ps07GwuhmDXU19HXPKRsdOXJwxes1JAj9jWocUOBs6mA2IMnrPzSMY7Gu7gOoxztHDhKiQTZzodoH99FwFvmqiU44iTz3IqPIk593h0Fn7NzS0fTS/S2aN++wTtn3PZM1VJ3lwIDAQAB", paramString, "utf-8");
                    } else {
                        encryptedJason = RsaHelper.encryptByPublicKeyBase64String(Config.getInstance().readUpdatedPublicKey(), paramString, "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The body has the form {"ClientID":"...","Data":"<ciphertext>"} and is encoded as
                // UTF-8.
                String post = "{\"ClientID\":\"" + Config.getInstance().readClientID()
                        + "\"" + ",\"Data\":\"" + encryptedJason + "\"}";
                StringEntity se = new StringEntity(post, "UTF-8");
                ((HttpPost) request).setEntity(se);
            } catch (IOException e) {
                request = null;
            }
        } else if (this instanceof NETConst.INet_Put) {
            String paras = Utils.formatNetParas(mList);
            String url = NetAddrManager.Instance().getServerPath() + mActionString;
            if (null == paras || paras.length() <= 0) {
                paras = "";
            }
            Trace.d("base url = " + url + paras);
            request = new HttpPut(url + paras);
        } else if (this instanceof NETConst.INet_Put_Body) {
        } else if (this instanceof NETConst.INet_Delete) {
            String paras = Utils.formatNetParas(mList);
            String url = NetAddrManager.Instance().getServerPath() + mActionString;
            if (null == paras || paras.length() <= 0) {
                paras = "";
            }
            Trace.d("base url = " + url + paras);
            request = new HttpDelete(url + paras);
        }
        // No hook is called for a missing request, so the subclass gets neither a response nor an
        // error.
        if (null == request) {
            Trace.e(NetAddrManager.Instance().getServerPath() + mActionString + "(request is null, pls check again)");
        } else {
            lstart = System.currentTimeMillis();
            HttpResponse rp = null;
            int result = -1;
            try {
                rp = httpclient.execute(request);
                result = rp.getStatusLine().getStatusCode();
                // Non-200 bodies are consumed so the connection returns to the pool; a 200 body is
                // consumed when defaultHandleResponse reads it.
                if (HttpStatus.SC_OK != result && rp.getEntity() != null) {
                    rp.getEntity().consumeContent();
                }
                if (HttpStatus.SC_OK == result) {
                    Trace.d("schedule OK");
                    defaultHandleResponse(rp);
                    if (gettimeCost(lstart) > 5000) {
                    }
                } else if (HttpStatus.SC_GATEWAY_TIMEOUT == result) {
                    Trace.e("NetManager [schedule] gateway  time out!");
                    handleError(NETConst.HTTP_ERROR.GATEWAY_TIMEOUT);
                } else {
                    Trace.e("NetManager [schedule] network error! httpresponse=" + result);
                    handleError(NETConst.HTTP_ERROR.NETWORK_ERROR);
                }
            } catch (IOException e) {
                Trace.e("NetManager [schedule] exception caught!");
                Trace.e("the exception is :" + e.toString());
                // Timeouts are recognised by text: a SocketTimeoutException's description contains
                // "Timeout" and so yields GATEWAY_TIMEOUT.
                if (e.toString().contains("Timeout")) {
                    handleError(NETConst.HTTP_ERROR.GATEWAY_TIMEOUT);
                } else {
                    handleError(NETConst.HTTP_ERROR.NETWORK_EXCEPTION);
                }
            } catch (IllegalStateException e) {
                Trace.e("NetManager [schedule] System error! IllegalStateException e=" + e.toString());
                handleError(NETConst.HTTP_ERROR.FATAL_ERROR);
            } catch (Exception e) {
                Trace.e("NetManager [schedule] System error! Exception e=" + e.toString());
                handleError(NETConst.HTTP_ERROR.FATAL_ERROR);
            }
        }
    }

    private void defaultHandleResponse(HttpResponse rp) {
        Trace.i("NetManager [parseResponse]!");
        HttpEntity entity = rp.getEntity();
        String retSrc;
        try {
            // Reads the whole body as text; rountTrip is set only after this, so it includes the
            // transfer time of the body.
            retSrc = EntityUtils.toString(entity);
            Trace.d("handleResponse");
            rountTrip = System.currentTimeMillis() - lstart;
            handleResponse(rountTrip, retSrc, this);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            handleError(NETConst.HTTP_ERROR.PARSE_ERROR);
        } catch (IOException e1) {
            e1.printStackTrace();
            handleError(NETConst.HTTP_ERROR.PARSE_ERROR);
        }
    }

    /**
     * Records the code and round trip, then hands both to roundTripReport; handleResponse is not
     * called on this path.
     */
    private void handleError(int errorId) {
        Trace.e("handleError <-----");
        rountTrip = System.currentTimeMillis() - lstart;
        Trace.e("netoperator :" + mActionString + " error id: " + errorId + " roundtriptime: " + rountTrip);
        iErrCode = errorId;

        roundTripReport(rountTrip, iErrCode, this);
        Trace.e("handleError ----->");
    }

    /**
     * Called on the thread running proccess, which is a pool worker when the call is scheduled
     * through NetManager; lNetOperator is this operator.
     */
    protected abstract void handleResponse(long rountTrip, String responseText, NetOperator lNetOperator);

    protected abstract void roundTripReport(long rountTrip, int errcode, NetOperator lNetOperator);

}
