package com.velbelor.musicplayerremix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

/**
 * Help screen hosting the help topics (HelpListFragment) and the support topics
 * (SupportListFragment). The fragments build their adapters into m_helpAdapter and
 * m_supportAdapter and set the two click listeners below on their lists, so the listeners tell
 * the rows apart by position, in the order the fragments list them.
 */
public class HelpRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * The Play Store page of the full version. The trial's "buy" row and the full version's
	 * "rate" row both lead there.
	 */
	private static final String FULL_VERSION_MARKET_URI = "market://details?id=com.velbelor.musicplayerremix";

	/**
	 * The help topics list adapter, built by HelpListFragment.
	 */
	public SimpleAdapter m_helpAdapter;

	/**
	 * The support topics list adapter, built by SupportListFragment.
	 */
	public SimpleAdapter m_supportAdapter;

	/**
	 * The on-click listener for the help topics list.
	 */
	public AdapterView.OnItemClickListener HelpItemClickListener = new AdapterView.OnItemClickListener()
	{
		// While the main menu is open a tap only closes it, as in the other lists.
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "HelpItemClickListener", "help list item click detected, position = " + position);

					// Positions follow HelpListFragment.getHelpData.
					switch (position)
					{
						case 0:
							// the tutorial, shown again on request
							startActivity(new Intent(HelpRBFActivity.this, TutorialFragmentActivity.class));
							break;
						case 1:
							startActivity(new Intent(HelpRBFActivity.this, RemixTipsRBFActivity.class));
							break;
						case 2:
							openWebPage(R.string.help_faq_url);
							break;
						case 3:
							openWebPage(R.string.help_whats_new_url);
							break;
						case 4:
							Utilities.sendEmail(HelpRBFActivity.this, new String[] { getResources().getString(R.string.support_email_address) }, null, null,
									getResources().getString(R.string.feedback_email_subject), Utilities.getFeedbackEmailBody(HelpRBFActivity.this));
							break;
						case 5:
							shareApp();
							break;
						case 6:
							// "rate" in the full version, "buy the full version" in the trial
							openPlayStore();
							break;
						case 7:
							startActivity(new Intent(HelpRBFActivity.this, AboutRBFActivity.class));
							break;
						default:
							break;
					}
				}
				catch (Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "HelpItemClickListener onItemClick", ex.getMessage(), ex);
				}
			}
		}
	};

	/**
	 * The on-click listener for the support topics list.
	 */
	public AdapterView.OnItemClickListener SupportItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "SupportItemClickListener", "support list item click detected, position = " + position);

					// Positions follow SupportListFragment.getSupportData.
					switch (position)
					{
						case 0:
							openWebPage(R.string.support_link_SidebarOptions_MainMenu_url);
							break;
						case 1:
							openWebPage(R.string.support_link_Playback_Playlists_url);
							break;
						case 2:
							openWebPage(R.string.support_link_Widgets_url);
							break;
						case 3:
							Utilities.sendEmail(HelpRBFActivity.this, new String[] { getResources().getString(R.string.support_email_address) }, null, null,
									getResources().getString(R.string.support_email_subject), Utilities.getSupportEmailBody(HelpRBFActivity.this));
							break;
						case 4:
							openPlayStore();
							break;
						case 5:
							openWebPage(R.string.support_Music_Player_Remix_Website_url);
							break;
						default:
							break;
					}
				}
				catch (Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "SupportItemClickListener onItemClick", ex.getMessage(), ex);
				}
			}
		}
	};

	/** Called when the activity is first created */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			// Both list fragments are placed by the layout; they fetch their adapters and listeners
			// from this activity once it is created.
			int contentLayoutId = R.layout.activity_help_rbf;
			int regularTheme = R.style.Theme_MusicPlayerRemix;
			int useSysWallpaperTheme = R.style.Theme_MusicPlayerRemix_Wallpaper;

			completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		}
		catch (Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
		}
	}

	/**
	 * Save the current state of this activity.
	 * @param outState the save state given by the system
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Nothing to do here when the media service is ready
	 */
	@Override
	public void mediaServiceReady()
	{
	}

	/**
	 * The help lists are static, so there is nothing to update
	 */
	@Override
	public void updateList()
	{
	}

	/**
	 * Open the web page whose address is the given string resource in a browser, or tell the user
	 * that no app can open it.
	 *
	 * @param urlResId the string resource holding the address
	 */
	private void openWebPage(int urlResId)
	{
		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(urlResId)));
		if (weblinkIntent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(weblinkIntent);
		}
		else
		{
			Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Open the full version's page in the Play Store app, or tell the user that it could not be opened.
	 */
	private void openPlayStore()
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FULL_VERSION_MARKET_URI));
		if (marketIntent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(marketIntent);
		}
		else
		{
			Toast.makeText(m_currentContext, R.string.failed_play_store_launch, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Share a recommendation of the app, with a link to its Play Store page, through any app that
	 * sends text.
	 */
	private void shareApp()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
		if (sharingIntent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(sharingIntent);
		}
		else
		{
			Toast.makeText(m_currentContext, R.string.noActivitytoShareWithFound, Toast.LENGTH_LONG).show();
		}
	}
}
