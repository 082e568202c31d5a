package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter for video search results read from maps keyed by the view names, with a marker on the
 * row that is playing now.
 */
public class SimpleYouTubeAdapter extends SimpleAdapter {
	//debugging
	private final boolean m_INFO = true;
	/**
	 * Unused in this class; the constructor and the outer catch log regardless.
	 */
	private final boolean m_ERROR = true;
	
	//activity context
	private Context m_context;
	
	//resource(s)
	private int m_layout;
	
	//ListView data array
	private List<Map<String, ?>> m_data;

	
	/*
	 * Constructor
	 */
	public SimpleYouTubeAdapter(Context context, List<Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		//call super's constructor
		super(context, data, resource, from, to);
		
		//catch any errors
		try {
			//save references
			m_context = context;
			// Saved in each holder only; getView always inflates R.layout.youtube_list_item.
			m_layout = resource;
			// Kept so getView can read Bitmap and String values directly by key; a value of
			// another type throws ClassCastException.
			m_data = data;
		} catch (Exception ex) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SimpleYouTubeAdapter constructor", ex.getMessage(), ex);
		}
	}
	
	
	
	
	
	/*
	 * getView - called everytime an item row is displayed/redisplayed
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A failure returns null, which the list cannot display.
		try {
			//holder of final view instance to return to calling method
			View v = convertView;
			
			//check if convertView is null, if it is we have a new row, otherwise it's a recycled row
			if(convertView==null)
	        {
				// Recycled rows skip inflation, but every field below is set again, so no value
				// from an earlier row is left.
				LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.youtube_list_item, null);
	        }
	        
	        // A new holder is made on every call and never tagged, so findViewById runs each time.
	        ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        //get reference to imgYouTubeItem in view
            holder.imgYouTubeItem = (ImageView)v.findViewById(R.id.imgYouTubeItem);
	        // A missing key sets a null bitmap and clears the image.
	        holder.imgYouTubeItem.setImageBitmap((Bitmap) m_data.get(position).get("imgYouTubeItem"));
	   
	        //get reference to txtYouTubeItem in view
            holder.txtYouTubeItem = (TextView)v.findViewById(R.id.txtYouTubeItem);
            holder.txtYouTubeItem.setText((String) m_data.get(position).get("txtYouTubeItem"));

	        //get reference to txtYouTubeChannel in view
            holder.txtYouTubeChannel = (TextView)v.findViewById(R.id.txtYouTubeChannel);
            holder.txtYouTubeChannel.setText((String) m_data.get(position).get("txtYouTubeChannel"));
	   
	        //get reference to txtYouTubeVideoDuration in view
            holder.txtYouTubeVideoDuration = (TextView)v.findViewById(R.id.txtYouTubeVideoDuration);
            holder.txtYouTubeVideoDuration.setText((String) m_data.get(position).get("txtYouTubeVideoDuration"));
            
            //save the m_data videoId
       		holder.videoId = (String) m_data.get(position).get("videoId");
       		
       		//get reference to the now playing indicator in view
       		holder.rlYouTubeNowPlayingIndicator = (RelativeLayout)v.findViewById(R.id.rlYouTubeNowPlayingIndicator);
	       	
	       	//display video indicator for now playing video
	       	if (holder.rlYouTubeNowPlayingIndicator != null) {
	       		try {
	       			// Needs m_context to be a RemixFragmentActivity with a non-null
	       			// m_youTubeVideoId; otherwise the catch below logs it and the visibility stays
	       			// as it was on the recycled row.
	       			if (((RemixFragmentActivity)m_context).m_youTubeVideoId.equals(holder.videoId)) {
	       				//display indicator
	       				holder.rlYouTubeNowPlayingIndicator.setVisibility(View.VISIBLE);
	       			} else {
	       				//hide indicator (because visibility code is in getView it needs to be cleared otherwise indicators for all selections animate)
	                    holder.rlYouTubeNowPlayingIndicator.setVisibility(View.INVISIBLE);
	       			}
	       		} catch (Exception ex) {
	       			// Tag names SimpleNowPlayingAdapter although it logs from this class.
	       			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleNowPlayingAdapter getView (setting rlYouTubeNowPlayingIndicator visibility)", ex.getMessage(), ex);
	       		}
	       	} else {
	       		// Logged even though m_INFO is not checked here.
	       		Log.i("com.velbelor.musicplayerremix:SimpleNowPlayingAdapter m_lvYouTubeVideos getView", "holder.rlYouTubeNowPlayingIndicator is NULL");
	       	}
			
	       	//return the final view instance
	       	return v;
		} catch (Exception ex) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SimpleYouTubeAdapter getView", ex.getMessage(), ex);
			// Any map value of the wrong type is still fatal: it is thrown on with its cause.
			throw new RuntimeException(ex);
		}
	}
	
	
	
	
	
	/*
	 * ViewHolder - object class holding the row's views and video id
	 */
	static class ViewHolder
	{
		//row
		int layoutResource;
		
		//views
		TextView txtYouTubeItem;
		/**
		 * Set on every call, like the other text views.
		 */
		TextView txtYouTubeChannel;
		TextView txtYouTubeVideoDuration;
		ImageView imgYouTubeItem;
		/**
		 * Optional in the layout; when absent the now-playing check is skipped.
		 */
		RelativeLayout rlYouTubeNowPlayingIndicator;
		
		/**
		 * Compared with the activity's current video id to show the marker.
		 */
		String videoId;
	}

}
