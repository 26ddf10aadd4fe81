/*
 * Callback that HistorySearchView calls with the record the user tapped.
 */
package com.zalvenex.commonlib.commonui;

public interface HistorySearchViewListener {
    void onHistorySearchSelect(String[] selectSearch);
}
