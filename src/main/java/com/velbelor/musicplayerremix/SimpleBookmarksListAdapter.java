package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One row per bookmarked song (BookmarkListFragment), with a fast-scroll index over the song name.
 * The cursor is the list's raw "SELECT DISTINCT BookmarkSongName As _id, ..." query, so a row
 * knows its song only by its names; the options button looks the song up in the media store.
 */
public class SimpleBookmarksListAdapter extends SimpleCursorAdapter implements SectionIndexer {
	//Timer
	private Handler handler = new Handler();
	private Runnable checkSelectionTimer;
	
	private static boolean m_INFO = true;														//debugging mode
	private static boolean m_ERROR = true;															//error mode
	private Context m_context;																		//activity context
	private int m_layout;																			//row layout
	/**
	 * Sort order the alphabet indexer was built for (-1 for none yet); the indexer is rebuilt when
	 * the activity's order runs the other way.
	 */
	private int m_lastSortOrderId = -1;
	private ReversibleAlphabetIndexer m_alphaIndexer;												//indexer over the song names
	private int m_selectionColor;
	
	
	/*
	 * Constructor
	 */
	public SimpleBookmarksListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		//call super's constructor
		super(context, layout, c, from, to, flags);
		
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksListAdapter constructor", "selectionColor = " + selectionColor);
		
		//save activity context, row layout and touch colour
		m_context = context;
		m_layout = layout;
		m_selectionColor = selectionColor;
	}
	
	
	
	
	
	/*
	 * newView - called to create a new view
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		//catch any errors
		try {
			//create new view using the current layout resource
			View view = LayoutInflater.from(context).inflate(m_layout, parent, false);
			//create new ViewHolder with the views of the row
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlSongItemOptions = (RelativeLayout) view.findViewById(R.id.rlSongItemOptions);
			holder.txtSongNameItem = (TextView) view.findViewById(R.id.txtSongNameItem);
			holder.txtArtistAlbumItem = (TextView) view.findViewById(R.id.txtArtistAlbumItem);
			holder.imgAlbumArtThumbnail = (ImageView) view.findViewById(R.id.imgAlbumArtThumbnail);
			//a bookmark mark stands in for the song's art
			holder.imgAlbumArtThumbnail.setImageResource(R.drawable.cd_bookmark);
			//attach the holder to the view
			view.setTag(holder);
			return view;
		} catch (Exception ex) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksListAdapter newView", ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}
	
	
	
	
	
	/*
	 * bindView - called when view needs to be filled
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		//catch any errors here
		try {
			//get view's holder object
			final ViewHolder holder = (ViewHolder) view.getTag();
			
			//the song of the row, by name
			holder.songName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkSongName"));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkAlbumName"));
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkArtistName"));
			
			//song name, then "artist - album"
			holder.txtSongNameItem.setText(holder.songName);
			holder.txtSongNameItem.setTag("listItemTitle");
			holder.txtArtistAlbumItem.setText(holder.artistName + " - " + holder.albumName);
			holder.txtArtistAlbumItem.setTag("listItemSubtitle");
			
			//set up listener for click on holder.rlSongItemOptions
			holder.rlSongItemOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksListAdapter rlSongItemOptions onClick", "Bookmarks list option click detected");
						//call method to display options dialog
						displayOptions(holder);
					} catch (Exception ex) {
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksListAdapter rlSongItemOptions onClick", ex.getMessage(), ex);
					}
				}
			});
			
			// Gives press feedback on the options area after the same 75 ms as the song lists.
			holder.rlSongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							//start the timer
							checkSelectionTimer = new Runnable() {
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							handler.postDelayed(checkSelectionTimer, 75);
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							//short-circuit the timer and clear the highlight
							handler.removeCallbacks(checkSelectionTimer);
							v.setBackgroundColor(0x00000000);
						}
					} catch (Exception ex) {
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksListAdapter rlSongItemOptions onTouch", ex.getMessage(), ex);
					}
					//allow normal processing to continue
					return false;
				}
			});
		} catch (Exception ex) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksListAdapter bindView", ex.getMessage(), ex);
		}
	}
	
	
	
	
	
	/*
	 * displayOptions - the song options of the row's song, found in the media store by its names
	 */
	private void displayOptions(ViewHolder holder) {
		SongInfo[] songs = MusicUtils.getSongByName(m_context, holder.songName, holder.albumName, holder.artistName);
		if (songs == null) {
			// the song has left the library; only its bookmarks remain
			Toast.makeText(m_context, R.string.bookmark_song_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		String dialogTitle = holder.artistName + " - \"" + holder.songName + "\"";
		SongMoreOptionsDialogFragment moreOptionsDialogFragment = new SongMoreOptionsDialogFragment();
		moreOptionsDialogFragment.newInstance(m_context, dialogTitle, songs[0].songId, songs[0].songName, songs[0].albumName, songs[0].artistName, songs[0].albumId, songs[0].artistId);
		moreOptionsDialogFragment.show(fm, "dialogfragment_moreoptions");
	}
	
	
	
	
	
	/*
	 * setResource - set the layout resource of the rows inflated from now on
	 */
	public void setResource(int layout) {
		m_layout = layout;
	}
	
	
	
	
	
	/*
	 * viewHolder - the row's views and song, kept on the row so they are looked up once
	 */
	static class ViewHolder {
		int layoutResource;
		
		TextView txtSongNameItem;
		TextView txtArtistAlbumItem;
		ImageView imgAlbumArtThumbnail;
		RelativeLayout rlSongItemOptions;
		
		String songName;
		String albumName;
		String artistName;
	}
	
	
	
	
	
	/*
	 * setupAlphabetIndexer - (re)creates the indexer for the sort order of BookmarksRBFActivity
	 * (0 song A-Z, 1 song Z-A); a null cursor drops it
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			int sortOrderId = ((BookmarksRBFActivity) m_context).m_sortOrderId;
			// An indexer runs one way only, so a change of direction builds a new one.
			if (m_alphaIndexer == null || m_lastSortOrderId != sortOrderId) {
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
				}
				if (sortOrderId == 1) {
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex("BookmarkSongName"), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
				} else {
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex("BookmarkSongName"), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
				}
			} else {
				m_alphaIndexer.setCursor(cursor);
			}
			//save new order for next time
			m_lastSortOrderId = sortOrderId;
		} else if (m_alphaIndexer != null) {
			//kill the indexer
			m_alphaIndexer.setCursor(null);
			m_alphaIndexer = null;
		}
	}
	
	
	
	
	
	//interface methods
	@Override
	public int getPositionForSection(int section) {
		return (m_alphaIndexer != null) ? m_alphaIndexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return (m_alphaIndexer != null) ? m_alphaIndexer.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		return (m_alphaIndexer != null) ? m_alphaIndexer.getSections() : null;
	}
}
