package com.velbelor.musicplayerremix;

import android.os.Parcel;
import android.os.Parcelable;

//
//  Class SongInfo
//
//  This class is used to hold a record for song data elements 
//

public class SongInfo implements Parcelable {
	
	/**
	 * Holds one song row: song, album and artist ids and names.
	 */
	public long		songId;
	public long		albumId;
	public long		artistId;
	public String	songName;
	public String	albumName;
	public String	artistName;

	public SongInfo() {
	}

	private SongInfo(Parcel in) {
		songId = in.readLong();
		albumId = in.readLong();
		artistId = in.readLong();
		songName = in.readString();
		albumName = in.readString();
		artistName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(songId);
		dest.writeLong(albumId);
		dest.writeLong(artistId);
		dest.writeString(songName);
		dest.writeString(albumName);
		dest.writeString(artistName);
	}

	public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>() {
		public SongInfo createFromParcel(Parcel in) {
			return new SongInfo(in);
		}

		public SongInfo[] newArray(int size) {
			return new SongInfo[size];
		}
	};

}  // end class SongInfo
