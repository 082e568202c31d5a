/*
 * Turns a JSON search response into a shared message with a video link. handleResult takes the
 * first element of feed.entry as a string, cuts the video id out of it and prefixes it with
 * Google's video URL prefix. It then sends the baseline text plus the link through an ACTION_SEND
 * intent. Any parse failure just drops the link; the share still happens, and the progress dialog
 * is dismissed last.
 */
package com.velbelor.musicplayerremix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeJSONTask extends JSONAsyncTask {
	/**
	 * Used to build Google, resolve and start the share activity, and show the toast.
	 */
	private Context context;
	private String baselineShareText;
	private String baselineShareTextSuffix;
	private ProgressDialog progressDialog;

	public YoutubeJSONTask(Context context, String baselineShareText, String baselineShareTextSuffix, ProgressDialog progressDialog) {
		this.context = context;
		this.baselineShareText = baselineShareText;
		this.baselineShareTextSuffix = baselineShareTextSuffix;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleResult(JSONObject result) {
		Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "beginning");
        Google youtube = new Google(context);
        String videoUrl = null;
		try {
		    if (result != null) {
		    	// getJSONObject and getJSONArray throw on a missing key instead of returning null,
		    	// so such a response reaches the catch and videoUrl stays null.
		    	JSONObject feed = result.getJSONObject("feed");
		    	if (feed != null) {
		    		Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "feed is NOT null");
		    		JSONArray entry = feed.getJSONArray("entry");
		    		if (entry != null) {
		    			Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "entry is NOT null, entry.length = "+entry.length());
		    			if (entry.length() > 0) {
			    			String videoId = entry.getString(0);
			    			Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "videoId = "+videoId);
			    			// get videoId
			    			int videoIdPrefixPos = videoId.indexOf("v\\/");
			    			int videoIdSuffixPos = videoId.indexOf("?", videoIdPrefixPos);
			    			Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "videoIdPrefixPos = "+videoIdPrefixPos+", videoIdSuffixPos = "+videoIdSuffixPos);
			    			// Both markers must be found past position 0; otherwise no link is
			    			// added, for example when indexOf returns -1.
			    			if (videoIdPrefixPos > 0 && videoIdSuffixPos > 0) {
			    				// The offset of 2 skips the "v" and the backslash of the escaped
			    				// slash: for "…v\/abc?x" the result is "/abc", which follows the
			    				// "youtu.be" prefix.
			    				videoId = videoId.substring(videoIdPrefixPos + 2, videoIdSuffixPos);
	            				videoUrl = youtube.youtubeVideoUrlPrefix() + videoId;
	            				Log.i("com.velbelor.musicplayerremix:YoutubeJSONTask handleResult", "videoUrl = "+videoUrl);
				    		}
		    			}
		    		}
		    	}
		    }
		} catch(Exception e) {
		    Log.e("com.velbelor.musicplayerremix:ERROR in YoutubeJSONTask handleResult", e.getMessage()+videoUrl, e);
		}

		// With baseline "B", suffix "S" and link "U" the text is "B US"; without a link it is
		// "BS".
		String shareText;
	    if (videoUrl != null) {
	    	shareText = baselineShareText + " " + videoUrl + baselineShareTextSuffix;
	    } else {
	    	shareText = baselineShareText + baselineShareTextSuffix;
	    }
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    // Checked first because startActivity throws when no app handles the intent; the toast
	    // informs the user instead.
	    if (sharingIntent.resolveActivity(context.getPackageManager()) != null) {
	    	context.startActivity(sharingIntent);
	    } else {
	    	Toast.makeText(context, R.string.no_activities_for_intents, Toast.LENGTH_LONG).show();
	    }
        // Set to null after dismissal, so a later call on this task leaves the dialog alone.
        if (this.progressDialog != null) {
        	if (this.progressDialog.isShowing()) {
        		this.progressDialog.dismiss();
        	}
        	this.progressDialog = null;
        }
	}
}
