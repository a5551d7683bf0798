package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's geocoding service: an address-to-point answer (never given by
// the stand-in; only reverse geocoding is asked for).
public class GeoCodeResult extends SearchResult {
}
