/*
 * Base activity that adds Cast route handling, a background playback-position poller and a
 * tab-to-pager adapter to RemixActivity. The MediaRouter callback shows or hides the cast button
 * as routes come and go, pauses local playback and calls launchReceiver when a route is selected,
 * and saves the cast volume when asked. The GoogleApiClient callbacks then either reattach to a
 * receiver that is still running after a suspension or launch the receiver app, register the
 * remote media player for messages and hand the current track and position to castMusic. Cast
 * state is shared through the MusicPlayerRemix application object (mApiClient, mRemoteMediaPlayer,
 * mWaitingForCastReconnect, m_prefs), not through fields here. TabsAdapter keeps a TabHost and a
 * ViewPager showing the same index.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import java.io.IOException;
import java.util.ArrayList;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener
{
	/**
	 * Reads the playback position on a worker thread, then on the UI thread passes it to
	 * refreshNow and queues the next run with the value refreshNow returns, so each run schedules
	 * the next.
	 */
	public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long>
	{
		@Override
		protected Long doInBackground(String... buffer)
		{
			// With no service the result is 0, so onPostExecute still refreshes and queues the
			// next run instead of ending the cycle.
			if (mService == null)
			{
				return 0L;
			}
			else
			{
				try
				{
					// 9 is one below Thread.MAX_PRIORITY (10); a failure to raise the priority is
					// ignored because it does not change the result.
					Thread.currentThread().setPriority(9);
				}
				catch (Exception e)
				{
				}

				try
				{
					// Any exception from the service is printed and reported as position 0.
					return mService.position(false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return 0L;
				}
			}
		}

		@Override
		protected void onPostExecute(Long result)
		{
			try
			{
				// If refreshNow throws, queueNextRefresh is skipped, so no further run is queued
				// from this task.
				long nextPosition = refreshNow(result, false);
						
				queueNextRefresh(nextPosition);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so these switches gate info and error logging for every instance at once.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Taken from the selected route's extras in onRouteSelected and set back to null in
	 * onRouteUnselected.
	 */
	private CastDevice mSelectedDevice;
	public MediaRouteButton m_mrbCast;
	/**
	 * One-shot flag: while true, the next onRouteVolumeChanged saves the route volume and clears
	 * it.
	 */
	private boolean m_settingCastVolume;
	/**
	 * May be null; the poller and onRouteSelected both check it before use.
	 */
	public IMediaService mService; 
	
	/**
	 * Logs every router event; only route add, remove, select, unselect and volume changes also
	 * change state.
	 */
	private class CastMediaRouterCallback extends MediaRouter.Callback 
	{
		@Override
		public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderAdded", "Package name = " + provider.getPackageName());
			}
		}
		
		@Override
		public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderChanged", "Package name = " + provider.getPackageName());
			}
		}

		@Override
		public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderRemoved", "Package name = " + provider.getPackageName());
			}
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteAdded", "Route name = " + route.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
			}
			
			// The cast button is shown only while more than one route exists; with 2 routes it
			// becomes visible, and onRouteRemoved hides it again once the count drops to 1 or 0.
			if (router.getRoutes().size() > 1)
			{
				((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.VISIBLE);
			}
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteChanged", "Route name = " + route.getName() );
			}
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRoutePresentationDisplayChanged", "Route name = " + route.getName());
			}			
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteRemoved", "Route name = " + route.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
			}
			
			if (router.getRoutes().size() <= 1)
			{
				((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
			}
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) 
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", "Route name = " + route.getName());
				}
				
				// The device is stored before launchReceiver runs, and local playback is paused
				// first so music is not left playing on the phone while casting starts.
				mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
					
				if (mService != null)
				{
					if (mService.isPlaying())
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", "pausing music before casting");
						}
						
						mService.pause();
					}
				}
				
				launchReceiver();
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", e.getMessage(), e);
			}
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) 
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected", "Route name = " + route.getName());
				}
	
				// The receiver connection is stopped before the device is cleared; any exception
				// is logged and swallowed, which leaves mSelectedDevice unchanged.
				stopCastReceiverConnection();
	        
				mSelectedDevice = null;
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected", e.getMessage(), e);
			}
		}
		

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", "Route name = " + route.getName() + ", volume = " + route.getVolume() + ", m_settingCastVolume = " + m_settingCastVolume);
				}
	
				// The flag is cleared before saving, so only the first volume change after it was
				// set is stored and later changes are not.
				if (m_settingCastVolume)
				{
					m_settingCastVolume = false;
	
					// The volume is stored as a fraction of the maximum: volume 8 with a maximum
					// of 20 gives 0.4. The float casts avoid integer division, which would give 0
					// for any value below the maximum.
					float newCastingVolume = ((float) route.getVolume() / (float) route.getVolumeMax());
	
					if (m_INFO)
					{
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", "saving new cast volume = " + newCastingVolume);
					}
	
					// save this volume
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					// apply() writes the preference asynchronously; requestBackup is called
					// afterwards so the saved volume is included in the next backup.
					editor.putFloat("savedCastVolume", newCastingVolume);
					editor.apply();
					
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * onConnected takes one of two paths: reattach after a suspension when
	 * mWaitingForCastReconnect is set, otherwise a fresh launch of the receiver application.
	 */
	private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks 
	{
		@Override
		public void onConnected(Bundle connectionHint)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "onConnected");
			}
			
			// Without an API client neither path can run, so the callback ends here.
			if (((MusicPlayerRemix) getApplication()).mApiClient == null)
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "mApiClient is null");
				}
				
				return;
			}

			try
			{
				// The flag is cleared first, so a later onConnected without a suspension in
				// between takes the launch path.
				if (((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect)
				{
					((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
					// look at the flags to see if the app is still running
					if ((connectionHint != null) && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) 
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "Receiver is no longer running");
						}
						
						// app is no longer running, so disconnect
						stopCastReceiverConnection();
					} 
					else
					{
						// appears to still be running, so attach to it
						try 
						{
							if (m_INFO)
							{
								Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "Attempting to recast music");
							}
							
							if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null)
							{
								if (((MusicPlayerRemix) getApplication()).mApiClient != null)
								{
									// Message callbacks are registered again on the remote
									// player's namespace, then the current path and
									// position(false) are passed to castMusic; the launch path
									// below passes position(true) instead.
									Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient, ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace(), ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);
	
									if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
									{
										((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath(), true, ((MusicPlayerRemix) getApplication()).getMediaService().position(false));
									}
								}
							}						
						} 
						catch (IOException e) 
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)", "error details = " + e.getMessage(), e);
						}
						catch (Exception e) 
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)", "error details = " + e.getMessage(), e);
						}
					}
				}
				else
				{
					if (((MusicPlayerRemix) getApplication()).mApiClient != null)
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "launching application");
						}
						
						// launch the application
						Cast.CastApi.launchApplication(((MusicPlayerRemix) getApplication()).mApiClient, getResources().getString(R.string.application_id), false).setResultCallback(
										   new ResultCallback<Cast.ApplicationConnectionResult>() 
										   {
										       @Override
										       public void onResult(Cast.ApplicationConnectionResult result)
										       {
													com.google.android.gms.common.api.Status status = result.getStatus();
													
													if (m_INFO)
													{
														Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "status code = " + status.getStatusCode());
													}
													
													// Only a successful status continues; any other
													// status is logged and the receiver connection is
													// stopped.
													if (status.isSuccess()) 
													{
														ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
															
														String sessionId = result.getSessionId();
														String applicationStatus = result.getApplicationStatus();
														boolean wasLaunched = result.getWasLaunched();
	
														if (m_INFO)
														{
															Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "application name: " + applicationMetadata.getName() + ", status: " + applicationStatus + ", sessionId: " + sessionId + ", wasLaunched: "+ wasLaunched);
														}
														
														try
														{
															// Both application fields are read again here
															// because this callback runs after the launch
															// request and either may have been cleared in
															// between.
															if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null) 
															{
																if (((MusicPlayerRemix) getApplication()).mApiClient != null)
																{
																	if (m_INFO)
																	{
																		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "before setMessageReceivedCallbacks");
																	}
																	
																	Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient, ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace(), ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);	
		
																	if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
																	{
																		if (m_INFO)
																		{
																			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "before castMusic");
																		}
																		
																		((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath(), true, ((MusicPlayerRemix) getApplication()).getMediaService().position(true));
																	}
																	else
																	{
																		if (m_INFO)
																		{
																			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "((MusicPlayerRemix) getApplication()).getMediaService() is null");
																		}
																	}
																}
																else
																{
																	if (m_INFO)
																	{
																		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "mApiClient is null");
																	}
																}
															}
															else
															{
																if (m_INFO)
																{
																	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "mRemoteMediaPlayer is null");
																}
															}
														} 
														catch (IOException e) 
														{
															if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)", "error details = " + e.getMessage(), e);
														}
														catch (Exception e) 
														{
															if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)", "error details = " + e.getMessage(), e);
														}
													} 
													else 
													{
														if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "receiver application could not launch");
	
														// A failed launch ends the receiver connection
														// instead of leaving a half-open session.
														stopCastReceiverConnection();
													}
										       }
										   }
						);
					}
				}
			} 
			catch (Exception e) 
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnected", "error details = " + e.getMessage(), e);
			}
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onConnectionSuspended", "cause = " + cause);
			}
		
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = true;
			
			if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
			{
				Toast.makeText(m_currentContext, R.string.connection_lost, Toast.LENGTH_SHORT).show();
			}
			
			if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
			{
				Toast.makeText(m_currentContext, R.string.connection_lost, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Bridges a TabHost and a ViewPager: each tab gets an empty placeholder view, and the pager
	 * builds the real content as a fragment from the matching TabInfo. Tab index i and page index
	 * i always refer to the same entry because both lists are appended together in addTab.
	 */
	static public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
	{
		/**
		 * Holds what getItem needs to build a page: the fragment class and the arguments bundle
		 * passed to it.
		 */
		static final class TabInfo 
		{
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) 
			{
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Supplies the zero-size views that fill the TabHost's content area, since the visible
		 * content comes from the ViewPager; it returns null only if creating the view throws.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory 
		{
			private final Context mContext;

			public DummyTabFactory(Context context) 
			{
				mContext = context;
			}

			@Override
			public View createTabContent(String tag)
			{
				try
				{
					View v = new View(mContext);
					v.setMinimumWidth(0);
					v.setMinimumHeight(0);
					return v;
				}				
				catch (Exception e)
				{
				}
				
				return null;
			}
		}

		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Registers itself as the tab listener, the pager's adapter and the page listener, so a
		 * change on either side updates the other; exceptions during this wiring are swallowed.
		 */
		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) 
		{
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			
			try
			{
				mTabHost.setOnTabChangedListener(this);
				mViewPager.setAdapter(this);
				mViewPager.setOnPageChangeListener(this);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * The TabInfo is appended before the TabHost receives the spec, so mTabs already holds the
		 * entry when the TabHost reports its tab; notifyDataSetChanged then makes the pager
		 * re-read getCount. Exceptions are swallowed, which can leave the two lists with different
		 * lengths.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) 
		{
			try
			{
				tabSpec.setContent(new DummyTabFactory(mContext));
				String tag = tabSpec.getTag();
				TabInfo info = new TabInfo(tag, clss, args);
				mTabs.add(info);
				mTabHost.addTab(tabSpec);
				notifyDataSetChanged();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public int getCount()
		{
			try
			{
				return mTabs.size();
			}				
			catch (Exception e)
			{
				return 0;
			}
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment for the position yet; a new
		 * fragment is built by class name with the stored args, and an out-of-range position
		 * yields null.
		 */
		@Override
		public Fragment getItem(int position)
		{
			try
			{
				TabInfo info = mTabs.get(position);
				return Fragment.instantiate(mContext, info.clss.getName(), info.args);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		/**
		 * Tab clicks move the pager to the same index; when the pager then reports the page,
		 * setCurrentTab gets the index the TabHost already has, and TabHost does nothing for an
		 * unchanged index, so the two listeners do not loop.
		 */
		@Override
		public void onTabChanged(String tabId)
		{
			try
			{
				int position = mTabHost.getCurrentTab();
				mViewPager.setCurrentItem(position);
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Descendant focus is blocked while the tab changes so the tab widget does not pull
			// focus away from the pager after a swipe; the previous setting is restored right
			// after.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}
}
