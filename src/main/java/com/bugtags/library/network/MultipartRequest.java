/*
 * Volley request that uploads a multipart form of files and text fields, then parses the reply
 * into JsonData for the listener. addFile and addText collect parts in a Multipart builder. The
 * body is frozen when the request is added to a queue, because RequestQueue.add calls
 * setRequestQueue. getHeaders, getBody and getBodyContentType all read that built body, so they
 * need the request to have been queued first.
 */
package com.bugtags.library.network;

import com.bugtags.library.network.mimecraft.Multipart;
import com.bugtags.library.network.mimecraft.Part;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.vender.volley.AuthFailureError;
import com.bugtags.library.vender.volley.NetworkResponse;
import com.bugtags.library.vender.volley.ParseError;
import com.bugtags.library.vender.volley.Request;
import com.bugtags.library.vender.volley.RequestQueue;
import com.bugtags.library.vender.volley.Response;
import com.bugtags.library.vender.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request implements RequestConfig.HeaderSink{

	private Response.Listener listener;
	private RequestConfig config;
	private HashMap headers = new HashMap();

	private Multipart.Builder builder = new Multipart.Builder().type(Multipart.Type.FORM);
	private Multipart body;

	public MultipartRequest(RequestConfig config, Response.Listener listener, Response.ErrorListener errorListener) {
		super(config.getMethod(), config.getUrl(), errorListener);
		this.config = config;
		this.listener = listener;
	}

	private void buildBody(){
		body = builder.build();
	}

	@Override
	public Request setRequestQueue(RequestQueue queue){
		// Parts added after this point are not part of the sent body.
		buildBody();

		return super.setRequestQueue(queue);

	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		
		Response finalResponse;
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			
			// Same cache choice as JsonRequest: ACTIVE uses CacheHeaderParser, any other mode the
			// HTTP cache headers.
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

	public void addFile(String key, File file){
		this.addFile(key, file, null);
	}

	/**
	 * An explicit non-empty mimeType replaces the octet-stream default, but a .png, .jpg or .jpeg
	 * name overrides both. For example, addFile("log", a.png, "text/plain") sends image/png, while
	 * A.PNG keeps the given type since the check is case-sensitive.
	 */
	public void addFile(String key, File file, String mimeType){
		String type = "application/octet-stream";
		if (mimeType != null && mimeType.equals("") == false) {
			type = mimeType;
		}
		if (file.getName().endsWith(".png")) {
			type = "image/png";
		}
		if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
			type = "image/jpeg";
		}
		Part filePart = new Part.Builder()
		.contentDisposition(String.format("form-data; name=\"%s\"; filename=\"%s\"", key, file.getName()))
		.contentType(type)
		.body(file)
		.build();

		builder.addPart(filePart);
	}

	public void addText(String key, String value){
		Part textPart = new Part.Builder()
		.contentDisposition("form-data; name=\"" + key + "\";")
		.contentType("text/plain")
		.body(value)
		.build();

		builder.addPart(textPart);
	}

    @Override
    public Map getHeaders() throws AuthFailureError
    {
        // The body's own headers are merged in on each call; Content-Type is removed so that it
        // comes only from getBodyContentType.
        this.headers.putAll(body.getHeaders());
        this.headers.remove("Content-Type");

        return this.headers;
    }

    @Override
    public byte []getBody() throws AuthFailureError {

        //the body is built when the request is added to a queue.
        byte []bodyBytes;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try{

            body.writeBodyTo(outputStream);
            bodyBytes = outputStream.toByteArray();
        } catch (IOException ex) {

            ex.printStackTrace();
            // If writing the body fails, the base Request body is used instead.
            bodyBytes = super.getBody();
        }
        return bodyBytes;
    }

    @Override
    public String getBodyContentType() {

        return (String)body.getHeaders().get("Content-Type");

    }

    @Override
    public void setHeader(String key, String value) {

        // As in JsonRequest, a null value deletes the header rather than storing null.
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

}
