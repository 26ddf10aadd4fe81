package com.bugtags.library.network;

public class NetworkOptions {

	// ACTIVE: the cache entry of a response comes from CacheHeaderParser, otherwise from the HTTP cache headers
	public static enum Mode {
		ACTIVE, PASSIVE
	}

	private Mode mode;
	private int flags;

	public NetworkOptions(Builder builder){
		this.flags = builder.flags;
		this.mode = builder.mode;
	}

	public int getFlags() {
		return flags;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	/**
	 * Defaults are flags 0 and mode ACTIVE. The Builder has no setters, so all options built from
	 * it are ACTIVE.
	 */
	public static class Builder {

		private int flags = 0;
		private Mode mode = Mode.ACTIVE;
		
		public NetworkOptions build() {
			return new NetworkOptions(this);
		}
	}
}
