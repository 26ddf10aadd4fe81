/*
 * Callback pair a network operator uses to report either a failure number or a response text.
 */
package com.dralafen;

import vv.cc.tt.net.NetOperator;

public interface ICacheHandle {

	public void roundTripReport(long roundTripTime, int errorNo, NetOperator o);
	
	public void handleResponse(long roundTripTime, String responseText, NetOperator o);
	
}
