/*
 * Groups a session key, artist, song and timestamp for one scrobble.
 */
package com.velbelor.musicplayerremix;

public class LastFMScrobbleData {

    public String lastFMSessionKey;
    public String artistName;
    public String songName;
    public long timestamp;

}
