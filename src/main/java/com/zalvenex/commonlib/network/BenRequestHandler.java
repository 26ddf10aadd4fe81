package com.zalvenex.commonlib.network;

import java.util.ArrayList;

// the answer of a BenRequestManager request, on the main thread; e is null on success
public interface BenRequestHandler {

    /**
     * Single-result requests end here; list requests end in onRequestEnd4Array.
     */
    void onRequestEnd4Object(Object obj, Exception e);

    void onRequestEnd4Array(ArrayList ary, Exception e);
}
