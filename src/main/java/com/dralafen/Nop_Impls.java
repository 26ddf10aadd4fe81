/*
 * Builds network operators that target a path and parameter set and hold a cache handle, a
 * callback and a tag; they run by being wrapped in a NetRunnable on the NetManager singleton.
 * Responses and failures reach the operator's handler methods, which log them and forward them to
 * the ICacheHandle, such as CacheMiscs, which then dispatches messages. The five concrete classes
 * differ only in which NETConst interface they implement.
 */
package com.dralafen;

import java.util.List;
import java.util.Map;

import vv.cc.tt.msg.IOne2OneMsgCallback;
import vv.cc.tt.net.NETConst;
import vv.cc.tt.net.NetManager;
import vv.cc.tt.net.NetOperator;
import vv.cc.tt.net.NetRunnable;
import vv.cc.tt.trace.Trace;

public class Nop_Impls {

	/**
	 * Runs the adjustment hook first, so any change to the operator is in place before the
	 * runnable is queued.
	 */
	protected static void schedule(NetOperator _o) {
		Nop_Impls.fixNetOperator(_o);
		NetManager.Instance().schedule(new NetRunnable(NetManager.Instance(),_o));
	}
	
	// Hook for adjusting an operator before it is scheduled; currently does nothing.
	static void fixNetOperator(NetOperator _o) {
		
	}

	public static abstract class Nop_Impl extends NetOperator {
		
		/**
		 * Must be set before the request completes; both handlers call it without a null check and
		 * would throw NullPointerException.
		 */
		public ICacheHandle mICacheHandle;
		public IOne2OneMsgCallback mIOne2OneMsgCallback;
		
		/**
		 * Joins path segments with leading slashes, so ["user","42"] gives "/user/42". A null path
		 * is logged and leaves the action string empty, and null params are skipped. Each
		 * parameter is added separately with pushValue, in the map's iteration order.
		 */
		public void setPathandParams(List<String> mPath,Map<String,String> params) {
			String actString="";
			if (mPath==null){
				Trace.d("fetal, path is null");
			} else {
				for (String p:mPath) {
					actString += "/"+p;
				}
			}
			if (params!=null) {
				for (String p:params.keySet()) {
					pushValue(p,params.get(p));
				}
			}
			mActionString=actString;
		}
		
		public void setICacheHandle(ICacheHandle _ICacheHandle) {
			mICacheHandle=_ICacheHandle;
		}
		
		@Override
		protected void handleResponse(long roundTripTime, String responseText,
				NetOperator o) {
			Trace.d("handleResponse");
			mICacheHandle.handleResponse(roundTripTime, responseText, o);
		}

		@Override
		protected void roundTripReport(long roundTripTime, int errorNo,
				NetOperator o) {
			Trace.d("roundTripReport");
			mICacheHandle.roundTripReport(roundTripTime, errorNo, o);
		}

		public void schedule() {
			Nop_Impls.schedule(this);
		}
	}
	
	public static class NopPost_OperatorImpl extends Nop_Impl implements NETConst.INet_Post {

		/**
		 * Hides Nop_Impl's field of the same name; setICacheHandle and the response handlers use
		 * the inherited one, so the constructor leaves this field null.
		 */
		public ICacheHandle mICacheHandle;

		public NopPost_OperatorImpl(
				ICacheHandle _cacheHandle, 
				List<String> mPath,
				Map<String,String> params,
				Object extras, IOne2OneMsgCallback _IOne2OneMsgCallback
				) {
			// The handle is stored first, then the action string and parameters, then the
			// callback, and finally extras as the operator's tag.
			setICacheHandle(_cacheHandle);
			setPathandParams(mPath,params);
			mIOne2OneMsgCallback=_IOne2OneMsgCallback;
			setTag(extras);
			}

	}
	public static class NopGet_OperatorImpl extends Nop_Impl implements NETConst.INet_Get {

		public ICacheHandle mICacheHandle;

		public NopGet_OperatorImpl(
				ICacheHandle _cacheHandle, 
				List<String> mPath,
				Map<String,String> params,
				Object extras, IOne2OneMsgCallback _IOne2OneMsgCallback
		) {
			setICacheHandle(_cacheHandle);
			setPathandParams(mPath,params);
			mIOne2OneMsgCallback=_IOne2OneMsgCallback;
			setTag(extras);
		}
	}
	public static class NopPut_OperatorImpl extends Nop_Impl implements NETConst.INet_Put {

		public ICacheHandle mICacheHandle;
		
		public NopPut_OperatorImpl(
				ICacheHandle _cacheHandle, 
				List<String> mPath,
				Map<String,String> params,
				Object extras, IOne2OneMsgCallback _IOne2OneMsgCallback
		) { 
			setICacheHandle(_cacheHandle);
			setPathandParams(mPath,params);
			mIOne2OneMsgCallback=_IOne2OneMsgCallback;
			setTag(extras);
		}
	}
	public static class NopPutBody_OperatorImpl extends Nop_Impl implements NETConst.INet_Put_Body {

		public ICacheHandle mICacheHandle;

		public NopPutBody_OperatorImpl(
				ICacheHandle _cacheHandle, 
				List<String> mPath,
				Map<String,String> params,
				Object extras, IOne2OneMsgCallback _IOne2OneMsgCallback
		) { 
			setICacheHandle(_cacheHandle);
			setPathandParams(mPath,params);
			mIOne2OneMsgCallback=_IOne2OneMsgCallback;
			setTag(extras);
		}

	}
	public static class NopDelete_OperatorImpl extends Nop_Impl implements NETConst.INet_Delete {

		public ICacheHandle mICacheHandle;

		public NopDelete_OperatorImpl(
				ICacheHandle _cacheHandle, 
				List<String> mPath,
				Map<String,String> params,
				Object extras, IOne2OneMsgCallback _IOne2OneMsgCallback
		) { 
			setICacheHandle(_cacheHandle);
			setPathandParams(mPath,params);
			mIOne2OneMsgCallback=_IOne2OneMsgCallback;
			setTag(extras);
		}
	}
}
