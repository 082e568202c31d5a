/*
 * The switch of the device stand-ins (Google Play services, a Chromecast, a watch), none of which
 * this machine has: by default they are absent, as on a phone without Play services, and the
 * stand-ins only report that. With the system property standins.devices=true, Play services is
 * there, one Chromecast (a receiver on this machine, see RemoteMediaPlayer) is on the network and
 * one watch (WatchStandIn) is paired, so casting and the watch can run.
 */
package devicestandins;

public final class Devices {
	public static final String PROPERTY = "standins.devices";

	private Devices() {
	}

	/** True when Play services, the Chromecast and the watch are there. */
	public static boolean present() {
		return Boolean.parseBoolean(System.getProperty(PROPERTY, "false"));
	}
}
