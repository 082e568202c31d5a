/*
 * Shows bookmark titles from a list of maps, paired by index with a list of bookmark ids, and lets
 * the user delete a bookmark from its row. getView inflates bookmarks_list_item when no view is
 * recycled, stores the row position on the delete area, hides that area for ids below zero, and
 * attaches click and touch listeners. A delete click removes the row through
 * BookmarksContentProvider, asks the bound service to refresh its bookmarks, redraws the bookmarks
 * screen if that is the host, and then drops the entry from both lists so they stay aligned. Any
 * failure during the delete shows an alert instead.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleBookmarksAdapter  extends SimpleAdapter {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Context m_context;
	/**
	 * Must match m_data in length and order, since one position indexes both; a negative id marks
	 * a row that cannot be deleted.
	 */
	private List<Integer> m_bookmarkIds;
	private int m_layout;
	private List<Map<String, ?>> m_data;
	private int m_selectionColor;
	private Handler handler = new Handler();
	/**
	 * Shared by every row, so it only holds the runnable from the latest ACTION_DOWN.
	 */
	private Runnable checkSelectionTimer;
	
	public SimpleBookmarksAdapter(Context context, List<Map<String, ?>> data, int listItemLayoutId, String[] from, int[] to, List<Integer> bookmarkIds, int selectionColor) {
		super(context, data, listItemLayoutId, from, to);
		try {
			if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = listItemLayoutId;
			m_bookmarkIds = bookmarkIds;
			m_data = data;
			m_selectionColor = selectionColor;
		}catch(Exception e) {
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	    View view = convertView;
	    
		try {
			if ( convertView == null )
			{
				LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.bookmarks_list_item, null);
			}
	        // A fresh holder is built on every call and is not stored as the view's tag.
	        holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        holder.rlBookmarkItemDelete = (RelativeLayout)view.findViewById(R.id.rlBookmarkItemDelete);
	        // The click listener reads this tag back, so it uses the position from the row's most
	        // recent bind.
	        holder.rlBookmarkItemDelete.setTag(R.id.CONVERT_VIEW_ITEM_POSITION_KEY, position);
	        if(m_bookmarkIds.get(position) < 0) {
	        	// Don't show delete element for this bookmark
	        	holder.rlBookmarkItemDelete.setVisibility(View.GONE);
	        }else {
	        	holder.rlBookmarkItemDelete.setVisibility(View.VISIBLE);
	        }
	        holder.txtBookmarkTitle = (TextView)view.findViewById(R.id.txtBookmarkTitle);
	        holder.txtBookmarkTitle.setText((String)m_data.get(position).get("txtBookmarkTitle"));
	        
	        holder.rlBookmarkItemDelete.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		String errDetails = "";
					// Stays -1 if reading the tag fails, which skips the refresh and removal steps
					// below.
					int position = -1;
	        		try {
	        			if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "Bookmarks list delete click detected");
	        			// Get bookmark id of selected item
						position = (Integer)v.getTag(R.id.CONVERT_VIEW_ITEM_POSITION_KEY);
						int bookmarkId = m_bookmarkIds.get(position);
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "position = " + position + ", bookmarkId = " + bookmarkId);
						// For a bookmark id of 7 this yields the selection "_id = 7".
						String whereStr = MediaStore.Audio.AudioColumns._ID + " = " + bookmarkId;
						int rowsDeleted = m_context.getContentResolver().delete(BookmarksContentProvider.CONTENT_URI, whereStr, null);
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "rowsDeleted = " + rowsDeleted);
						// Deleting zero rows is treated as a failure so it reaches the alert path.
						if(rowsDeleted <= 0) {
							throw new Exception(m_context.getResources().getString(R.string.no_rows_deleted));
						}
					}catch(Exception e) {
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksAdapter rlBookmarkItemDelete onClick", e.getMessage(), e);
						errDetails = e.getMessage();
					}
	        		// errDetails only changes inside the catch, so a replaced value means the
	        		// delete failed.
	        		if(errDetails != "") {
         		           new AlertDialog.Builder(m_context)
	       		            .setTitle(R.string.generic_error_alert_title)
	       		            .setMessage("Error Details: " + errDetails)
	       		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	       		                @Override
	       		                public void onClick(DialogInterface dialog, int whichButton) {
	       		                }
	       		            })
	       		            .setCancelable(false)
	       		            .show();
         		    }else {
         		    	if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "Deleting bookmark row in list");
	         		    // Tell service to refresh our local internal list of bookmarks since we've just deleted it
						// A valid position means a delete really happened
						if(position >= 0) {
							try {
								((RemixFragmentActivity)m_context).mService.refreshBookmarks();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
		         		    // Refresh our UI to show changed Bookmark list
		         		   try {
		         				// An exact class match, so subclasses of BookmarksRBFActivity take
		         				// the else branch.
		         				if(m_context.getClass() == BookmarksRBFActivity.class) {
		         					if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "About to refresh list on Bookmarks screen");
		         					// Show the new list of bookmarks
									((BookmarksRBFActivity)m_context).displayViewSelector(((MusicPlayerRemix)((BookmarksRBFActivity)m_context).getApplication()).m_prefs.getInt("defaultBookmarksDisplayView", 0), true);
		         				}else {
		         					if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "NOT on Bookmarks screen");
		         				}
		         			} catch (Exception e) {
		         				e.printStackTrace();
		         			}
		         		    
			         		// position is an int, so List.remove removes by index rather than by
			         		// the Integer value.
			         		m_bookmarkIds.remove(position);
			         		m_data.remove(position);
			         		SimpleBookmarksAdapter.this.notifyDataSetChanged();
			         		// When the last bookmark is removed the host's bookmarks dialog is
			         		// closed; m_context must be a RemixFragmentActivity.
			         		if(getCount() <= 0) {
			         			((RemixFragmentActivity)m_context).dismissBookmarksDialog();
			         		}
						}
         		    }
	        	}
	        });
	        holder.rlBookmarkItemDelete.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleBookmarksAdapter rlBookmarkItemDelete onTouch", "Bookmarks list delete touch - action = " + action);
						if (action == MotionEvent.ACTION_DOWN) {
	                        checkSelectionTimer = new Runnable() {
	                            @Override
	                            public void run() {
	                            	// Set selected background color
	                            	v.setBackgroundColor(m_selectionColor);
	                            }
	                        };
	                        // The highlight appears only if the press lasts past 75 ms; release or
	                        // cancel removes it and resets the background to transparent.
	                        handler.postDelayed(checkSelectionTimer, 75);
						}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							handler.removeCallbacks(checkSelectionTimer);
							v.setBackgroundColor(0);
			    		}
					}catch (Exception e) {
						if(m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimpleBookmarksAdapter rlBookmarkItemDelete onClick", e.getMessage(), e);
					}
					// Returning false leaves the event unconsumed so the delete click still fires.
					return false;
				}
			});
		}catch(Exception e) {
			// Failures building the row are rethrown unchecked, since no usable view can be
			// returned.
			throw new RuntimeException(e);
		}
	    return view;
	}
	static class ViewHolder
	{
		RelativeLayout rlBookmarkItemDelete;
		TextView txtBookmarkTitle;
		int layoutResource;
	}
}
