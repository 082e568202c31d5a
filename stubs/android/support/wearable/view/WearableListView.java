/*
 * Stand-in for the Android Wear support library's WearableListView (not served): a plain ListView
 * that shows a WearableListView.Adapter (view holders made by onCreateViewHolder and filled by
 * onBindViewHolder) and reports a tapped row to its ClickListener. No centre-snapping or
 * item scaling.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.IdentityHashMap;
import java.util.Map;

public class WearableListView extends ListView {
	private ClickListener mClickListener;

	public WearableListView(Context context) {
		super(context);
		init();
	}

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WearableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder holder = ((HolderAdapter) getAdapter()).mHolders.get(view);
				if (mClickListener != null && holder != null) {
					mClickListener.onClick(holder);
				}
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter == null ? null : new HolderAdapter(adapter));
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public interface ClickListener {
		void onClick(ViewHolder viewHolder);

		/**
		 * This stub never calls onTopEmptyRegionClick; the library's list calls it when the space
		 * above the first row is tapped.
		 */
		void onTopEmptyRegionClick();
	}

	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView must not be null");
			}
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter {
		private BaseAdapter mObserver;

		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public abstract int getItemCount();

		public void notifyDataSetChanged() {
			if (mObserver != null) {
				mObserver.notifyDataSetChanged();
			}
		}
	}

	/** Shows a WearableListView.Adapter through the ListView's own adapter interface. */
	private static final class HolderAdapter extends BaseAdapter {
		private final Adapter mAdapter;
		private final Map<View, ViewHolder> mHolders = new IdentityHashMap<View, ViewHolder>();

		HolderAdapter(Adapter adapter) {
			mAdapter = adapter;
			adapter.mObserver = this;
		}

		@Override
		public int getCount() {
			return mAdapter.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = convertView == null ? null : mHolders.get(convertView);
			if (holder == null) {
				// The view type is always 0 here, whereas the library's RecyclerView-based list
				// passes the adapter's own view type for the position.
				holder = mAdapter.onCreateViewHolder(parent, 0);
				mHolders.put(holder.itemView, holder);
			}
			mAdapter.onBindViewHolder(holder, position);
			return holder.itemView;
		}
	}
}
