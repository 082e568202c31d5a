/*
 * Holds a Last.fm key, secret, username and password as public fields.
 */
package com.velbelor.musicplayerremix;

public class LastFMAuthData {

    public String apiKey;
    public String apiSecret;
    public String password;
    public String username;

}
