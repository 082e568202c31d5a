/*
 * Builds the lyrics site's URL prefix by passing a fixed base address through OnlineHost.url.
 */
package com.velbelor.musicplayerremix;

public class Lyrics
{
	public static String lyricsUrlPrefix()
	{
		return OnlineHost.url("http://lyrics.wikia.com/");
	}
}
