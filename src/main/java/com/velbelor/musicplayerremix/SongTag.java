/*
 * Reads and writes song metadata through the jaudiotagger library. It works from either a song id,
 * which MusicUtils resolves to a file path, or a direct path, and goes from there to an AudioFile
 * and its Tag. The readers getField, getLyrics, getSongInfoByPath and getAlbumArt log failures and
 * return an empty string, null or a null bitmap instead. The writers setField and setAlbumArt
 * share one fallback: if the file has no usable tag, or the existing tag rejects the change, a
 * default tag is created, filled with existing values where supported, attached to the file and
 * committed. Every method is static and the class has no fields, so each call re-reads the file
 * from disk.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

public class SongTag {

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Private function called by other class functions
	private static AudioFile getSongAudioFile(Context context, long songId) {

		// Resolves the id to a path and parses that file. It returns null when the path is absent,
		// the file does not exist or any read error occurs, so callers need only a null check. An
		// OutOfMemoryError while parsing is also caught here and likewise leaves null.
		AudioFile audioFile = null;
		try {
			String songPath = MusicUtils.getSongPathById(context, songId);
			if (songPath != null && songPath != "") {
				File songFile = new File(songPath);
				if (songFile != null && songFile.exists()) {
					try {
						// AudioFileIO chooses a reader for the file and parses both the audio
						// header and the tag. Each checked exception below is printed and leaves
						// audioFile null.
						audioFile = AudioFileIO.read(songFile);
					} catch (ClosedByInterruptException e) {
						// Interrupted read; ignored without logging
					} catch (CannotReadException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TagException e) {
						e.printStackTrace();
					} catch (ReadOnlyFileException e) {
						e.printStackTrace();
					} catch (InvalidAudioFrameException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						System.gc(); // Run garbage collection to free memory because we just caught OOM exception
						Runtime.getRuntime().gc();
						Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.getSongAudioFile", e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.getSongAudioFile", e.getMessage(), e);
		}

		return audioFile;
	}
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Read audio file from song path
	public static AudioFile getSongAudioFileByPath(Context context, String songPath) {

		// Path-based counterpart of getSongAudioFile, used by getSongInfoByPath. Unlike that
		// method it catches no OutOfMemoryError, so an Error raised while parsing propagates to
		// the caller.
		AudioFile audioFile = null;

		try {
			if (songPath != null && songPath != "") {
				File songFile = new File(songPath);
				if (songFile != null && songFile.exists()) {
					try {
						audioFile = AudioFileIO.read(songFile);
					} catch (ClosedByInterruptException e) {
						// Interrupted read; ignored without logging
					} catch (CannotReadException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TagException e) {
						e.printStackTrace();
					} catch (ReadOnlyFileException e) {
						e.printStackTrace();
					} catch (InvalidAudioFrameException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTagModifier.getSongTag", e.getMessage(), e);
		}

		return audioFile;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Get value of input metadata FieldKey
	public static String getField(Context context, long songId, FieldKey fieldKey) {
		
		// Returns the trimmed first value stored for the key. A missing file, a missing tag or any
		// exception, including a null value reaching trim, ends in the empty string, so the result
		// is never null.
		String fieldValue = null;

		try {
			AudioFile audioFile = getSongAudioFile(context, songId);
			if (audioFile != null) {
				Tag tag = audioFile.getTag();
				if (tag != null) {
					fieldValue = tag.getFirst(fieldKey).trim();
				}
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.getField", e.getMessage(), e);
		}

		if (fieldValue == null) {
			fieldValue = "";
		}
		return fieldValue;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Set value of input metadata FieldKey
	public static boolean setField(Context context, long songId, FieldKey fieldKey, String fieldValue) {
		// Becomes true only after commit returns, so false means the new value was not confirmed
		// as written to the file.
		boolean status = false;

		try {
			// Two separate fallbacks. createDefaultFinalTag is set when the file has no readable
			// tag, and createDefaultNewTag when the existing tag rejects the field. Either one
			// forces setTag before commit.
			boolean createDefaultFinalTag = false;
			boolean createDefaultNewTag = false;
			AudioFile audioFile = getSongAudioFile(context, songId);
			if (audioFile != null) {
				Tag tag = null;
				try {
					tag = audioFile.getTag();
					if (tag == null) {
						throw new Exception("Unable to retrieve tag");
					}
				} catch (Exception e) {
					Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setField - unable to retrieve tag so creating default tag to store " + fieldKey.name() + " field", e.getMessage());
					createDefaultFinalTag = true; // Unable to retrieve any tags so create default new tag for final file
				}
				if (createDefaultFinalTag) {
					// Create default tag for final tag
					tag = audioFile.createDefaultTag();
					if (tag == null) {
						throw new Exception("Unable to create default tag");
					}
				}
				try {
					// A tag that cannot hold this key throws here, which routes to the
					// copy-into-default-tag path below instead of failing the whole call.
					tag.setField(fieldKey, fieldValue);
				} catch (Exception e) {
					Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setField - unable to set field so creating default tag to store " + fieldKey.name() + " field", e.getMessage());
					createDefaultNewTag = true; // Original tag could not be updated so create default new tag for final file
				}
				Tag newTag = tag;
				if (createDefaultNewTag) {
					// Create default tag for new tag
					newTag = audioFile.createDefaultTag();
					if (newTag != null) {
						String fieldName = "";
						for (int i = 0; i < FieldKey.values().length; i++) {
							try {
								FieldKey ffn = FieldKey.values()[i];
								fieldName = ffn.toString();
								newTag.setField(ffn, tag.getFirst(ffn));
							} catch (Exception e) {
								String msg = "unknown error";
								if (e != null && e.getMessage() != null && e.getMessage().length() > 0) {
									msg = e.getMessage();
								}
								Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setField - " + fieldName + " not supported - skipping it", msg);
							}
						}
					} else {
						throw new Exception("Unable to create default tag");
					}
				}
				if (newTag != null) {
					// Sets the value on whichever tag will be written. After a copy the key still
					// needs its new value; on the normal path this repeats the earlier set on the
					// same tag.
					newTag.setField(fieldKey, fieldValue);
					if (createDefaultFinalTag || createDefaultNewTag) {
						audioFile.setTag(newTag);
					}
					try {
						// commit writes the tag back into the file. Any exception other than
						// OutOfMemoryError is logged here and leaves status false.
						audioFile.commit();
						status = true; // Return true because field is updated and commit was successful
					} catch (OutOfMemoryError e) {
						System.gc(); // Run garbage collection to free memory because we just caught OOM exception
						Runtime.getRuntime().gc();
						Log.w("com.velbelor.musicplayerremix:WARNING in SongTag setField", e.getMessage());
					} catch (Exception e) {
						Log.e("com.velbelor.musicplayerremix:WARNING in SongTag setField commit", e.getMessage(), e);
					}
				}
			}
		} catch (TagException e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setField TagException", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setField", e.getMessage(), e);
		}

		return status;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Get value of metadata FieldKey.LYRICS
	public static String getLyrics(Context context, long songId) {      
		// getField never returns null, so missing lyrics come back as an empty string.
		String lyrics = null;
		try {
			lyrics = getField(context, songId, FieldKey.LYRICS);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.getLyrics", e.getMessage(),e);
		}
		return lyrics;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Set value of metadata FieldKey.LYRICS
	public static boolean setLyrics(Context context, long songId, String lyrics) {
		boolean status = false;
		try {
			// True only when setField committed the lyrics to the file.
			status = setField(context, songId, FieldKey.LYRICS, lyrics);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setLyrics", e.getMessage(), e);
		}
		return status;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Get song info object from song path
	public static SongInfo getSongInfoByPath(Context context, String songPath) {
		// Returns null when the file cannot be read or has no tag. Otherwise it returns a SongInfo
		// holding the trimmed first title, album and artist values.
		SongInfo si = null;
		try {
			AudioFile audioFile = getSongAudioFileByPath(context, songPath);
			if (audioFile != null) {
				Tag tag = audioFile.getTag();
				if (tag != null) {

					// Create song info
					si = new SongInfo();
					si.songName = tag.getFirst(FieldKey.TITLE).trim();
					si.albumName = tag.getFirst(FieldKey.ALBUM).trim();
					si.artistName = tag.getFirst(FieldKey.ARTIST).trim();
				}
			}

		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.getSongInfoByPath", e.getMessage(), e);
		}

		return si;
	}
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Get song album art cover as Bitmap
	public static Bitmap getAlbumArt(Context context, long songId) {
		// recycleBitmap is set only when decoding runs out of memory. The finally block then
		// recycles any bitmap held and clears bm, so that case returns null.
		Bitmap bm = null;
		boolean recycleBitmap = false;
		try {
			AudioFile audioFile = getSongAudioFile(context, songId);
			if (audioFile != null) {
				Tag tag = audioFile.getTag();
				if (tag != null) {
					// Only the first embedded picture is decoded, even when the tag holds several.
					Artwork aw = tag.getFirstArtwork();
					if (aw != null) {
						byte[] bmData = aw.getBinaryData();
						if (bmData != null && bmData.length > 0) {
							try {
								// decodeByteArray returns null for bytes it cannot decode as an
								// image, and that null becomes the method's result.
								bm = BitmapFactory.decodeByteArray(bmData, 0, bmData.length);
							} catch (OutOfMemoryError e) {
								recycleBitmap = true;
								System.gc(); // Run garbage collection to free memory because we just caught OOM exception
								Runtime.getRuntime().gc();
								Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.getAlbumArt", e.getMessage());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.getAlbumArt", e.getMessage(), e);
		} finally {
			if (recycleBitmap) {
				if (bm != null) {
					if (bm.isRecycled() == false) {
						bm.recycle();
					}
					bm = null;
				}
			}			
		}
		return bm;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Set song album art cover
	public static void setAlbumArt(Context context, long songId, Artwork albumArtArtwork) {
		// Uses the same fallback scheme as setField, but the change replaces artwork: existing
		// artwork fields are deleted, then albumArtArtwork is added. Nothing is returned, so
		// callers cannot tell whether the commit succeeded; failures show only in the log.
		try {
			boolean createDefaultFinalTag = false;
			boolean createDefaultNewTag = false;
			AudioFile audioFile = getSongAudioFile(context, songId);
			if (audioFile != null) {
				Tag tag = null;
				try {
					tag = audioFile.getTag();
					if (tag == null) {
						throw new Exception("Unable to retrieve tag");
					}
				} catch (Exception e) {
					Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setAlbumArt - unable to retrieve tag so creating default tag", e.getMessage());
					createDefaultFinalTag = true; // Unable to retrieve any tags so create default new tag for final file
				}
				if (createDefaultFinalTag) {
					// Create default tag for final tag
					tag = audioFile.createDefaultTag();
					if (tag == null) {
						throw new Exception("Unable to create default tag");
					}
				}
				try {
					// Deleting first makes the new image replace existing pictures rather than sit
					// beside them. A tag that cannot delete artwork throws here and switches to
					// the copy-into-default-tag path.
					tag.deleteArtworkField();
				} catch (Exception e) {
					Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setAlbumArt - deleteArtworkField failed so creating default tag to store artwork", e.getMessage());
					createDefaultNewTag = true; // Original tag could not be updated so create default new tag for final file
				}
				Tag newTag = tag;
				if (createDefaultNewTag) {
					// Create default tag for new tag
					newTag = audioFile.createDefaultTag();
					if (newTag != null) {
						String fieldName = "";
						for (int i = 0; i < FieldKey.values().length; i++) {
							try {
								FieldKey ffn = FieldKey.values()[i];
								fieldName = ffn.toString();
								newTag.setField(ffn, tag.getFirst(ffn));
							} catch (Exception e) {
								String msg = "unknown error";
								if (e != null && e.getMessage() != null && e.getMessage().length() > 0) {
									msg = e.getMessage();
								}
								Log.w("com.velbelor.musicplayerremix:WARNING in SongTag.setAlbumArt - " + fieldName + " not supported - skipping it", msg);
							}
						}
					} else {
						throw new Exception("Unable to create default tag");
					}
				}
				if (newTag != null) {
					// Setting a field with an Artwork object adds it as the tag's artwork field.
					newTag.setField(albumArtArtwork);
					if (createDefaultFinalTag || createDefaultNewTag) {
						audioFile.setTag(newTag);
					}
					try {
						// Unlike setField, commit exceptions other than OutOfMemoryError are not
						// caught here. They reach the outer handlers below and are logged there.
						audioFile.commit();
					} catch (OutOfMemoryError e) {
						System.gc(); // Run garbage collection to free memory because we just caught OOM exception
						Runtime.getRuntime().gc();
						Log.w("com.velbelor.musicplayerremix:WARNING in SongTag setAlbumArt", e.getMessage());
					}
				}
			}
		} catch (UnsupportedOperationException e) {

			// UnsupportedOperationException and TagException get their own log tags; any other
			// Exception from the steps above falls through to the generic handler.
			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setAlbumArt - UNSUPPORTED OPERATION EXCEPTION", e.getMessage(), e);

		} catch (TagException e) {

			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setAlbumArt - TAG EXCEPTION", e.getMessage(), e);

		} catch (Exception e) {

			Log.e("com.velbelor.musicplayerremix:ERROR in SongTag.setAlbumArt", e.getMessage(), e);

		}
	}
}
