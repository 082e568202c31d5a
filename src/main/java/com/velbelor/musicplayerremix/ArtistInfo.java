package com.velbelor.musicplayerremix;

// Used to store artist information
public class ArtistInfo {
	public String artistName;
	public long artistId;
}
