/*
 * Restores the screen after one of three sliding drawers (main menu, quick menu, now playing)
 * closes, and applies a chosen background color to the player buttons and menu panels. Each close
 * handler makes the shared slider overlay transparent and gone, clears the drawer handle's
 * background, and re-anchors the handle's border image. The main-menu and quick-menu handlers also
 * make the other drawers visible again. Setting the color stores it on this activity and on the
 * application, then reformats tab colors. Failures are logged under the current context's class
 * name and are never rethrown.
 */
package com.velbelor.musicplayerremix;

import android.graphics.Color;
import android.os.Build;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener   
{
	/**
	 * Overlay shared by all three drawers; every close handler sets it transparent and GONE.
	 */
	private RelativeLayout					m_rlSliderOverlay;
	public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
	public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
	public int								m_backgroundColor;
	private TabHost							mTabHost;
	/**
	 * Flags gating the info and error logging below; both are static, so they apply to every
	 * instance.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private void nowPlayingSliderHidden()
	{
		try
		{
			RelativeLayout rlNowPlayingHandle = (RelativeLayout) findViewById(R.id.now_playing_handle);
			
			if (rlNowPlayingHandle != null)
			{
				
				m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
				m_rlSliderOverlay.setVisibility(View.GONE);

				// The handle's first child is expected to be a RelativeLayout; its background is
				// cleared to undo the open-state look.
				RelativeLayout rl = (RelativeLayout) rlNowPlayingHandle.getChildAt(0);

				if (rl != null)
				{
					rl.setBackgroundResource(0);
					ImageView iv = (ImageView) findViewById(R.id.iv_now_playing_top_border);

					if (iv != null)
					{
						// A fresh LayoutParams replaces any earlier rules. -1 is
						// RelativeLayout.TRUE and 0 clears a rule, so the border sits at the
						// bottom centre and is no longer pinned to the top.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						iv.setLayoutParams(lp);
					}
				}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
            {
			    Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " nowPlayingSliderHidden", e.getMessage(), e);
            }
		}
	}

	private void mainMenuSliderHidden()
	{
		try
		{
			// All steps run in order inside one try, so a missing view throws here or below and
			// skips the remaining steps, including re-showing the other drawers.
			m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
			m_rlSliderOverlay.setVisibility(View.GONE);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_menu_handle);

			((RelativeLayout) rl).setBackgroundResource(0);

			ImageView iv = (ImageView) findViewById(R.id.iv_main_menu_left_border);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			iv.setLayoutParams(lp);

			// The now-playing drawer may be absent, so it is null-checked, while the quick menu is
			// used directly.
			if (m_sdNowPlaying != null)
                m_sdNowPlaying.setVisibility(View.VISIBLE);

			m_sdQuickMenu.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		    if (m_ERROR)
            {
			    Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mainMenuSliderHidden", e.getMessage(), e);
            }
		}
	}

	private void quickMenuSliderHidden()
	{
		try
		{
			m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
			m_rlSliderOverlay.setVisibility(View.GONE);

			// Unlike the main menu, the quick menu clears the background of the handle's first
			// child rather than of the handle itself.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.quick_menu_handle);
			ViewGroup vg = (ViewGroup) rl;

			((RelativeLayout) vg.getChildAt(0)).setBackgroundResource(0);

			ImageView iv = (ImageView) findViewById(R.id.iv_quick_menu_right_border);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			iv.setLayoutParams(lp);
			
			if (m_sdNowPlaying != null)
                m_sdNowPlaying.setVisibility(View.VISIBLE);
			
			m_sdMainMenu.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		    if (m_ERROR)
            {
		        Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " quickMenuSliderHidden", e.getMessage(), e);
            }
		}
	}

	/**
	 * With colorFmtOnly false, each tab is shrunk and its title reflowed as well as recolored;
	 * with true, only the title text color is set. Either way, the quick-menu tab header is then
	 * matched to the tab height.
	 */
	private void modifyTabFormatting(boolean colorFmtOnly)
	{
		// Tab views are changed only below API 11; newer platforms skip to the header sizing.
		if (Build.VERSION.SDK_INT < 11)
		{
			if (mTabHost != null)
			{
				if (mTabHost.getTabWidget() != null)
				{
					int tabCount = mTabHost.getTabWidget().getTabCount();
					for (int n = 0; n < tabCount; n++)
					{
						final View view = mTabHost.getTabWidget().getChildTabViewAt(n);
						if (view != null)
						{
							if (!colorFmtOnly)
							{
								ViewGroup.LayoutParams params = view.getLayoutParams();
								// Each call shrinks the current height again: 60 px becomes 39,
								// because the int cast drops the .6 of 39.6. Calling this twice
								// with false would compound to 25.
								params.height = (int) (params.height * 0.66);
							}						
							final View titleTv = view.findViewById(android.R.id.title);
							if (titleTv instanceof TextView)
							{
								if (!colorFmtOnly)
								{
									((TextView) titleTv).setGravity(android.view.Gravity.CENTER);
									((TextView) titleTv).setSingleLine(false);
								}
								((TextView) titleTv).setTextColor(0xFFDDDDDD);
								if (!colorFmtOnly)
								{
									titleTv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
									titleTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								}
							}
						}
					}
				}
			}
		}
		final RelativeLayout rlQuickMenuTabHeader = (RelativeLayout) findViewById(R.id.rl_quick_menu_tab_header);
		if (rlQuickMenuTabHeader != null)
		{
			if (mTabHost != null)
			{
				if (mTabHost.getTabWidget() != null)
				{
					int tabCount = mTabHost.getTabWidget().getTabCount();
					for (int n = 0; n < tabCount; n++)
					{
						final View view = mTabHost.getTabWidget().getChildTabViewAt(n);
						if (view != null)
						{													
								// Every tab overwrites the header height, so the last non-null
								// tab's height is the one kept.
								rlQuickMenuTabHeader.getLayoutParams().height = view.getLayoutParams().height;
						}
					}
				}
			}
		}
		else
		{
		    if (m_INFO)
            {
		        Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " modifyTabFormatting", "quick menu tab header is null");
            }
		}
	}
	
	private void setBackgroundColor(int color)
	{
	    try
	    {
	        if (m_INFO)
            {
	            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setBackgroundColor", "color = " + color);
            }
	        // The color is kept in this field and also stored on the application object.
	        m_backgroundColor = color;
	        ((MusicPlayerRemix)getApplication()).setBackgroundColor(color);
	        // The menu color is derived from the value read back from the application, so it
	        // reflects what the application actually stored.
	        int menuColor = ((MusicPlayerRemix)getApplication()).calculateMenuBackgroundColor(((MusicPlayerRemix)getApplication()).getBackgroundColor());
	        RelativeLayout rlPlayPauseButton = (RelativeLayout) findViewById(R.id.play_pause_button);
	        RelativeLayout rlPrevButton = (RelativeLayout) findViewById(R.id.prev_button);
	        RelativeLayout rlNextButton = (RelativeLayout) findViewById(R.id.next_button);
	        RelativeLayout rlNowPlayingListContent = (RelativeLayout)findViewById(R.id.content_now_playing_list);
            RelativeLayout rlMainMenuContent = (RelativeLayout)findViewById(R.id.content_main_menu);
            RelativeLayout rlMainMenuHeaderDivider = (RelativeLayout)findViewById(R.id.rl_main_menu_header_divider);
            RelativeLayout rlQuickMenuContent = (RelativeLayout)findViewById(R.id.content_quick_menu);
	        if (rlPlayPauseButton != null)
	        {
	            // Subtracting 0xFF000000 removes the top byte of an opaque color: 0xFF336699
	            // becomes 0x00336699, alpha 0 with the same RGB. The same value goes to all three
	            // playback buttons.
	            rlPlayPauseButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlPrevButton != null)
	        {
	            rlPrevButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlNextButton != null)
	        {
	            rlNextButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlNowPlayingListContent != null)
	        {
	            rlNowPlayingListContent.setBackgroundColor(menuColor);
	        }
	        if (rlMainMenuContent != null)
            {
                rlMainMenuContent.setBackgroundColor(menuColor);
            }
            if (rlMainMenuHeaderDivider != null)
            {
                rlMainMenuHeaderDivider.setBackgroundColor(menuColor);
            }
            if (rlQuickMenuContent != null)
            {
                rlQuickMenuContent.setBackgroundColor(menuColor);
            }
            // Passing true reapplies only the title color, so tab heights are not shrunk again on
            // each color change.
            modifyTabFormatting(true);
        }
	    catch (Exception e)
        {
	        if (m_ERROR)
            {
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " setBackgroundColor", e.getMessage(), e);
            }
        }
	}
}
