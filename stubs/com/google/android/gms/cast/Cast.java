/*
 * Stand-in for Google Play services' Cast API: Play services and a Chromecast are not rebuilt,
 * and there is no Play services under Robolectric. A client for it never connects (see
 * GoogleApiClient), and CastApi calls do nothing: launchApplication's result is a failure,
 * delivered on the main thread, and the volume reads as 0. With the device stand-ins switched on
 * (devicestandins.Devices) the stand-in Chromecast answers a connected client: launching a
 * receiver application succeeds, stopping it too, and the volume is kept (1.0 at first).
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

	public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");

	public static final CastApi CastApi = new StandInCastApi();

	private Cast() {
	}

	public interface CastApi {
		PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

		/** Ends the receiver application (MediaService.stopCastReceiverConnection). */
		PendingResult<Status> stopApplication(GoogleApiClient client);

		void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

		/** The undoing of setMessageReceivedCallbacks. */
		void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

		void setVolume(GoogleApiClient client, double volume) throws IOException;

		double getVolume(GoogleApiClient client);
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public interface ApplicationConnectionResult extends Result {
		ApplicationMetadata getApplicationMetadata();

		String getApplicationStatus();

		String getSessionId();

		boolean getWasLaunched();
	}

	/** Events of a connected receiver application; none come here. */
	public static class Listener {
		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public static final class CastOptions {
		private CastOptions() {
		}

		/** As in the library, a null device is refused (NullPointerException). */
		public static Builder builder(CastDevice castDevice, Listener castListener) {
			if (castDevice == null) {
				throw new NullPointerException("CastDevice parameter cannot be null");
			}
			return new Builder();
		}

		public static final class Builder {
			private Builder() {
			}

			public CastOptions build() {
				return new CastOptions();
			}
		}
	}

	private static final class StandInCastApi implements CastApi {
		private double mVolume = 1.0;

		private static boolean reached(GoogleApiClient client) {
			return devicestandins.Devices.present() && client != null && client.isConnected();
		}

		@Override
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, final String applicationId, boolean relaunchIfRunning) {
			final boolean launched = reached(client) && applicationId != null;
			final String sessionId = launched ? Long.toHexString(System.nanoTime()) : null;
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				@Override
				public Status getStatus() {
					return new Status(launched ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
				}

				@Override
				public ApplicationMetadata getApplicationMetadata() {
					return launched ? new ApplicationMetadata("Receiver " + applicationId) : null;
				}

				@Override
				public String getApplicationStatus() {
					return launched ? "Ready To Cast" : null;
				}

				@Override
				public String getSessionId() {
					return sessionId;
				}

				@Override
				public boolean getWasLaunched() {
					return launched;
				}
			});
		}

		@Override
		public PendingResult<Status> stopApplication(GoogleApiClient client) {
			return new PendingResult<Status>(new Status(reached(client) ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING));
		}

		@Override
		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
		}

		@Override
		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
		}

		@Override
		public void setVolume(GoogleApiClient client, double volume) throws IOException {
			if (reached(client)) {
				mVolume = Math.max(0.0, Math.min(1.0, volume));
			}
		}

		@Override
		public double getVolume(GoogleApiClient client) {
			return reached(client) ? mVolume : 0.0;
		}
	}
}
