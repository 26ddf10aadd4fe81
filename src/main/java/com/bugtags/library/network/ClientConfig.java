/*
 * Carries client-wide settings built through Builder: the default request headers that CachedHttp
 * copies into each queued request, and a user agent string.
 */
package com.bugtags.library.network;

import java.util.HashMap;

public class ClientConfig {
	
	/**
	 * Static, so each constructed ClientConfig overwrites it for the whole process;
	 * RequestConfig.Builder reads it as its default base URL.
	 */
	public static String userAgent;
	private HashMap headers;
	
	public ClientConfig(Builder builder) {
		userAgent = builder.userAgent;
        this.headers = builder.headers;
	}

    public HashMap getHeaders(){
        return this.headers;
    }
	
	public static class Builder {

		private String userAgent = "";
        private HashMap headers;

        public Builder setUserAgent(String userAgent){
            this.userAgent = userAgent;
            return this;
        }

        public Builder setHeaders(HashMap headers){
            this.headers = headers;
            return this;
        }

		public ClientConfig build(){
			return new ClientConfig(this);
		}
	}
}
