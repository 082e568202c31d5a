/*
 * Adapts a cursor of composer names to rows or grid cells. newView inflates the current layout and
 * caches its views in a ViewHolder stored as the view's tag. bindView fills in the name, starts a
 * DetailsAsyncTask that counts the composer's songs in the background, and wires the options area
 * so a click opens a dialog and a press shows a delayed highlight. setupAlphabetIndexer must be
 * called with each new cursor, or with null, so that the SectionIndexer methods answer from an
 * index that matches the activity's sort order; with no index they return 0 or null. All rows
 * share one Handler and one pending highlight Runnable.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

/**
 * Composer rows or grid cells of ComposersRBFActivity (ComposerListFragment, rows from
 * ComposersContentProvider) that also feeds the list's fast-scroll index through SectionIndexer;
 * the index runs over the composer name in the screen's sort direction.
 */
public class SimpleComposersAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * Both log flags start true and nothing in this class changes them, so every Log.i and Log.e
	 * call here runs.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private Context m_context = null;
	private int m_layout = 0;
	private int m_selectionColor = 0x00000000;
	/**
	 * Holds the row whose options dialog was opened last; only displayOptions assigns it.
	 */
	private ViewHolder m_selectedHolder = null;
	
	/**
	 * Created with the adapter, so it posts to the looper of the thread that built the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * One field serves every row, so each ACTION_DOWN replaces the Runnable that a later
	 * removeCallbacks will cancel.
	 */
	private Runnable checkSelectionTimer;
	
	private ReversibleAlphabetIndexer m_alphaIndexer;
	/**
	 * -1 means no index has been built yet; it is also stored when the cursor goes away.
	 */
	private int m_lastSortOrderId = -1;
	
	public SimpleComposersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		
		super(context, layout, c, from, to, flags);
		
		try{
			
			if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleComposersAdapter constructor", "selectionColor = " + selectionColor);
			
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
			// The holder keeps the layout it was inflated with, so the touch reset below picks the
			// right background even after setResource changes m_layout.
			h.layoutResource = m_layout;
			h.rlComposerItemContainer = (RelativeLayout) v.findViewById(R.id.rlComposerItemContainer);
			h.rlComposerItemOptions = (RelativeLayout) v.findViewById(R.id.rlComposerItemOptions);
			h.txtComposerInfoItem = (TextView) v.findViewById(R.id.txtComposerInfoItem);
			h.txtComposerNameItem = (TextView) v.findViewById(R.id.txtComposerNameItem);
			
			v.setTag(h);
			
		} catch (Exception ex) {
			
			// newView has to return a view, so a failed inflate is rethrown rather than swallowed.
			throw new RuntimeException(ex);
			
		}
		
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		try {
			
			final ViewHolder holder = (ViewHolder)view.getTag();
			
			String composerName = "";
			
			// getColumnIndexOrThrow throws if the column is missing; the outer catch logs it and
			// the row keeps whatever it showed before.
			composerName = cursor.getString(cursor.getColumnIndexOrThrow("ComposerName"));
			holder.composerName = composerName;
			
			holder.txtComposerNameItem.setText(composerName);
			// Cleared on every bind so a recycled row does not show the previous composer's count
			// while the new count loads.
			holder.txtComposerInfoItem.setText("");
			
			// The song count is looked up off the UI thread, so the info line stays empty
			// until the task finishes.
			try{
				DetailsAsyncTask da = new DetailsAsyncTask(m_context, holder);
			    try{
			    	// If the executor rejects the task, the exception is swallowed and the info
			    	// line simply stays empty.
			    	da.execute(holder);
			    } catch(RejectedExecutionException e){
			    	
			    }
			    
			}catch(Exception ex){

	    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleComposersAdapter bindView", "ERROR while starting song count task = " + ex.getMessage(), ex);

	    	}
			
			// Listeners are replaced on every bind so they capture the holder of the current
			// composer.
			holder.rlComposerItemOptions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {
						
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleComposersAdapter rlComposerItemOptions onClick", "Now Playing list option click detected");
						
						displayOptions(v, holder);
						
					} catch (Exception ex) {
						
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleComposersAdapter rlComposerItemOptions onClick", ex.getMessage(), ex);
						
					}
					
				}
				
			});
			
			holder.rlComposerItemOptions.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					
					try {
						
						int action = event.getAction();
						
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleComposersAdapter rlComposerItemOptions onTouch", "Now Playing list option touch - action = " + action);
						
						// The highlight is posted with a 75 ms delay, so a tap whose ACTION_UP
						// arrives sooner never shows it.
						if (action == MotionEvent.ACTION_DOWN) {
							
							// highlight only once the press has lasted a short moment
							checkSelectionTimer = new Runnable() {
						        public void run() {
						        	v.setBackgroundColor(m_selectionColor);
						        }
						    };
						    
						    handler.postDelayed(checkSelectionTimer, 75);
							
					    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					        
					    	// The pending highlight is removed before the background is reset, so
					    	// it cannot fire afterwards and leave the cell coloured.
					    	handler.removeCallbacks(checkSelectionTimer);
					    	
					    	// The list row goes back to transparent; the grid cell goes back to a
					    	// translucent dark background.
					    	if(holder.layoutResource == R.layout.composerlistitem)
					    		v.setBackgroundColor(0);
							else
								v.setBackgroundColor(0x99000000);

					    }
						
					} catch (Exception ex) {
						
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleComposersAdapter rlComposerItemOptions onClick", ex.getMessage(), ex);
						
					}
					
					// Returning false lets the event carry on to the click listener.
					return false;
				}
				
			});
			
		} catch (Exception ex) {
			
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleComposersAdapter bindView", ex.getMessage(), ex);

    	}
		
	}
	
	private void displayOptions(View v, ViewHolder h){
		
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleComposersAdapter displayOptions", "displayOptions");
		
		m_selectedHolder = h;
		
		// The context must be a RemixFragmentActivity; any other context throws
		// ClassCastException, which the onClick catch logs.
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		
	    String title = h.composerName;
		
		ComposerMoreOptionsDialogFragment vdf = new ComposerMoreOptionsDialogFragment();
		vdf.newInstance(m_context, title, h.composerName);
	    vdf.show(fm, "dialogfragment_moreoptions");
		
	}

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
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleComposersAdapter setResource", "resource = " + layout);
		m_layout = layout;
	}
	
	/**
	 * Rebuilds or repoints the index for a new cursor in the screen's sort order: composer names A
	 * to Z for order 0, Z to A for order 1. Pass null to drop the index when the cursor goes away.
	 */
	public void setupAlphabetIndexer(Cursor cursor)
    {
		// A null cursor maps to -1, which forces the drop branch below and skips the build branch.
		int sortOrderId = (cursor != null) ? ((ComposersRBFActivity)m_context).m_sortOrderId : -1;
		
		// An index built for the other direction is dropped, since its section order is fixed
		// when it is made.
		if(m_alphaIndexer != null && (sortOrderId != m_lastSortOrderId || cursor == null))
		{
			m_alphaIndexer.setCursor(null);
			m_alphaIndexer = null;
		}
		
		// Other sort orders leave no index, so fast scroll receives 0 and null sections.
		if(sortOrderId == 0 || sortOrderId == 1)
		{
	        if (m_alphaIndexer == null) 
	        {
		        if(sortOrderId == 0)
		        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex("ComposerName"), 
		        			" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
		        else
		        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex("ComposerName"), 
		        			" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
	        }
	        else m_alphaIndexer.setCursor(cursor);
		}
		
		// This is recorded even when it is -1, so the next non-null cursor always builds a fresh
		// index.
		m_lastSortOrderId = sortOrderId;
    }
	
	static class ViewHolder {
		String composerName;
		int layoutResource;
		RelativeLayout rlComposerItemContainer;
		RelativeLayout rlComposerItemOptions;
		TextView txtComposerInfoItem;
		TextView txtComposerNameItem;
    }
	
	/**
	 * Result of DetailsAsyncTask; a null result stands for no songs found or a failed lookup.
	 */
	public class ComposerDisplayInfo {
		
		public int songCount;

	}
	
	private class DetailsAsyncTask extends AsyncTask<ViewHolder, Void, ComposerDisplayInfo> {
		
		private ViewHolder holder;
        private Context context;
        /**
         * A snapshot of the name taken in the background, so onPostExecute can tell whether the
         * holder has been rebound since.
         */
        private String composerName = null;
        
        public DetailsAsyncTask(Context c, ViewHolder h)
        {
        	holder = h;
        	context = c;
        }

        @Override
        protected void onPreExecute(){
           
        }
        
        @Override
        protected ComposerDisplayInfo doInBackground(ViewHolder ... holders) {
        	
        	ComposerDisplayInfo composerDisplayInfo = null;
        	
        	holder = holders[0];
        	composerName = holder.composerName;
        	
        	try{
        		
        		// Only the length of the returned array is used; a null or empty result leaves the
        		// count unset.
        		SongInfo[] songIds = MusicUtils.getComposerSongsByName(context, composerName, null);
        		
        		if(songIds != null && songIds.length > 0)
        		{
        			composerDisplayInfo = new ComposerDisplayInfo();
        			composerDisplayInfo.songCount = songIds.length;
        		}
        		
        	} catch (Exception e) {
        		
        	}
        	
        	// Exceptions from the lookup are swallowed, so a failure also returns null.
        	return composerDisplayInfo;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            
        }
        
        @Override
        protected void onPostExecute(ComposerDisplayInfo composerDisplayInfo) {
        	
        	// The holder may have been rebound to another composer meanwhile, so the name is
        	// checked again here.
        	if(composerDisplayInfo != null && TextUtils.equals(composerName, holder.composerName))
        	{
        		// A non-null result always has at least one song, so this gives "1 song" for one
        		// and, for example, "12 songs" for twelve.
        		if(composerDisplayInfo.songCount != 1)
        			holder.txtComposerInfoItem.setText(composerDisplayInfo.songCount + " songs");
        		else
        			holder.txtComposerInfoItem.setText(composerDisplayInfo.songCount + " song");
        	}
        }
        
        @Override
        protected void onCancelled()
        {

        }
	}
}
