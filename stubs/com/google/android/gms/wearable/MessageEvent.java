/*
 * Stand-in for Google Play services' Wearable MessageEvent: a message from a watch. No watch
 * and no Play services exist under Robolectric, so only a test makes one.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
	String getPath();

	String getSourceNodeId();
}
