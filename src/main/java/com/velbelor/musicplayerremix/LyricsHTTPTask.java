package com.velbelor.musicplayerremix;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.Locale;

//*********************************************************************************************************************************
public class LyricsHTTPTask extends HTTPAsyncTask
{  // Class LyricsHTTPTask
	
	//private variables
	private final int MAX_NUMBER_LYRIC_ATTEMPTS = 2;
	/**
	 * Parsed lyrics must be longer than this many characters to count as found; a shorter slice
	 * falls through to the not-found message.
	 */
	private final int MIN_LYRIC_GOOD_LENGTH = 20;
	
	private Context context = null;
	
	//public constructor
	public LyricsHTTPTask(Context context)
	{  // LyricsHTTPTask
		super();
		this.context = context;
	}  // LyricsHTTPTask
	
	@Override
	public void handleResult(String result)
	{  // handleResult
		Log.i("com.velbelor.musicplayerremix:LyricsHTTPTask handleResult", "beginning");
		
		// Default result shown when nothing parses: the three not-found messages joined with HTML
		// line breaks, since the display side receives HTML.
		String strLyricsFinal = context.getResources().getString(R.string.LP_Message_LyricsNotFound_PartOne) + "<br /><br />" +
			context.getResources().getString(R.string.LP_Message_LyricsNotFound_PartTwo) + "<br /><br />" +
			context.getResources().getString(R.string.LP_Message_LyricsNotFound_PartThree);
		boolean blnSuccessfulParse = false; 
		
		if (result != null)
		{  // result not null
			try
			{  // try
				int numAttempts = 0;
				int lastPos = 0;
				
				// At most MAX_NUMBER_LYRIC_ATTEMPTS passes; each pass searches from one past the
				// previous marker, so a second 'LYRICBOX' or <lyrics> block is tried if the first
				// yields too little text.
				do
				{  // do
					numAttempts ++;
					String lyrics = "";
					String strPrestartStr = "'LYRICBOX'";
					// The page is upper-cased with Locale.US so every marker can be matched in
					// upper case regardless of the device locale.
					int lyricsPrestartPos = result.toUpperCase(Locale.US).indexOf(strPrestartStr, lastPos + 1);
					Log.i("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "numAttempts = " + numAttempts + ", startPos = " + (lastPos + 1));
					Log.i("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "lyricsPrestartPos 1 = " + lyricsPrestartPos);
					
					boolean blnParsingECS = false;
					
					//check for the alternate lyrics format
					if (lyricsPrestartPos < 0)
					{  // lyrics might be for ECS
						// The alternate format carries escaped tags, so "<lyrics>" appears in the
						// page as "&lt;lyrics&gt;".
						strPrestartStr = "&LT;LYRICS&GT;";
						lyricsPrestartPos = result.toUpperCase(Locale.US).indexOf(strPrestartStr, lastPos + 1);
						blnParsingECS = true;
					} // lyrics might be for ECS
					
					Log.i("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "lyricsPrestartPos 2 = " + lyricsPrestartPos);
					
					if (lyricsPrestartPos >= 0)
					{  // found "'LYRICBOX'" in lyrics page
						lastPos = lyricsPrestartPos;
						// The slice starts one character past the marker, which is why later
						// offsets are relative to lyricStrToEndOfDoc rather than to result.
						String lyricStrToEndOfDoc = Utilities.mid(result, lyricsPrestartPos + 1, result.length() - lyricsPrestartPos).trim();
						
						if (!lyricStrToEndOfDoc.equals(""))
						{  // lyricStrToEndOfDoc not blank
							String strBeforeLyrics = "";
							int lyricsStartPos = 0;
							
							if (!blnParsingECS)
							{  // !blnParsingECS - lyrics not for ECS
								strBeforeLyrics = "</DIV>";
								lyricsStartPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf(strBeforeLyrics);
								
								//if a script follows the opening DIV, the lyrics start after the closing SCRIPT tag
								
								if (lyricsStartPos >= 0)
								{  // lyricsStartPos at least >= 0
									// Only the 100 characters after "</div>" are checked; a script
									// there means the real text begins after "</script>" instead.
									String strScriptCheck = Utilities.mid(lyricStrToEndOfDoc, lyricsStartPos + strBeforeLyrics.length(), 100);
									
									if (strScriptCheck.indexOf("function()", 0) >= 0)
									{  // found "function()" directly after "</DIV>" and moved beyond here.
										strBeforeLyrics = "</SCRIPT>";
										
										lyricsStartPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf(strBeforeLyrics);
									}  // found "function()" directly after "</DIV>" and moved beyond here.
								}  // lyricsStartPos at least >= 0
								
							}  // !blnParsingECS - lyrics not for ECS
							else
							{
								strBeforeLyrics = "";
								// For the escaped format the start is the marker length, so the
								// copied text begins just after "&lt;lyrics&gt;" (minus the one
								// character already skipped).
								lyricsStartPos = strPrestartStr.length();
							}
							
							//find the start of the lyrics
							if (lyricsStartPos >= 0)
							{  // lyrics start pos found again (after possible adjustment)
								int lyricsEndPos = 0;
								
								if (!blnParsingECS)
								{  // !blnParsingECS - lyrics not for ECS
									//lyrics start positions are now correct, find lyrics end position							
									lyricsEndPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf("<!--");							
								}  // !blnParsingECS - lyrics not for ECS
								else
								{
									lyricsEndPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf("&LT;/LYRICS&GT;");
								}
								
								if (lyricsEndPos >= 0)
								{  // lyrics end pos found
									// A terminator found before the start would give a negative
									// length, so it is rejected as code 105.
									if (lyricsEndPos >= lyricsStartPos)
									{  // lyricsEndPos >= lyricsStartPos
										// Example: start 10, tag "</DIV>" (6), end 50 copies 34
										// characters from offset 16.
										lyrics = Utilities.mid(lyricStrToEndOfDoc, lyricsStartPos + strBeforeLyrics.length(), lyricsEndPos - (lyricsStartPos + strBeforeLyrics.length()));
										
										if (lyrics.length() > MIN_LYRIC_GOOD_LENGTH)
										{  // lyrics are apparently long enough to have collected something good.
											Boolean blnProblemLyrics = false;
																							
											try
											{  // try
												// Text whose plain form mentions "LYRICS PLUGIN" is
												// treated as a placeholder, not lyrics; if the HTML
												// conversion throws, the lyrics are kept.
												blnProblemLyrics = Html.fromHtml(lyrics).toString().toUpperCase(Locale.US).contains("LYRICS PLUGIN");
											}  // try
											catch(Exception e)
											{
												//intentionally blank
											}
											
											if (!blnProblemLyrics)
											{
												strLyricsFinal = lyrics + "<p>&nbsp;</p>";
												blnSuccessfulParse = true;
											}
											else
											{  // discovered a problem with the lyrics - display status
												Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 107");
											}  // discovered a problem with the lyrics - display status
										}  // lyrics are apparently long enough to have collected something good.
										else
										{
											Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 106");
										}
									}  // lyricsEndPos >= lyricsStartPos
									else
									{
										Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 105");
									}
								}  // lyrics end pos found
								else
								{
									Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 104");
								}
								
							}  // lyrics start pos found again (after possible adjustment)
							else
							{
								Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 103");
							}						
						}  // lyricStrToEndOfDoc not blank
						else
						{
							Log.w("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 102");
						}
					}  // found "'LYRICBOX'" in lyrics page
					
					Log.i("com.velbelor.musicplayerremix:LyricsHTTPTask.handleResult", "lyrics.length() = " + lyrics.length() + ", lastPos = " + lastPos);
					
					// Enough text ends the loop early even if the plugin check rejected it, so no
					// second block is tried in that case.
					if (lyrics.length() > MIN_LYRIC_GOOD_LENGTH)
					{
						numAttempts = MAX_NUMBER_LYRIC_ATTEMPTS;
					}
					
				} while (numAttempts < MAX_NUMBER_LYRIC_ATTEMPTS);
			}  // try
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in LyricsHTTPTask handleResult", e.getMessage(), e);
			}
		}  // result not null
		
		// Final copies are needed because the anonymous Runnable can only capture effectively
		// final locals.
		final String lyricsForDisplay = strLyricsFinal;
		final boolean successForDisplay = blnSuccessfulParse;
		
		// handleResult may run off the UI thread, so the display call is posted to it; context
		// must be a LyricsRBFActivity or the cast throws and is only logged.
		try
		{
			((LyricsRBFActivity) context).runOnUiThread(new Runnable() 
			{
	        	@Override
	            public void run()
	        	{
	        		((LyricsRBFActivity) context).displayLyrics(lyricsForDisplay, successForDisplay);
	        	}
			});
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:LyricsHTTPTask handleResult", e.getMessage(), e);
		}
	}  // handleResult
}  // Class LyricsHTTPTask
