/*
 * Volley request whose response body is decoded as text and parsed into JsonData, then handed to
 * the success listener. URL, method and caching mode come from a RequestConfig. Form parameters
 * come from addParam, and headers come from setHeader, which CachedHttp.enqueue calls with the
 * client's default headers.
 */
package com.bugtags.library.network;

import com.bugtags.library.utils.JsonData;
import com.bugtags.library.vender.volley.AuthFailureError;
import com.bugtags.library.vender.volley.NetworkResponse;
import com.bugtags.library.vender.volley.ParseError;
import com.bugtags.library.vender.volley.Request;
import com.bugtags.library.vender.volley.Response;
import com.bugtags.library.vender.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JsonRequest extends Request implements RequestConfig.HeaderSink{

	private Response.Listener listener;
	private RequestConfig config;
	private HashMap params = new HashMap();

    private HashMap headers = new HashMap();

	public JsonRequest(RequestConfig config, Response.Listener listener, Response.ErrorListener errorListener) {
		super(config.getMethod(), config.getUrl(), errorListener);
		this.listener = listener;
		this.config = config;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		
		Response finalResponse;
		try {
			// The charset comes from the response's Content-Type header, falling back to UTF-8
			// when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			
			// ACTIVE mode, the NetworkOptions default, lets CacheHeaderParser build the cache
			// entry from the config; otherwise the server's HTTP cache headers decide. Only an
			// unknown charset turns into a ParseError here.
			if (config != null && config.getOptions().getMode() == NetworkOptions.Mode.ACTIVE) {
				finalResponse = Response.success(JsonData.parse(jsonString), CacheHeaderParser.parseCacheHeaders(this.config, response));
			}else{
				finalResponse = Response.success(JsonData.parse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			finalResponse = Response.error(new ParseError(e));
		}
		return finalResponse;
	}
	
	@Override
	public String getUrl() {
		
		// RequestConfig.build fills customUrl with base URL plus path when unset, so for configs
		// made through build this branch always wins.
		if (config != null && config.getCustomUrl() != null) {
			return config.getCustomUrl();
		}
		
		return super.getUrl();
	}
	
	protected void notifyListener(JsonData response) {
		listener.onResponse(response);
	}

	@Override
    @SuppressWarnings("unchecked")
	protected void deliverResponse(Object response) {
		notifyListener((JsonData)response);
	}

	public void addParam(String key, String value){
		this.params.put(key, value);
	}

	public HashMap getParamMap(){
		return this.params;
	}

    @Override
    public Map getHeaders() throws AuthFailureError
    {
        return this.headers;
    }

    @Override
    public void setHeader(String key, String value) {

        // A null value removes the header instead of storing null.
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    @Override
    public Map getParams() throws AuthFailureError {
    	// Volley's base getBody encodes these pairs as the form body.
    	return this.getParamMap();
	}
}
