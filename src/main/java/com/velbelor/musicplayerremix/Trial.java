/*
 * Static trial helpers: a fixed trial length and a case-insensitive check for "TRIAL" in an
 * application id.
 */
package com.velbelor.musicplayerremix;

import java.util.Locale;

public class Trial {

	public static long trialTimeInMs() {
		// 86,400,000 ms per day × 14 = 1,209,600,000 ms, which fits in an int before it widens to
		// long.
		return 86400000 * 14;
	}
	
	public static boolean isTrial (String applicationId) {
    	boolean isTrial = false;
    	try {
			// Locale.US keeps the upper-casing stable across device locales; a null id throws, the
			// exception is caught, and the result is false.
			if(!applicationId.toUpperCase(Locale.US).contains("TRIAL"))
				isTrial = false;
			else
				isTrial = true;
		} catch (Exception e) {
			// do nothing
		}
    	return isTrial;
    }
}
