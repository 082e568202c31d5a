/*
 * Supplies a Wear list with rows that each show a title and a subtitle taken from two parallel
 * string arrays at the same index. The list calls onCreateViewHolder to inflate a row and capture
 * its two text views once, then onBindViewHolder to fill them for a position. getItemCount sets
 * how many positions exist from the titles array alone. Errors are logged with a fixed tag prefix,
 * and only row creation rethrows.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RemixCommandsAdapter extends WearableListView.Adapter {
    /**
     * getItemCount reads this array's length, so it must be non-null before the list asks for its
     * size, and the subtitles array must be at least as long.
     */
    private String[] mTitlesDataset = null;
    private String[] mSubtitlesDataset = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView tvRemixCommandTitle;
        private TextView tvRemixCommandSubtitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            try {
                tvRemixCommandTitle = (TextView) itemView.findViewById(R.id.tvRemixCommandTitle);
                tvRemixCommandSubtitle = (TextView) itemView.findViewById(R.id.tvRemixCommandSubtitle);
            }
            catch (Exception e) {
                // If the lookup throws, it is only logged, so the fields stay null and
                // onBindViewHolder later fails and logs for that row.
                Log.e("com.velbelor.musicplayerremix:ERROR in RemixCommandsAdapter ItemViewHolder", e.getMessage(), e);
            }
        }
    }

    public RemixCommandsAdapter(Context context, String[] titlesDataset, String[] subtitlesDataset) {
        try {
            Log.i("com.velbelor.musicplayerremix:RemixCommandsAdapter constructor", "constructor");
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mTitlesDataset = titlesDataset;
            mSubtitlesDataset = subtitlesDataset;
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in RemixCommandsAdapter constructor", e.getMessage(), e);
        }
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            Log.i("com.velbelor.musicplayerremix:RemixCommandsAdapter onCreateViewHolder", "onCreateViewHolder");
            // Inflating with a null parent ignores the item layout's root layout parameters. A
            // failure is thrown on with its cause.
            return new ItemViewHolder(mInflater.inflate(R.layout.listitem_remixcommands, null));
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in RemixCommandsAdapter onCreateViewHolder", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        try {
            // The cast holds because every holder is created by onCreateViewHolder.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView tvRemixCommandTitle = itemHolder.tvRemixCommandTitle;
            TextView tvRemixCommandSubtitle = itemHolder.tvRemixCommandSubtitle;
            // Both arrays use the same index. With 3 titles and 2 subtitles, position 2 sets the
            // title, the subtitle lookup throws, the catch logs it, and the row's tag keeps its
            // old value.
            tvRemixCommandTitle.setText(mTitlesDataset[position]);
            tvRemixCommandSubtitle.setText(mSubtitlesDataset[position]);
            holder.itemView.setTag(position);
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in RemixCommandsAdapter onBindViewHolder", e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return mTitlesDataset.length;
    }
}
