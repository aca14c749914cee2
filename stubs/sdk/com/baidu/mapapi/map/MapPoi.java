/*
 * Stand-in for the Baidu map SDK's MapPoi (the SDK can't be had): the place tapped on the map.
 * The stand-in map shows no places, so none is ever handed out; the app uses it as a type only.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
