/*
 * Serves as the ICacheHandle for network operators and turns each finished request into a
 * One2OneMsg sent through the shared pulse handler: failures as CACHE_UPDATED_FAILED and replies
 * as CACHE_UPDATED_REACHEND.
 */
package com.dralafen;

import vv.cc.tt.msg.One2OneMsg;
import vv.cc.tt.msg.One2OneMsgPulse;
import vv.cc.tt.msg.One2OneMsgPulseHandler;
import vv.cc.tt.net.NetOperator;

public class CacheMiscs extends One2OneMsgPulse implements ICacheHandle {

	public CacheMiscs(One2OneMsgPulseHandler _One2OneMsgPulseHandler) {
		super(_One2OneMsgPulseHandler);
	}

	@Override
	public void roundTripReport(long roundTripTime, int errorNo, NetOperator o) {
		// The error number travels as text, which CacheError.ErrorNo2String(String) can parse
		// back; the round-trip time is dropped.
		dispatch(new One2OneMsg(
				One2OneMsg.TYPE.CACHE_UPDATED_FAILED,
				o,
				"" + errorNo,
				this
		));
		

	}

	@Override
	public void handleResponse(long roundTripTime, String responseText,
			NetOperator o) {
		dispatch(new One2OneMsg(
				One2OneMsg.TYPE.CACHE_UPDATED_REACHEND,
				o,
				responseText,
				this
		));
	}

}
