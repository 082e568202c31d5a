/*
 * Stand-in for Google Play services' Cast API: Play services and a Chromecast are not rebuilt,
 * and there is no Play services under Robolectric. A client for it never connects (see
 * GoogleApiClient), and CastApi calls do nothing: launchApplication's result is a failure,
 * delivered on the main thread, and the volume reads as 0.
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

	public static final CastApi CastApi = new NoCastApi();

	private Cast() {
	}

	public interface CastApi {
		PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

		/** Not called by the app yet; for ending a cast session. */
		PendingResult<Status> stopApplication(GoogleApiClient client);

		void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

		/** Not called by the app yet; the undoing of setMessageReceivedCallbacks. */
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

		public static Builder builder(CastDevice castDevice, Listener castListener) {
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

	private static final class NoCastApi implements CastApi {
		@Override
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				@Override
				public Status getStatus() {
					return new Status(ConnectionResult.SERVICE_MISSING);
				}

				@Override
				public ApplicationMetadata getApplicationMetadata() {
					return null;
				}

				@Override
				public String getApplicationStatus() {
					return null;
				}

				@Override
				public String getSessionId() {
					return null;
				}

				@Override
				public boolean getWasLaunched() {
					return false;
				}
			});
		}

		@Override
		public PendingResult<Status> stopApplication(GoogleApiClient client) {
			return new PendingResult<Status>(new Status(ConnectionResult.SERVICE_MISSING));
		}

		@Override
		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
		}

		@Override
		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
		}

		@Override
		public void setVolume(GoogleApiClient client, double volume) throws IOException {
		}

		@Override
		public double getVolume(GoogleApiClient client) {
			return 0.0;
		}
	}
}
