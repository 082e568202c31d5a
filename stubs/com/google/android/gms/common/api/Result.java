/*
 * Stand-in for Google Play services' Result: the outcome of a Play services call, a failure while
 * there is no Play services (see devicestandins.Devices).
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
