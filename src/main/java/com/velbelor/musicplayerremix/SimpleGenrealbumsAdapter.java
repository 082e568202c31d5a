/*
 * Binds a genre's album cursor to inflated row or grid views, keeping each view's children and
 * current album fields in a ViewHolder stored as the view tag. For each bound row a background
 * task fetches album art into the thumbnail. A black placeholder drawable holding a weak reference
 * to its task lets a recycled view find that task, and cancel it if it is loading a different
 * album, before a new one starts. The options area of each row highlights after a short press
 * delay and opens a more-options dialog on click. Fast-scroll section queries are answered by an
 * alphabet or year indexer, which setupAlphabetIndexer builds or retargets for a given cursor from
 * the host activity's sort order.
 */
package com.velbelor.musicplayerremix;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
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

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Album rows or grid cells of one genre (GenredetailsRBFActivity's album tab, GenrealbumListFragment)
 * with album art loaded off the UI thread; also a SectionIndexer that forwards to whichever of the
 * alphabet or year indexer matches the genre album sort order.
 */
public class SimpleGenrealbumsAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Logging switches: m_INFO gates every Log.i call in the class and m_ERROR every Log.e call.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    private Context m_context;
    /**
     * Layout resource that newView inflates; setResource swaps it, which affects only views
     * inflated after the change.
     */
    private int m_layout;

    private ReversibleAlphabetIndexer m_alphaIndexer;
    private ReversibleYearIndexer m_yearIndexer;
    /**
     * Sort order seen by the last setupAlphabetIndexer call that had a cursor; -1 means none yet,
     * so the first call with a cursor builds a fresh indexer.
     */
    private int m_lastSortOrderId = -1;
    // selection
    private Handler handler = new Handler();
    /**
     * Pending highlight runnable for the options area. It is one field shared by all rows, so each
     * ACTION_DOWN replaces it and ACTION_UP or ACTION_CANCEL removes whichever runnable was posted
     * last.
     */
    private Runnable checkSelectionTimer;
    /**
     * Caches a view's children plus the album fields of the row it is currently bound to; the art
     * task and the options dialog read those fields.
     */
    static class ViewHolder {
    	/**
    	 * Layout the view was inflated from, used to choose the unselected background when a touch
    	 * is released.
    	 */
    	int layoutResource;
        TextView txtGenrealbumNameItem;
        TextView txtGenrealbumNumSongsItem;
        RelativeLayout rlGenrealbumItemOptions;
        RelativeLayout rlGenrealbumItemContainer;
        ImageView imgAlbumArtThumbnail;
        long albumId;
        int numSongs;
        String albumName;
        String artistName;
    }
    /**
     * Holder of the row whose options dialog was opened last.
     */
    private ViewHolder m_selectedHolder;
    private int m_selectionColor;

    /**
     * Cursor, column mapping and flags go to SimpleCursorAdapter. The context must also be a
     * RemixFragmentActivity for displayOptions and a GenredetailsRBFActivity for
     * setupAlphabetIndexer.
     */
    public SimpleGenrealbumsAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, cursor, from, to, flags);
        try {
            if (m_INFO)
                Log.i("com.velbelor.musicplayerremix:SimpleGenrealbumsAdapter constructor", "selectionColor = " + selectionColor);
            m_context = context;
            m_layout = layout;
            m_selectionColor = selectionColor;
        } catch (Exception e) {
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with attachToRoot false lets the list attach the view itself while the
            // view still gets parent's layout params.
            v = inflater.inflate(m_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            // Any id missing from the inflated layout leaves its holder field null.
            holder.rlGenrealbumItemContainer = (RelativeLayout) v.findViewById(R.id.rlArtistalbumGridItemContainer);
            holder.rlGenrealbumItemOptions = (RelativeLayout) v.findViewById(R.id.rlArtistalbumGridItemOptions);
            holder.txtGenrealbumNameItem = (TextView) v.findViewById(R.id.txtArtistalbumGridNameItem);
            holder.txtGenrealbumNumSongsItem = (TextView) v.findViewById(R.id.txtArtistalbumGridNumSongsItem);
            holder.imgAlbumArtThumbnail = (ImageView) v.findViewById(R.id.imgAlbumArtThumbnail);
            v.setTag(holder);
        } catch (Exception e) {
            // Any failure is rethrown unchecked rather than returning a null view.
            throw new RuntimeException(e);
        }

        return v;
    }

    @Override
    public void bindView(View v, Context context, final Cursor cursor) {

        try {
            // The holder was attached in newView; for a recycled view it still holds the previous
            // row's album fields until they are overwritten below.
            final ViewHolder holder = (ViewHolder) v.getTag();

            // Get the genrealbum name from the cursor
            holder.albumName = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            holder.txtGenrealbumNameItem.setText(holder.albumName);

            // Get num songs from cursor
            holder.numSongs = cursor.getInt(cursor
                    .getColumnIndexOrThrow("numsongs"));
            // Plural unless the count is exactly one: 0 gives "0 songs", 1 gives "1 song", 12
            // gives "12 songs".
            if (holder.numSongs != 1)
                holder.txtGenrealbumNumSongsItem.setText(String.valueOf(holder.numSongs) + " " + "songs");
            else
                holder.txtGenrealbumNumSongsItem.setText(String.valueOf(holder.numSongs) + " " + "song");
            // albumId has to be set before cancelPotentialDownload runs, because that method
            // compares it with the album of the task already on this view.
            holder.albumId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
            holder.artistName = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));

            try {
                // Retrieve the download task from the ImageView
                if (holder.imgAlbumArtThumbnail!=null && cancelPotentialDownload(holder)) {
                    GenrealbumArtAsyncTask task = new GenrealbumArtAsyncTask(m_context, holder);
                    DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                    holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
                    try {
                        task.execute(holder);
                    } catch (RejectedExecutionException e) {
                        // The task executor is full; skip this one.
                    }
                }

            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenrealbumsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
            }

            // setOnClickListener replaces the listener from any earlier bind, so a click uses the
            // holder of the current bind.
            holder.rlGenrealbumItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Options clicked
                    try {
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick", "Now Playing list option click detected");
                        displayOptions(v, holder);
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick", e.getMessage(), e);
                    }
                }
            });

            holder.rlGenrealbumItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        int action = event.getAction();
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:SimpleGenrealbumsAdapter rlGenrealbumItemOptions onTouch", "Now Playing list option touch - action = " + action);
                        // The highlight is applied only after 75 ms. A brief tap, or a touch
                        // cancelled before then because it became a scroll, removes the runnable
                        // and never changes the colour.
                        if (action==MotionEvent.ACTION_DOWN) {
                            checkSelectionTimer = new Runnable() {
                                public void run() {
                                    v.setBackgroundColor(m_selectionColor);
                                }
                            };
                            handler.postDelayed(checkSelectionTimer, 75);
                        } else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(checkSelectionTimer);
                            // Restore the unselected background for the layout this view was
                            // inflated with: the list row goes back to transparent
                            if (holder.layoutResource==R.layout.rb_albumbrowse)
                                v.setBackgroundColor(Color.TRANSPARENT);
                            else
                                v.setBackgroundColor(0x99000000);
                        }
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick", e.getMessage(), e);
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs and onClick fires.
                    return false;
                }
            });

        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenrealbumsAdapter bindView", e.getMessage(), e);
        }
    }

    /**
     * Black placeholder shown while the art loads. It holds its task only weakly, so the drawable
     * does not keep a finished or cancelled task alive, and it lets code identify the task from
     * the ImageView alone.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<GenrealbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(GenrealbumArtAsyncTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<GenrealbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public GenrealbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns the task attached to the holder's thumbnail. It returns null when the holder is null
     * or when the drawable is not a placeholder, for example after real art has replaced it.
     */
    private static GenrealbumArtAsyncTask getBitmapDownloaderTask(ViewHolder h) {
        if (h != null) {
            final Drawable drawable = h.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                final DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new download should start. Example: a view bound to album 12 is rebound
     * to album 40, so the task's 12 differs from 40, the task is cancelled and the method returns
     * true. If the view is rebound to album 12 while that task runs, it returns false. A task's
     * albumId is -1 until doInBackground starts, so a task still queued is cancelled and replaced.
     */
    private static boolean cancelPotentialDownload(ViewHolder h) {
        boolean doDownload = true;
        GenrealbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(h);
        if (bitmapDownloaderTask != null) {
            long bitmapGenrealbumId = bitmapDownloaderTask.albumId;
            if ((bitmapGenrealbumId != -1) && (bitmapGenrealbumId == h.albumId)) {
                // The album is the same, so don't re-download
                doDownload = false;
            } else {
                // Cancel previous task
                bitmapDownloaderTask.cancel(true);
            }
        }
        return doDownload;
    }

    /**
     * Loads one album's art in the background and sets it on the holder's thumbnail on the UI
     * thread.
     */
    private class GenrealbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        private long songId = -1;
        /**
         * albumId stays -1 until doInBackground copies it from the holder; cancelPotentialDownload
         * relies on this.
         */
        private long albumId = -1;
        private ViewHolder holder;
        private Context context;

        public GenrealbumArtAsyncTask(Context context, ViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
            Bitmap bm = null;
            // The holder passed to execute replaces the one given to the constructor; bindView
            // passes the same object to both.
            holder = params[0];
            songId = -1;
            albumId = (long) holder.albumId;
            
            // Try the album art thumbnail first, then fall back to the artwork lookups.
            try {
                // Three lookups run in order, each only when the previous one returned null: a
                // thumbnail from the URI formed by appending the album id, artwork for the album
                // id, then artwork with album -1. songId stays -1 throughout, and every lookup is
                // sized to the thumbnail view's current dimensions.
                long album_id = albumId;
                Uri sArtworkUri = Uri.parse("album_art");
                Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
                try {
                    bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
                } catch (Exception e) {
                    // No need to log
                }
                if (bm==null) {
                    bm = MusicUtils.getArtwork(context, true, songId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
                }
                if (bm==null) {
                    bm = MusicUtils.getArtwork(context, true, songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
                }
            } catch (Exception e) {
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the black placeholder in place. A task cancelled before it
            // finishes gets onCancelled instead of this method, so it never sets a bitmap.
            if (result != null)
                holder.imgAlbumArtThumbnail.setImageBitmap(result);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public void setResource(int resource) {
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:SimpleGenrealbumsAdapter setResource", "resource = " + resource);
        // Existing views keep the layoutResource recorded in their holders.
        m_layout = resource;
    }

    private void displayOptions(View v, ViewHolder holder) {
    	if (m_INFO)
    		Log.i("com.velbelor.musicplayerremix:SimpleGenrealbumsAdapter displayOptions", "displayOptions");
        // Save the view holder
        m_selectedHolder = holder;

        // The cast requires m_context to be a RemixFragmentActivity.
        FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
        // Example: artist Band and album Live give the title Band - "Live".
        String title = holder.artistName + " - \"" + holder.albumName + "\"";
        GenrealbumMoreOptionsDialogFragment moreOptionsDialog = new GenrealbumMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context, title, holder.albumId, holder.albumName, holder.artistName);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }

    @Override
    public int getPositionForSection(int section) {
        // All three SectionIndexer methods prefer the alphabet indexer, then the year indexer.
        // With neither, positions and sections are 0 and the section array is null.
        return m_alphaIndexer!=null ? m_alphaIndexer.getPositionForSection(section) : (m_yearIndexer!=null ? m_yearIndexer.getPositionForSection(section) : 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        return m_alphaIndexer!=null ? m_alphaIndexer.getSectionForPosition(position) : (m_yearIndexer!=null ? m_yearIndexer.getSectionForPosition(position) : 0);
    }

    @Override
    public Object[] getSections() {
        return m_alphaIndexer!=null ? m_alphaIndexer.getSections() : (m_yearIndexer!=null ? m_yearIndexer.getSections() : null);
    }

    /**
     * Meant to be called with each new cursor; a null cursor drops both indexers.
     */
    public void setupAlphabetIndexer(Cursor cursor) {
        if (cursor!=null) {
            // The sort order is read from the hosting activity, so m_context must be a
            // GenredetailsRBFActivity here. Orders 0 and 1 index album names forwards and
            // backwards; 2 and 3 index "minyear" with the reverse flag true and false. Any other
            // order leaves both indexers untouched.
            switch (((GenredetailsRBFActivity)m_context).m_genrealbumSortOrderId) {
                case 0:
                    if (m_yearIndexer!=null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    // An existing alphabet indexer is retargeted to the new cursor unless the last
                    // order was the reverse alphabetic one. Its direction is fixed at
                    // construction, so switching from order 1 to order 0 builds a new indexer, as
                    // does a first call when no indexer exists.
                    if (m_alphaIndexer!=null && !(m_lastSortOrderId==1)) {
                        m_alphaIndexer.setCursor(cursor);
                    } else {
                        if (m_alphaIndexer!=null) {
                            m_alphaIndexer.setCursor(null);
                            m_alphaIndexer = null;
                        }
                        m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
                    }
                    break;
                case 1:
                    if (m_yearIndexer!=null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    // Mirror of order 0: the indexer is rebuilt after order 0, because it was
                    // built with the forward alphabet and reverse flag false.
                    if (m_alphaIndexer!=null && !(m_lastSortOrderId==0)) {
                        m_alphaIndexer.setCursor(cursor);
                    } else {
                        if (m_alphaIndexer!=null) {
                            m_alphaIndexer.setCursor(null);
                            m_alphaIndexer = null;
                        }
                        m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
                    }
                    break;
                case 2:
                    if (m_alphaIndexer!=null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    // An existing year indexer is reused unless it was built for order 3 with the
                    // opposite reverse flag.
                    if (m_yearIndexer!=null && !(m_lastSortOrderId==3)) {
                        m_yearIndexer.setCursor(cursor);
                    } else {
                        if (m_yearIndexer!=null) {
                            m_yearIndexer.setCursor(null);
                            m_yearIndexer = null;
                        }
                        m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex("minyear"), true);
                    }
                    break;
                case 3:
                    if (m_alphaIndexer!=null) {
                        m_alphaIndexer.setCursor(null);
                            m_alphaIndexer = null;
                    }
                    // Rebuilt after order 2 for the same reason, since that indexer carries
                    // reverse flag true.
                    if (m_yearIndexer!=null && !(m_lastSortOrderId==2)) {
                        m_yearIndexer.setCursor(cursor);
                    } else {
                        if (m_yearIndexer!=null) {
                            m_yearIndexer.setCursor(null);
                            m_yearIndexer = null;
                        }
                        m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex("minyear"), false);
                    }
                    break;
                default:
                    break;
            }
            // Recorded even for unknown orders, so the next call compares against this value.
            m_lastSortOrderId = ((GenredetailsRBFActivity)m_context).m_genrealbumSortOrderId;
        } else {
            if (m_alphaIndexer!=null) {
                m_alphaIndexer.setCursor(null);
                m_alphaIndexer = null;
            }
            if (m_yearIndexer!=null) {
                m_yearIndexer.setCursor(null);
                m_yearIndexer = null;
            }
        }
    }

}
