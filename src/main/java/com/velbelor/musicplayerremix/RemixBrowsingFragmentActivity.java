package com.velbelor.musicplayerremix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Base for browsing screens: wires the top bar, the NowPlaying top border and the optional action
 * rows to shared touch and click listeners, and squares the album art once laid out. Subclasses
 * supply updateList so a finished media scan can refresh their list.
 */
public abstract class RemixBrowsingFragmentActivity extends RemixFragmentActivity {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public RelativeLayout m_rlTopBar, m_rlNowPlayingTopBorder, m_rlPlayAll, m_rlShuffleAll, m_rlQueueAll, m_rlSortOrder, m_rlDisplayView;

	/* Top bar layout touch listener */
	View.OnTouchListener TopBarTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stays false for down and move events, so the view still sees the press and
			// TopBarClickListener can fire on release.
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				// Looked up on every touch and used without a null check; a layout without
				// sdNowPlaying throws here, and the catch below logs it and leaves the event
				// unconsumed.
				RemixMultiDirectionSlidingDrawer sdNowPlaying = (RemixMultiDirectionSlidingDrawer) findViewById(R.id.sdNowPlayingList);

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						// Consuming the up event means the click listener does not fire, so a tap
						// that closes the menu never also finishes the activity.
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If SlidingDrawer for NowPlayingUI is open */
					if (sdNowPlaying.isOpened())
					{
						/* If up action */
						if (action == MotionEvent.ACTION_UP)
						{
							/* Close the SlidingDrawer for NowPlayingUI when clicked */
							sdNowPlaying.animateClose();
							// As with the menu drawer, consuming the up event keeps this tap from
							// reaching TopBarClickListener and finishing the activity.
							result = true;
						}
					}
					/* Otherwise NowPlayingUI SlidingDrawer is closed */
					else
					{
						/* If action is down */
						if (action == MotionEvent.ACTION_DOWN)
						{
							/* change the focus color to default */
							v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
						}
						/* If action is up or cancel */
						else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
						{
							/* Remove focus color */
							v.setBackgroundColor(0x99000000);
						}						
					}							
				}
			}
			catch(Exception e)
			{
				// The tag names MainActivity although this listener is shared by every browsing
				// subclass.
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlTopBar onTouch)", e.getMessage(), e);
			}

			return result;
		}        	
	};

	/* Top bar layout click listener */
	View.OnClickListener TopBarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			/* try to perform the layout click action */
			try
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " TopBarClickListener", "TopBarClickListener onClick");

				// A tap on the top bar backs out of this browsing screen.
				finish();
			}
			/* catch any exceptions so the app doesn't crash */
			catch(Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " TopBarClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/* NowPlaying Top Border layout touch listener */
	View.OnTouchListener TopBorderTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Never set to true, so every event still reaches the view and TopBorderClickListener
			// always fires on release.
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
				}
				else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
				{
					// Release or cancel restores this translucent black, a different alpha from
					// the 0x99000000 used by the top bar and action rows.
					v.setBackgroundColor(0xD4000000);
				}
			}
			catch(Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlTopBorder onTouch)", e.getMessage(), e);
			}

			return result;
		}        	
	};

	/* Top border layout click listener */
	View.OnClickListener TopBorderClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			/* try to perform the layout click action */
			try
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " TopBorderClickListener", "TopBorderClickListener onClick");

				Intent intent = new Intent("com.velbelor.musicplayerremix.PLAYBACK_VIEWER");
				// CLEAR_TOP brings an existing playback viewer forward, dropping the activities
				// above it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			}
			/* catch any exceptions so the app doesn't crash */
			catch(Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " TopBorderClickListener onClick", e.getMessage(), e);
			}		
		}
	};

	/* Play All layout touch listener */
	View.OnTouchListener PlayAllTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This listener and the four below share one pattern: consume the up event only to
			// close an open main menu; otherwise highlight on press and restore on release.
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If action is down */
					if (action == MotionEvent.ACTION_DOWN)
					{
						/* change the focus color to default */
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					/* If action is up or cancel */
					else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
					{
						/* Remove focus color */
						v.setBackgroundColor(0x99000000);
					}						
				}
			} catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPlayAll onTouch)", e.getMessage(), e);
			}

			return result;
		}
	};

	/* Shuffle All layout touch listener */
	View.OnTouchListener ShuffleAllTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If action is down */
					if (action == MotionEvent.ACTION_DOWN)
					{
						/* change the focus color to default */
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					/* If action is up or cancel */
					else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
					{
						/* Remove focus color */
						v.setBackgroundColor(0x99000000);
					}						
				}
			} catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlShuffleAll onTouch)", e.getMessage(), e);
			}

			return result;
		}
	};	

	/* Queue All layout touch listener */
	View.OnTouchListener QueueAllTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If action is down */
					if (action == MotionEvent.ACTION_DOWN)
					{
						/* change the focus color to default */
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					/* If action is up or cancel */
					else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
					{
						/* Remove focus color */
						v.setBackgroundColor(0x99000000);
					}						
				}
			} catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlQueueAll onTouch)", e.getMessage(), e);
			}

			return result;
		}
	};

	/* Sort Order layout touch listener */
	View.OnTouchListener SortOrderTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If action is down */
					if (action == MotionEvent.ACTION_DOWN)
					{
						/* change the focus color to default */
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					/* If action is up or cancel */
					else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
					{
						/* Remove focus color */
						v.setBackgroundColor(0x99000000);
					}						
				}
			} catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlSortOrder onTouch)", e.getMessage(), e);
			}

			return result;
		}
	};

	/* Display View layout touch listener */
	View.OnTouchListener DisplayViewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			// Determine which action this motion represents
			try {
				int action = event.getAction();

				/* If SlidingDrawer's are open */
				if (m_sdMainMenu.isOpened())
				{
					/* If up action */
					if (action == MotionEvent.ACTION_UP)
					{
						/* Close the the SlidingDrawer for the Main Menu */
						m_sdMainMenu.animateClose();
						result = true;
					}
				}
				/* Otherwise SlidingDrawer is not open */
				else
				{
					/* If action is down */
					if (action == MotionEvent.ACTION_DOWN)
					{
						/* change the focus color to default */
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					/* If action is up or cancel */
					else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
					{
						/* Remove focus color */
						v.setBackgroundColor(0x99000000);
					}						
				}
			} catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlDisplayView onTouch)", e.getMessage(), e);
			}

			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch(Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState,
			int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId,
				regularTheme, useSysWallpaperTheme);

		/* For the NowPlaying top border */
		m_rlNowPlayingTopBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingTopBorder);
		/* Set touch listener to the layout */
		m_rlNowPlayingTopBorder.setOnTouchListener(TopBorderTouchListener);
		/* Set click listener to the layout */
		m_rlNowPlayingTopBorder.setOnClickListener(TopBorderClickListener);

		// These rows exist only in some subclass layouts, so each lookup is null-checked; the top
		// border and top bar below are not, and every layout must contain them.
		m_rlPlayAll = (RelativeLayout) findViewById(R.id.rlPlayAll);
		if(m_rlPlayAll != null) {
			m_rlPlayAll.setOnTouchListener(PlayAllTouchListener);			
		}
		m_rlShuffleAll = (RelativeLayout) findViewById(R.id.rlShuffleAll);
		if(m_rlShuffleAll != null) {
			m_rlShuffleAll.setOnTouchListener(ShuffleAllTouchListener);
		}
		m_rlQueueAll = (RelativeLayout) findViewById(R.id.rlQueueAll);
		if(m_rlQueueAll != null) {
			m_rlQueueAll.setOnTouchListener(QueueAllTouchListener);
		}
		m_rlSortOrder = (RelativeLayout) findViewById(R.id.rlSortOrder);
		if(m_rlSortOrder != null) {
			m_rlSortOrder.setOnTouchListener(SortOrderTouchListener);
		}
		m_rlDisplayView = (RelativeLayout) findViewById(R.id.rlDisplayView);
		if(m_rlDisplayView != null) {
			m_rlDisplayView.setOnTouchListener(DisplayViewTouchListener);
		}

		/* Layout for the Top bar */
		m_rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
		/* Set touch listener to the layout */
		m_rlTopBar.setOnTouchListener(TopBarTouchListener);
		/* Set click listener to the layout */
		m_rlTopBar.setOnClickListener(TopBarClickListener);		

		// Make NowPlaying album art image view square
		// Get a view tree observer to find out when the view is drawn
		ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver(); 
		// Add the pre-draw listener
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 

			// Handle the on pre-draw event  
			@Override 
			public boolean onPreDraw() { 
				// Runs before the first draw, once the height is known, and sets the width to that
				// height so the album art is square; a view 240 px high becomes 240 x 240.
				try
				{
					// when pre-drawing,
					// get the album art image view height (same as width will be)
					int imgAlbumArtHeight = ((RemixFragmentActivity) m_currentContext).m_imgAlbumArt.getHeight();
					// get original rules for the album art image view                	
					int[] layoutParamRules = ((RelativeLayout.LayoutParams) ((RemixFragmentActivity) m_currentContext).m_imgAlbumArt.getLayoutParams()).getRules();
					// Create a new relative layout for the album art image view
					RelativeLayout.LayoutParams imgAlbumArtLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Set the width to the height
					imgAlbumArtLayoutParams.width = imgAlbumArtHeight;
					// Set the height to its current height
					imgAlbumArtLayoutParams.height = imgAlbumArtHeight;
					// Set RIGHT_OF
					imgAlbumArtLayoutParams.addRule(RelativeLayout.RIGHT_OF, layoutParamRules[RelativeLayout.RIGHT_OF]);
					// Set LEFT_OF
					imgAlbumArtLayoutParams.addRule(RelativeLayout.LEFT_OF, layoutParamRules[RelativeLayout.LEFT_OF]);
					// Set BELOW
					imgAlbumArtLayoutParams.addRule(RelativeLayout.BELOW, layoutParamRules[RelativeLayout.BELOW]);
					// Set ABOVE
					imgAlbumArtLayoutParams.addRule(RelativeLayout.ABOVE, layoutParamRules[RelativeLayout.ABOVE]);
					// Set CENTER_HORIZONTAL
					imgAlbumArtLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, layoutParamRules[RelativeLayout.CENTER_HORIZONTAL]);
					// Set the new layout parameters to the album art image view
					((RemixFragmentActivity) m_currentContext).m_imgAlbumArt.setLayoutParams(imgAlbumArtLayoutParams);

					// Unregister listener because this is only needed once
					ViewTreeObserver vto = ((RemixFragmentActivity) m_currentContext).m_imgAlbumArt.getViewTreeObserver();
					// Removed after the first pass; otherwise every later frame would rebuild the
					// layout params and request another layout.
					vto.removeOnPreDrawListener(this);
				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (imgAlbumArt onPreDraw)", e.getMessage(), e);
				} 

				// Returning true lets this frame draw; the new size shows from the next layout
				// pass.
				return true; 
			}
		}); 
	}

	/**
	 * Called from RemixMediaScannerConnectionClient when the current song's file has been
	 * rescanned.
	 */
	public abstract void updateList();

}
