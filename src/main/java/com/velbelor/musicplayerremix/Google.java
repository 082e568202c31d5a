/*
 * Opens a YouTube search for a given text and supplies two fixed prefixes for building YouTube
 * addresses. searchYoutubeVideo tries the YouTube app first and falls back to a browser search
 * page when no activity accepts the app intent.
 */
package com.velbelor.musicplayerremix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Google
{
	/**
	 * Gates error logging; it is static, so all instances share it.
	 */
	private static boolean m_ERROR = true;
	private Context m_context;

	public Google(Context context)
	{
		m_context = context;
	}

	/*
	 * SEARCH YOUTUBE VIDEOS
	 */
	public void searchYoutubeVideo(String searchStr)
	{
		try
		{
			// ACTION_SEARCH is limited to the YouTube package; if nothing handles it,
			// startActivity throws ActivityNotFoundException and the browser branch runs.
			Intent i = new Intent(android.content.Intent.ACTION_SEARCH);
			i.setPackage("com.google.android.youtube");
			i.putExtra("query", searchStr);
			i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			m_context.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			try
			{
				// The search text is percent-encoded before it is appended, so "a b" becomes
				// "a%20b".
				Uri uri = Uri.parse(OnlineHost.url("http://www.youtube.com/results?search_query=") + Uri.encode(searchStr));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				m_context.startActivity(i);
			}
			catch (Exception ee)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in Google searchYoutubeVideo while launching browser - searchStr = [" + searchStr + "]", ee.getMessage(), ee);
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in Google searchYoutubeVideo while spawning youtube search intent - searchStr = [" + searchStr + "]", e.getMessage(), e);
		}
	}

	public String youtubeSearchVideosPrefix()
	{
		return OnlineHost.url("http://gdata.youtube.com/feeds/api/videos?q=");
	}

	public String youtubeVideoUrlPrefix()
	{
		return "youtu.be";
	}

}
