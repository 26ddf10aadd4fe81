/*
 * Immutable description of one request: method, a URL built from a base and a path, an optional
 * override URL and NetworkOptions, all set through Builder. It also defines HeaderSink, through
 * which CachedHttp pushes default headers into requests.
 */
package com.bugtags.library.network;

public class RequestConfig {

	private String url;
	private int method;
	private NetworkOptions options;
	private String customUrl;

	public RequestConfig(Builder builder) {
		this.url = builder.baseUrl + builder.path;
		this.customUrl = builder.customUrl;
		this.options = builder.options;
		this.method = builder.method;
	}

	public String getUrl(){
		return this.url;
	}
	
	public NetworkOptions getOptions() {
		return options;
	}

	public String getCustomUrl() {
		return customUrl;
	}

    public int getMethod(){ return method; }

	public static class Builder {

		/**
		 * The base defaults to the static ClientConfig.userAgent as last set; before any
		 * ClientConfig is built it is null, and the URL then starts with "null".
		 */
		private String baseUrl = ClientConfig.userAgent;
		private String path = "";
        /**
         * 0 is Volley's GET.
         */
        private int method = 0;
		private NetworkOptions options = new NetworkOptions.Builder().build();
		private String customUrl;

        public Builder setMethod(int method){
            this.method = method;
            return this;
        }

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public RequestConfig build() {
			
			if (this.customUrl == null) {
				this.customUrl = this.baseUrl + path;
			}
			return new RequestConfig(this);
		}

		public Builder setCustomUrl(String customUrl) {
			this.customUrl = customUrl;
			return this;
		}
	}

    public static interface HeaderSink{

        public void setHeader(String key, String value);
    }
}
