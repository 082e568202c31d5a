/*
 * Stand-in for Google Play services' Wearable MessageEvent: a message from the other device,
 * made by the Wearable stand-in when a message is sent (see Wearable).
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
	String getPath();

	byte[] getData();

	String getSourceNodeId();
}
