/*
 * Keeps a place-search history in SharedPreferences as one JSON array string: storeHistoryInfo
 * appends an entry and getHistoryInfo reads every entry back as a String array.
 */
package com.zalvenex.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.network.param.DeliverySearchInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//历史搜索信息管理
public class HistorySearchMgr {
	public static void storeHistoryInfo(Context context, DeliverySearchInfo searchInfo) {
		try {
			//保存历史搜索信息，格式固定，只支持四个字段：出发省份，出发城市，到达省份，到达城市
			JSONObject entry = new JSONObject();
			entry.put("fromP", searchInfo.getFromProvince());
			entry.put("fromC", searchInfo.getFromCity());
			entry.put("toP", searchInfo.getToProvince());
			entry.put("toC", searchInfo.getToCity());
			SharedPreferences preferences = context.getSharedPreferences(Globalconfig.HISTORY_SEARCH, Context.MODE_PRIVATE);
			// Each call appends with no duplicate check or size cap, so repeated searches are
			// stored again and the array only grows. A parse or write error is swallowed.
			JSONArray historyArray = new JSONArray(preferences.getString(Globalconfig.HISTORY_SEARCH, "[]"));
			historyArray.put(entry);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(Globalconfig.HISTORY_SEARCH, historyArray.toString());
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static ArrayList<String[]> getHistoryInfo(Context context) {
		ArrayList<String[]> ret = new ArrayList<String[]>();
		try {
			SharedPreferences preferences = context.getSharedPreferences(Globalconfig.HISTORY_SEARCH, Context.MODE_PRIVATE);
			JSONArray historyArray = new JSONArray(preferences.getString(Globalconfig.HISTORY_SEARCH, "[]"));
			for (int index = 0; index < historyArray.length(); ++index) {
				JSONObject entry = historyArray.getJSONObject(index);
				// Each array holds fromP, fromC, toP and toC in order, oldest entry first. A
				// missing field becomes null, and an error mid-array returns the entries read so
				// far.
				String[] places = { entry.optString("fromP", null), entry.optString("fromC", null),
						entry.optString("toP", null), entry.optString("toC", null), };
				ret.add(places);
			}
		} catch (Exception e) {
		}
		return ret;
	}
}
