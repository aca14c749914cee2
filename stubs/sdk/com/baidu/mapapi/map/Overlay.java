/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK's renderer can't be had): something laid over
 * a MapView, kept in MapView.getOverlays(). Nothing is drawn.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
