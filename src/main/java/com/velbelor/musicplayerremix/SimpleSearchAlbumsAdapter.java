/*
 * Binds album search results into list items showing album and artist names, with an options
 * button that opens the album options dialog. newView inflates the current layout and caches the
 * child views in a ViewHolder tag. bindView reads the album, artist and _ID columns into the
 * holder and wires up the press highlight and the click. Fast-scroll sections come from one
 * alphabet indexer over the album column, which setupAlphabetIndexer creates once and then moves
 * onto each new cursor.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The context must be a RemixFragmentActivity, since displayOptions casts it without a check to
 * reach the fragment manager.
 */
public class SimpleSearchAlbumsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private Handler handler = new Handler();
	/**
	 * Shared by all rows, holding only the runnable from the latest press.
	 */
	private Runnable checkSelectionTimer;
	
	private Context m_context = null;

	private int m_layout;
	private int m_selectionColor;

	/**
	 * Holder fields are overwritten on each bind, so the listener closures always see the row
	 * currently shown in the view.
	 */
	static class ViewHolder {
		long albumId;
		String albumName;
		String artistName;
	  int layoutResource;
		RelativeLayout rlAlbumItemContainer;
		RelativeLayout rlAlbumItemOptions;
		TextView txtAlbumNameItem;
		TextView txtArtistNameItem;
	}
	private ViewHolder m_selectedHolder = null;
	
	private ReversibleAlphabetIndexer m_alphaIndexer = null;

	public SimpleSearchAlbumsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSearchAlbumsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(m_layout, parent, false);
			
			ViewHolder holder = new ViewHolder();
      // Stored per view, though the touch listener below picks the reset color from the adapter's
      // current m_layout instead.
      holder.layoutResource = m_layout;
			holder.rlAlbumItemContainer = (RelativeLayout) view.findViewById(R.id.rlAlbumItemContainer);
	    holder.rlAlbumItemOptions = (RelativeLayout) view.findViewById(R.id.rlAlbumItemOptions);
			holder.txtAlbumNameItem = (TextView) view.findViewById(R.id.txtAlbumNameItem);
			holder.txtArtistNameItem = (TextView) view.findViewById(R.id.txtArtistNameItem);
			
			view.setTag(holder);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			ViewHolder holder = (ViewHolder) view.getTag();
			
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			holder.txtAlbumNameItem.setText(holder.albumName);
			
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.txtArtistNameItem.setText(holder.artistName);
	
			// The row's _ID value is what the options dialog receives as the album id.
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	
	    holder.rlAlbumItemOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick", "Now Playing list option click detected");
					displayOptions(v, holder);
				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick", e.getMessage(), e);
				}
			}
		});
	    holder.rlAlbumItemOptions.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				try {
					int action = event.getAction();
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSearchAlbumsAdapter rlAlbumItemOptions onTouch", "Now Playing list option touch - action = " + action);
					// The highlight appears only after 75 ms of holding; up or cancel removes the
					// pending runnable before resetting the background.
					if (action == MotionEvent.ACTION_DOWN) {
						checkSelectionTimer = new Runnable() {
							public void run() {
								v.setBackgroundColor(m_selectionColor);
							}
						};
						handler.postDelayed(checkSelectionTimer, 75);
					} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
						handler.removeCallbacks(checkSelectionTimer);
						// Resets to transparent for the horizontal album search layout and to
						// translucent black for any other layout.
						if (m_layout == R.layout.layout_search_albums_horizontal){
							v.setBackgroundColor(Color.TRANSPARENT);
						} else {
							// 99000000 = black at 60 percent opacity
							v.setBackgroundColor(0x99000000);
						}
					}
				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick", e.getMessage(), e);
				}
				// Leaving the touch unconsumed lets the click listener still fire.
				return false;
			}
		});
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSearchAlbumsAdapter bindView", e.getMessage(), e);
		}
	}
	
	/**
	 * The dialog title reads artist - "album", and the final -1L argument is passed as given.
	 */
	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSearchAlbumsAdapter displayOptions", "displayOptions");
		m_selectedHolder = holder;
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		String title = (String) holder.artistName + " - \"" + (String) holder.albumName + "\"";
		AlbumMoreOptionsDialogFragment moreOptionsDialog = new AlbumMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, title, holder.albumId, holder.albumName, holder.artistName, -1L);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

	/**
	 * Without an indexer every section maps to position 0, and getSections reports none.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getPositionForSection(section);
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getSectionForPosition(position);
		} else {
			return 0;
		}
	}

	@Override
	public Object[] getSections() {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getSections();
		} else {
			return null;
		}
	}

	/**
	 * Builds the indexer on the first non-null cursor and afterwards only swaps its cursor, so the
	 * ALBUM column index found on that first cursor is reused. A null cursor releases the indexer,
	 * so the next call builds a new one.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			if (m_alphaIndexer == null) {
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
			} else {
				m_alphaIndexer.setCursor(cursor);
			}
		} else {
			if (m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
		}
	}

}
