/*
 * Holds one process-wide CFactory that owns the message pulse handler and the CacheMiscs built on
 * it; Create builds it once, and getInstance returns it, or null before Create or after Destroy.
 */
package com.dralafen;

import android.content.Context;

import vv.cc.tt.msg.One2OneMsgPulseHandler;

public class CFactory {
	
	One2OneMsgPulseHandler mOne2OneMsgPulseHandler;
	
	public CacheMiscs mCacheMiscs;
	
	static private CFactory _instance=null;static public CFactory getInstance() { return _instance;}public static CFactory Create(Context ctx)	{ if (_instance == null) {_instance = new CFactory();  _instance.mOne2OneMsgPulseHandler=new One2OneMsgPulseHandler();_instance .initAPIs(); }	return _instance;}
	public static void Destroy() {		   _instance=null; }
	
	private void initAPIs() {
		mCacheMiscs=new CacheMiscs(mOne2OneMsgPulseHandler);
	}
	

}
