package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK: a point of interest tapped on the map (no data; the app only
// receives it).
public class MapPoi {
}
