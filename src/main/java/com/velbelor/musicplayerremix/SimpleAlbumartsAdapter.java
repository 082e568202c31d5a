/*
 * Binds album-art rows for a list. Each row map supplies a Bitmap under imgAlbumartPreview and a
 * size text under txtAlbumartSize, and getView puts them into the listrow_albumart_item layout.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleAlbumartsAdapter extends SimpleAdapter {
	/**
	 * When true, the constructor logs the color argument; the color is used for nothing else.
	 */
	private static boolean m_INFO = true;

	private int m_layout;
	private Context m_context;
	/**
	 * Same list given to SimpleAdapter; getView indexes it by row position, so it has to stay in
	 * step with the adapter's count.
	 */
	private List<Map<String, ?>> m_data;

	public SimpleAlbumartsAdapter(Context context, List<Map<String, ?>> data,
			int resource, String[] from, int[] to, int color) {
		super(context, data, resource, from, to);
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix" + ":" + "SimpleAlbumartsAdapter constructor", "selectionColor = " + color);
			
			m_context = context;
			m_layout = resource;
			m_data = data;
		} catch (Exception ex) {
		}
	}

	static class ViewHolder {
		int layoutResource;
		ImageView imgAlbumartPreview;
		TextView txtAlbumartSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// A recycled convertView is reused as is; only a null one causes a fresh inflate with
			// no parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.listrow_albumart_item, null);
			}
			// The holder is built anew on each call and lives only within it, so the views are
			// looked up again every time.
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;

			holder.imgAlbumartPreview = (ImageView) view.findViewById(R.id.imgAlbumartPreview);
			// A missing key yields null and clears the image; a value of the wrong type throws
			// ClassCastException, which is handled below.
			holder.imgAlbumartPreview.setImageBitmap((Bitmap) m_data.get(position).get("imgAlbumartPreview"));

			holder.txtAlbumartSize = (TextView) view.findViewById(R.id.txtAlbumartSize);
			holder.txtAlbumartSize.setText((String) m_data.get(position).get("txtAlbumartSize"));
		} catch (Exception ex) {
			// If anything fails, the cause is logged and rethrown to the list.
			Log.e("com.velbelor.musicplayerremix" + ":" + "SimpleAlbumartsAdapter getView", "Cannot bind row " + position, ex);
			throw new IllegalStateException("Cannot bind album-art row " + position, ex);
		}
		return view;
	}
}
