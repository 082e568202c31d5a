/*
 * Gives the app's activities shared behaviour: it builds the main menu entries, keeps the shuffle
 * and repeat buttons in step with the media service's modes, logs speech recognition callbacks,
 * and opens and closes a Cast connection. The mode methods read and write modes on the
 * IMediaService passed in, then redraw the first child ImageView of the given button group.
 * toggleShuffle and cycleRepeat also correct the other mode, and its button, when the two modes
 * conflict. launchReceiver stores its Google API client on the application object. Connection
 * failures and receiver disconnects both end in stopCastReceiverConnection, which clears the
 * selected device and the reconnect flag.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener
{
	/**
	 * Gates every Log.i call in this class; because it is static, one value covers every subclass
	 * instance.
	 */
	private static boolean m_INFO = true;
	/**
	 * Gates every Log.e call in this class, so turning it off also hides the exceptions the try
	 * blocks swallow.
	 */
	private static boolean m_ERROR = true;

	/**
	 * updateNowPlayingList dereferences this without a null check, so it must be assigned before
	 * that call.
	 */
	public SimpleNowPlayingAdapter m_nowPlayingAdapter;
	public Utilities m_utilities;

	//Google Cast
	private CastDevice mSelectedDevice;
	/**
	 * Created afresh by each launchReceiver call, which replaces the previous listener objects.
	 */
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	private Cast.Listener mCastListener;
    
    /**
     * Returns one map per menu row with the keys imgMainMenuItem, txtMainMenuItem and
     * cmdMainMenuItem, where cmd is the row's command number. From MainActivity the list has 8
     * rows with commands 0 to 7. From any other class it has 9 rows, and row 0 is command 9.
     */
    public List<Map<String, ?>> GetMainMenuData()
    {
		List<Map<String, ?>> mainMenuData = new ArrayList<Map<String, ?>>();
		// Holds the next insert position; it always equals the list size, so each add(i, ...)
		// appends and rows keep the order written here.
		int i = 0;

		// Compares exact runtime classes, so a subclass of MainActivity would still get the back
		// row.
		if (m_currentContext.getClass() != MainActivity.class)
		{
			//back - when MainActivity is not the calling context
			Map<String, Object> mAlbumItemData1 = new HashMap<String, Object>();
			mAlbumItemData1.put("imgMainMenuItem", 2130837627);
			mAlbumItemData1.put("txtMainMenuItem", getResources().getString(2131165552));
			mAlbumItemData1.put("cmdMainMenuItem", 9);
	
			mainMenuData.add(i, mAlbumItemData1);
			
			i++;
		}
			
		Map<String, Object> mAlbumItemData4 = new HashMap<String, Object>();
		mAlbumItemData4.put("imgMainMenuItem", 2130837722);
		mAlbumItemData4.put("txtMainMenuItem", getResources().getString(2131165831));
		mAlbumItemData4.put("cmdMainMenuItem", 0);
		
		mainMenuData.add(i, mAlbumItemData4);
		
		i++;
		
		Map<String, Object> mPlaylistItemData7 = new HashMap<String, Object>();
		mPlaylistItemData7.put("imgMainMenuItem", 2130837725);
		mPlaylistItemData7.put("txtMainMenuItem", getResources().getString(2131165867));
		mPlaylistItemData7.put("cmdMainMenuItem", 1);

		mainMenuData.add(i, mPlaylistItemData7);

		i++;

		Map<String, Object> mArtistItemData2 = new HashMap<String, Object>();
		mArtistItemData2.put("imgMainMenuItem", 2130837557);
		mArtistItemData2.put("txtMainMenuItem", getResources().getString(2131165282));
		mArtistItemData2.put("cmdMainMenuItem", 2);

		mainMenuData.add(i, mArtistItemData2);

		i++;
		
		Map<String, Object> mAlbumItemData3 = new HashMap<String, Object>();
		mAlbumItemData3.put("imgMainMenuItem", 2130837564);
		mAlbumItemData3.put("txtMainMenuItem", getResources().getString(2131165309));
		mAlbumItemData3.put("cmdMainMenuItem", 3);
		
		mainMenuData.add(i, mAlbumItemData3);
		
		i++;
		
		Map<String, Object> mAlbumItemData5 = new HashMap<String, Object>();
		mAlbumItemData5.put("imgMainMenuItem", 2130837624);
		mAlbumItemData5.put("txtMainMenuItem", getResources().getString(2131165542));
		mAlbumItemData5.put("cmdMainMenuItem", 4);
				
		mainMenuData.add(i, mAlbumItemData5);			
		
		i++;
		
		Map<String, Object> mAlbumItemData6 = new HashMap<String, Object>();
		mAlbumItemData6.put("imgMainMenuItem", 2130837604);
		mAlbumItemData6.put("txtMainMenuItem", getResources().getString(2131165450));
		mAlbumItemData6.put("cmdMainMenuItem", 5);
		
		mainMenuData.add(i, mAlbumItemData6);			
		
		i++;
		
		Map<String, Object> mAlbumItemData8 = new HashMap<String, Object>();
		mAlbumItemData8.put("imgMainMenuItem", 2130837573);
		mAlbumItemData8.put("txtMainMenuItem", getResources().getString(2131165415));
		mAlbumItemData8.put("cmdMainMenuItem", 6);
				
		mainMenuData.add(i, mAlbumItemData8);	
		
		i++;
		
		Map<String, Object> mMenuItemData9 = new HashMap<String, Object>();
		mMenuItemData9.put("imgMainMenuItem", 2130837664);
		mMenuItemData9.put("txtMainMenuItem", getResources().getString(2131165664));
		mMenuItemData9.put("cmdMainMenuItem", 7);
				
		mainMenuData.add(i, mMenuItemData9);	
		
		return mainMenuData;

	}

	public Utilities getUtilitiesRef()
	{
		return m_utilities;
	}

	/**
	 * Drawable choice: mode 1 and mode 2 each have their own image, and every other value, 0
	 * included, uses the default one. A null service leaves the image unchanged. A failing service
	 * call, or a first child that is not an ImageView, is logged and swallowed.
	 */
	public void setRepeatButtonImage(IMediaService repeatService, ViewGroup repeatButton)
	{
		if (repeatService != null)
		{
			try
			{
				switch (repeatService.getRepeatMode())
				{
				case 1:
					((ImageView) repeatButton.getChildAt(0)).setImageResource(2130837708);
					break;
	
				case 2:
					((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837707);
					break;
	
				default:
					((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837706);
					break;
				}
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setRepeatButtonImage",
						ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Only mode 0 gets the off image; any other shuffle value, including an unexpected one, shows
	 * the on image.
	 */
	public void setShuffleButtonImage(
			IMediaService shuffleService, ViewGroup shuffleButton)
	{
		if (shuffleService != null)
		{
			try
			{
				switch (shuffleService.getShuffleMode())
				{
				case 0: // shuffle off
					((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837719);
					break;
		
				default:
					((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837720);
					break;
				}
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setShuffleButtonImage",
						ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Flips shuffle between off (0) and 1; modes 1 and 2 both turn it off. Example: shuffle 0 with
	 * repeat 1 becomes shuffle 1 with repeat 2, and both buttons are redrawn. An unknown mode is
	 * logged and left as it is.
	 */
	public void toggleShuffle(
			IMediaService shuffleService, ViewGroup shuffleButton, ViewGroup repeatButton)

	{
		if (shuffleService != null)
		{
			try
			{
				int shuffle = shuffleService.getShuffleMode();

				switch (shuffle)
				{
				case 0: // shuffle off
					shuffleService.setShuffleMode(1);
					// repeating a single song does not combine with shuffle
					if (shuffleService.getRepeatMode() == 1)
					{
						// Mode 2 is used so repeat stays on while leaving mode 1, the mode that
						// excludes shuffle; the repeat button is redrawn here because only the
						// shuffle button is redrawn below.
						shuffleService.setRepeatMode(2);
						setRepeatButtonImage(shuffleService, repeatButton);
					}
					break;

				case 1:
				case 2:
					shuffleService.setShuffleMode(0);
					break;

				default:
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " toggleShuffle",
							"Invalid shuffle mode: " + shuffle);
					break;
				}

				// Runs for every branch, the invalid-mode branch included, so the button always
				// shows the service's current value.
				setShuffleButtonImage(shuffleService, shuffleButton);
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleShuffle",
						ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Steps repeat through the cycle 0 to 2 to 1 and back to 0; any other value also goes to 0
	 * through default. Entering mode 1 forces shuffle off, which mirrors the rule in
	 * toggleShuffle.
	 */
	public void cycleRepeat(
			IMediaService repeatService, ViewGroup repeatButton, ViewGroup shuffleButton)
	{
		if (repeatService != null)
		{
			try
			{
				switch (repeatService.getRepeatMode())
				{
				case 0: 
					repeatService.setRepeatMode(2);
					break;
	
				case 2:
					repeatService.setRepeatMode(1);
					if (repeatService.getShuffleMode() != 0)
					{
						//currently, shuffle is on, we need to turn it off.
						repeatService.setShuffleMode(0);
						// Only the shuffle button is redrawn here; the repeat button is redrawn
						// after the switch for every branch.
						setShuffleButtonImage(repeatService, shuffleButton);
					}
					break;
	
				default:
					repeatService.setRepeatMode(0);
					break;
				}
	
				setRepeatButtonImage(repeatService, repeatButton);
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " cycleRepeat",
						ex.getMessage(), ex);
			}
		}
	}

	/**
	 * The recognition callbacks in this class only log, or do nothing at all; a subclass has to
	 * override them to act on speech.
	 */
	@Override
	public void onBeginningOfSpeech()
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onBeginningOfSpeech", 
				"onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer)
	{

	}

	@Override
	public void onEndOfSpeech()
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEndOfSpeech", 
				"onEndOfSpeech");
	}

	@Override
	public void onError(int error)
	{

	}

	@Override
	public void onPartialResults(Bundle partialResults)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onPartialResults", 
				"onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onReadyForSpeech", 
				"onReadyForSpeech");
	}

	/**
	 * Empty here, so recognized speech is dropped unless a subclass overrides this.
	 */
	@Override
	public void onResults(Bundle results)
	{
	}
	
	/**
	 * Logs the error code and shows a short toast for each code it knows. Unknown codes get no
	 * toast. For SIGN_IN_REQUIRED and RESOLUTION_REQUIRED it also starts the resolution flow. Only
	 * SendIntentException is caught, so m_currentContext must be an Activity there or the cast
	 * throws.
	 */
	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnectionFailed",
					"error code = " + result.getErrorCode());
			
			if (result.getErrorCode() == ConnectionResult.CANCELED)
			{
				Toast.makeText(m_currentContext, 2131165418,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.DEVELOPER_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165420,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.INTERNAL_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165426,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT)
			{
				Toast.makeText(m_currentContext, 2131165427,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.LICENSE_CHECK_FAILED)
			{
				Toast.makeText(m_currentContext, 2131165428,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED)
			{
				Toast.makeText(m_currentContext, 2131165432,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_INVALID)
			{
				Toast.makeText(m_currentContext, 2131165433,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_MISSING)
			{
				Toast.makeText(m_currentContext, 2131165434,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
			{
				Toast.makeText(m_currentContext, 2131165435,
						Toast.LENGTH_SHORT).show();
				
				try
				{
					// The error code doubles as the request code, so the activity result for this
					// flow arrives with that code as its requestCode.
					result.startResolutionForResult((Activity) m_currentContext,
							result.getErrorCode());
				}
				catch (IntentSender.SendIntentException e)
				{
					e.printStackTrace();
				}
			}
			else if  (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
			{
				Toast.makeText(m_currentContext, 2131165431,
						Toast.LENGTH_SHORT).show();
				
				try
				{
					result.startResolutionForResult((Activity) m_currentContext,
							result.getErrorCode());
				}
				catch (IntentSender.SendIntentException e)
				{
					e.printStackTrace();
				}
			}
			else if  (result.getErrorCode() == ConnectionResult.NETWORK_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165429,
						Toast.LENGTH_SHORT).show();
			}

			// Runs for every failure, even after a resolution flow has started, so the Cast state
			// is always torn down.
			stopCastReceiverConnection();
		}
	}

	/**
	 * Tells the application's media service, when it exists, to stop its receiver connection. It
	 * then forgets the selected device, clears mWaitingForCastReconnect and refreshes the pause
	 * button. Any exception is logged, and the remaining steps are skipped.
	 */
	public void stopCastReceiverConnection()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection",
					"stopCastReceiverConnection");
			
			if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
			{
				((MusicPlayerRemix) getApplication()).getMediaService().stopCastReceiverConnection();
			}
			
			mSelectedDevice = null;
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
			setPauseButtonImage();
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection",
					ex.getMessage(), ex);
		}

	}

	/**
	 * Builds a new GoogleApiClient for the Cast API from mSelectedDevice and the listeners created
	 * here, and stores it on the application so other code can reach it. It first resets
	 * mCastWaitingToPlay. connect() returns before the connection completes; the outcome arrives
	 * through mConnectionCallbacks or mConnectionFailedListener.
	 */
	private void launchReceiver()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					"launchReceiver");

			((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;

			// A disconnect of the receiver application takes the same teardown path as a failed
			// connection.
			mCastListener = new Cast.Listener()
			{
	
				@Override
				public void onApplicationDisconnected(int errorCode)
				{
	
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
							+ " mCastListener onApplicationDisconnected",
							"Application has disconnected");
	
					stopCastReceiverConnection();
	
				}
	
			};
	
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.
					builder(mSelectedDevice, mCastListener);
	
			((MusicPlayerRemix) getApplication()).mApiClient = new GoogleApiClient.Builder(this)
			.addApi(Cast.API, apiOptionsBuilder.build())
			.addConnectionCallbacks(mConnectionCallbacks)
			.addOnConnectionFailedListener(mConnectionFailedListener)
			.build();


			((MusicPlayerRemix) getApplication()).mApiClient.connect();

			// Logged as soon as connect() returns, which does not mean the connection has
			// succeeded.
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					"after mApiClient.connect");

		
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					ex.getMessage(), ex);
		}
	
	}

	@Override
	public void onRmsChanged(float rmsdB)
	{

	}

	/**
	 * Only the event type is logged; params are ignored.
	 */
	@Override
	public void onEvent(int eventType, Bundle params)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEvent", 
				"onEvent eventType = " + eventType);
	}

	/**
	 * Redraws the now-playing list from the adapter's current data; it throws if
	 * m_nowPlayingAdapter was never set.
	 */
	public void updateNowPlayingList()
	{
		m_nowPlayingAdapter.notifyDataSetChanged();
	}

	// Called once the media service is ready
	public abstract void mediaServiceReady();

}
