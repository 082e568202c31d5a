/*
 * Stand-in for Google Play services' Result: the outcome of a Play services call, which here is
 * always a failure because there is no Play services under Robolectric.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
