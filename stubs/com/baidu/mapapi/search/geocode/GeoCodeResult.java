// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult (Baidu map SDK): this program only names the type
// (the GeoCoder stand-in makes no forward geocoding).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
