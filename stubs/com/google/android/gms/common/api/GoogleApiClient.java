/*
 * Stand-in for Google Play services' GoogleApiClient: there is no Play services under
 * Robolectric, so connect() never connects. It reports ConnectionResult.SERVICE_MISSING to the
 * OnConnectionFailedListeners, later on the main thread as Play services would, unless
 * disconnect() came first. With the device stand-ins switched on (devicestandins.Devices) Play
 * services is there: connect() then connects, later on the main thread, and tells the
 * ConnectionCallbacks; isConnected() is true until disconnect().
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<ConnectionCallbacks> mConnectionCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnecting = false;
	private boolean mConnected = false;

	GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners) {
		mConnectionCallbacks = connectionCallbacks;
		mFailedListeners = failedListeners;
	}

	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (devicestandins.Devices.present()) {
					mConnected = true;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
						callbacks.onConnected(null);
					}
					return;
				}
				ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
				for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
					listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			if (context == null) {
				throw new IllegalArgumentException("context must not be null");
			}
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mConnectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<ConnectionCallbacks>(mConnectionCallbacks),
					new ArrayList<OnConnectionFailedListener>(mFailedListeners));
		}
	}
}
