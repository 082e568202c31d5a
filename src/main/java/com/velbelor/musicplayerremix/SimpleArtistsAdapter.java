/*
 * newView inflates the current layout and caches the name, info and options views in a ViewHolder
 * tag, which bindView fills from the cursor's artist name, album and track counts and id. Each
 * bind attaches a click listener on the options area that opens an artist dialog, and a touch
 * listener that highlights that area after a short press and resets it on release. The fast-scroll
 * index is kept in step by setupAlphabetIndexer, which the caller runs for each new cursor; the
 * three SectionIndexer methods only forward to it.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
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
 * Artist rows or grid cells of ArtistsRBFActivity (ArtistListFragment) that also feeds the list's
 * fast-scroll index through SectionIndexer; the index runs over the artist name in the screen's
 * sort direction.
 */
public class SimpleArtistsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * Static switches shared by all instances that gate every log call.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Must be the activity: displayOptions casts it to RemixFragmentActivity and
	 * setupAlphabetIndexer to ArtistsRBFActivity.
	 */
	private Context m_context = null;
	private int m_layout = 0;
	/**
	 * Transparent until the constructor sets the caller's colour.
	 */
	private int m_selectionColor = 0x00000000;
	private ViewHolder m_selectedHolder = null;
	
	/**
	 * Posts to the looper of the thread that built the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * The last pending highlight, one field for all rows, kept so release or cancel can remove it.
	 */
	private Runnable checkSelectionTimer;
	
	/**
	 * Null when the sort order is by album or track count, or after a null cursor.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private int m_lastSortOrderId = -1;
	
	public SimpleArtistsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		
		super(context, layout, c, from, to, flags);
		
		try{
			
			if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleArtistsAdapter constructor", "selectionColor = " + selectionColor);
			
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
			
		} catch (Exception ex) {
			
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View v;
		
		try{
			
			LayoutInflater li = LayoutInflater.from(context);
			v = li.inflate(m_layout, parent, false);
			
			ViewHolder h = new ViewHolder();
			h.layoutResource = m_layout;
			h.rlArtistItemContainer = (RelativeLayout) v.findViewById(R.id.rlArtistItemContainer);
			h.rlArtistItemOptions = (RelativeLayout) v.findViewById(R.id.rlArtistItemOptions);
			h.txtArtistInfoItem = (TextView) v.findViewById(R.id.txtArtistInfoItem);
			h.txtArtistNameItem = (TextView) v.findViewById(R.id.txtArtistNameItem);
			
			v.setTag(h);
			
		} catch (Exception ex) {
			
			// newView must return a view, so failures are rethrown unchecked.
			throw new RuntimeException(ex);
			
		}
		
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		try {
			
			final ViewHolder holder = (ViewHolder)view.getTag();
			
			String artistName = "";
			
			artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.artistName = artistName;
			
			holder.txtArtistNameItem.setText(artistName);
			
			// The counts are read as strings and joined, e.g. "12 songs, 3 albums".
			String numberofAlbums = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
			holder.numberOfAlbums = numberofAlbums;
			
			String numberofTracks = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
			holder.numberOfTracks = numberofTracks;
			String infoText = numberofTracks + " songs, " + numberofAlbums + " albums";
			holder.txtArtistInfoItem.setText(infoText);
			
			// The row's _ID column, used as the artist id for the options dialog.
			long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			holder.artistId = artistId;
			
			// Replaced on every bind so the click acts on this holder's current artist.
			holder.rlArtistItemOptions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {
						
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleArtistsAdapter rlArtistItemOptions onClick", "Now Playing list option click detected");
						
						displayOptions(v, holder);
						
					} catch (Exception ex) {
						
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleArtistsAdapter rlArtistItemOptions onClick", ex.getMessage(), ex);
						
					}
					
				}
				
			});
			
			holder.rlArtistItemOptions.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					
					try {
						
						int action = event.getAction();
						
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleArtistsAdapter rlArtistItemOptions onTouch", "Now Playing list option touch - action = " + action);
						
						if (action == MotionEvent.ACTION_DOWN) {
							
							// highlight only once the press has lasted a short moment
							checkSelectionTimer = new Runnable() {
						        public void run() {
						        	v.setBackgroundColor(m_selectionColor);
						        }
						    };
						    
						    // A press released or cancelled within 75 ms never shows the
						    // highlight.
						    handler.postDelayed(checkSelectionTimer, 75);
							
					    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					        
					    	// The pending highlight is removed before the reset so it cannot fire
					    	// afterwards.
					    	handler.removeCallbacks(checkSelectionTimer);
					    	
					    	// The list row goes back to transparent; the grid cell goes back to a
					    	// translucent dark background.
					    	if(holder.layoutResource == R.layout.artists_list_item)
					    		v.setBackgroundColor(0);
							else
								v.setBackgroundColor(0x99000000);

					    }
						
					} catch (Exception ex) {
						
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleArtistsAdapter rlArtistItemOptions onClick", ex.getMessage(), ex);
						
					}
					
					// Unconsumed, so the click listener still receives the tap.
					return false;
				}
				
			});
			
		} catch (Exception ex) {
			
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleArtistsAdapter bindView", ex.getMessage(), ex);

    	}
		
	}
	
	/**
	 * The dialog gets the artist name as title plus the id and name, and is shown under the tag
	 * dialogfragment_moreoptions.
	 */
	private void displayOptions(View v, ViewHolder h){
		
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleArtistsAdapter displayOptions", "displayOptions");
		
		m_selectedHolder = h;
		
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		
	    String title = h.artistName;
		
		ArtistMoreOptionsDialogFragment vdf = new ArtistMoreOptionsDialogFragment();
		vdf.newInstance(m_context, title, h.artistId, h.artistName);
	    vdf.show(fm, "dialogfragment_moreoptions");
		
	}

	/**
	 * Each of the three index methods returns 0 or null when there is no index.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (m_alphaIndexer == null) {
            return 0;
        }
		return m_alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (m_alphaIndexer == null) {
            return 0;
        }
		return m_alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		if (m_alphaIndexer == null) {
            return null;
        }
		return m_alphaIndexer.getSections();
	}
	
	/**
	 * Sets the item layout used for rows inflated from now on; views that already exist keep
	 * theirs.
	 */
	public void setResource(int layout) {
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleArtistsAdapter setResource", "resource = " + layout);
		m_layout = layout;
	}
	
	/**
	 * Rebuilds or repoints the index for a new cursor in the screen's sort order: artist names A to
	 * Z for order 0, Z to A for order 1; the album and track count orders get no index. Pass null
	 * to drop the index when the cursor goes away.
	 */
	public void setupAlphabetIndexer(Cursor cursor)
    {
		// A null cursor yields -1, which matches no sort order, so the index is only released.
		int sortOrderId = (cursor != null) ? ((ArtistsRBFActivity)m_context).m_sortOrderId : -1;
		
		// An index built for the other direction is dropped, since its section order is fixed
		// when it is made.
		if(m_alphaIndexer != null && (sortOrderId != m_lastSortOrderId || cursor == null))
		{
			m_alphaIndexer.setCursor(null);
			m_alphaIndexer = null;
		}
		
		// If the direction changed the old index was dropped above and a new one is built; the
		// same order only repoints the existing index.
		if(sortOrderId == 0 || sortOrderId == 1)
		{
	        if (m_alphaIndexer == null) 
	        {
		        if(sortOrderId == 0)
		        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST), 
		        			" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
		        else
		        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST), 
		        			" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
	        }
	        else m_alphaIndexer.setCursor(cursor);
		}
		
		// Kept so the next call can detect a change of direction.
		m_lastSortOrderId = sortOrderId;
    }
	
	/**
	 * Caches the row's views and bound data; layoutResource is fixed at inflate time.
	 */
	static class ViewHolder {
		long artistId;
		String artistName;
		String numberOfAlbums;
		String numberOfTracks;
		int layoutResource;
		RelativeLayout rlArtistItemContainer;
		RelativeLayout rlArtistItemOptions;
		TextView txtArtistInfoItem;
		TextView txtArtistNameItem;
    }
}
