package com.velbelor.musicplayerremix;

//
//  Class AlbumInfo
//
//  This class is used to hold a record for album data elements 
//

public class AlbumInfo {
	
	/**
	 * Holds one album row: id, album name and artist name.
	 */
	public long		albumId;
	public String	albumName;
	public String	artistName;

}  // end class AlbumInfo
