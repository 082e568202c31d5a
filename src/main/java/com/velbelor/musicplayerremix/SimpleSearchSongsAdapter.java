/*
 * Binds song rows from a cursor into the items of a search list, showing each song's title above
 * an artist - album line. newView inflates the layout and caches the row's widgets in a ViewHolder
 * tag. bindView copies the cursor's title, artist and album, and their ids, into that holder. It
 * then wires the options button so that a tap opens a song more-options dialog built from the
 * holder and a held press tints it. Fast-scroll sections come from a ReversibleAlphabetIndexer on
 * the title column, which exists only after setupAlphabetIndexer has been given a cursor.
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

public class SimpleSearchSongsAdapter extends SimpleCursorAdapter  implements SectionIndexer {

    /**
     * Static logging switches, checked before each info and error log call in every instance.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    /**
     * Holder of the row whose options were opened most recently.
     */
    private ViewHolder m_selectedHolder;

    /**
     * The context must be a RemixFragmentActivity for displayOptions to get a fragment manager.
     */
    private Context m_context;
    private int m_layout;
    private int m_selectionColor;

    /**
     * Null until setupAlphabetIndexer gets a cursor, and the SectionIndexer methods fall back to
     * empty answers while it is null.
     */
    private ReversibleAlphabetIndexer m_alphaIndexer;

    public SimpleSearchSongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);

        try {
            if (m_INFO){
                Log.i("com.velbelor.musicplayerremix:" +
                                "SimpleSearchSongsAdapter constructor",
                        "selectionColor = " + selectionColor);
            }
            m_context = context;
            // Kept for later use: newView inflates m_layout, and the touch handler compares it
            // with the dark song layout.
            m_layout = layout;
            m_selectionColor = selectionColor;
        } catch (Exception e) {

        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){

        View view = null;
        try {
            LayoutInflater layoutInflate = LayoutInflater.from(context);
            view = layoutInflate.inflate(m_layout, parent, false);
            // Caching the views in the tag spares bindView a lookup on every recycled row.
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            holder.rlSongArtistAlbumItemContainer = (RelativeLayout) view.findViewById(R.id.rlSongArtistAlbumItemContainer);
            holder.rlSongItemOptions = (RelativeLayout) view.findViewById(R.id.rlSongItemOptions);
            holder.txtSongNameItem = (TextView) view.findViewById(R.id.txtSongNameItem);
            holder.txtArtistAlbumItem = (TextView) view.findViewById(R.id.txtArtistAlbumItem);
            view.setTag(holder);
        } catch (Exception e) {
            // Inflation or lookup failures surface as unchecked exceptions rather than a null row.
            throw new RuntimeException(e);
        }

        return view;
    }

    @Override
    public void bindView(View view,  final Context context,  final Cursor cursor){

        try {
            // Relies on the tag set in newView; a view from elsewhere would have no holder.
            final ViewHolder holder = (ViewHolder) view.getTag();

            holder.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            holder.txtSongNameItem.setText(holder.songName);

            holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            // Joined with " - "; for example, artist "Artist" and album "Album" display as "Artist
            // - Album".
            String artistAlbum = holder.artistName + " - " + holder.albumName;
            holder.txtArtistAlbumItem.setText(artistAlbum);

            // The ids are not shown; they are kept so the options dialog can act on this song, its
            // album and its artist.
            holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
            holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

            // Each bind replaces the listeners, so a tap opens the dialog for the song the row
            // shows now.
            holder.rlSongItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" +
                                            "SimpleSearchSongsAdapter rlSongItemOptions onClick",
                                    "Now Playing list option click detected");
                        }
                        displayOptions(view, holder);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:" +
                                            "ERROR in SimpleSearchSongsAdapter rlSongItemOptions onClick",
                                    e.getMessage(), e);
                        }
                    }
                }
            });

            holder.rlSongItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    try {
                        int actionCode = motionEvent.getAction();
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" +
                                            "SimpleSearchSongsAdapter rlSongItemOptions onTouch",
                                    "Now Playing list option touch - action = " +
                                            actionCode);
                        }
                        // Tinting waits 75 ms, so a quick tap that lifts first cancels it and the
                        // button never flashes.
                        if (actionCode == MotionEvent.ACTION_DOWN){
                            // Highlight the options button only if the press lasts a moment
                            checkSelectionTimer = new Runnable() {
                                @Override
                                public void run() {
                                    view.setBackgroundColor(m_selectionColor);
                                }
                            };

                            handler.postDelayed(checkSelectionTimer, 75);
                        } else if ((actionCode == MotionEvent.ACTION_UP) ||
                                (actionCode == MotionEvent.ACTION_CANCEL)){
                            // Drops the pending tint held in the shared field. The background is
                            // then reset to transparent for the dark song layout, and to the fixed
                            // color 0x99000000 otherwise.
                            handler.removeCallbacks(checkSelectionTimer);
                            if (m_layout == R.layout.songs_list_item_dark){
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(0x99000000);
                            }
                        }
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:" +
                                            "ERROR in SimpleSearchSongsAdapter rlSongItemOptions onClick",
                                    e.getMessage(), e);
                        }
                    }
                    // Not consuming the touch lets the click listener still fire.
                    return false;
                }
            });

        } catch (Exception e) {
            // Errors while binding are logged and swallowed; the row keeps whatever fields were
            // set before the failure.
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:" +
                                "ERROR in SimpleSearchSongsAdapter bindView",
                        e.getMessage(), e);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the adapter, which runs the delayed tint.
     */
    private Handler handler = new Handler();
    private Runnable checkSelectionTimer;

    private void displayOptions(final View view, final ViewHolder holder) {
        if (m_INFO) {
            Log.i("com.velbelor.musicplayerremix:" +
                            "SimpleSearchSongsAdapter displayOptions",
                    "displayOptions");
        }
        m_selectedHolder = holder;

        String moreOptionsTitle;

        // Throws if m_context is not a RemixFragmentActivity; the caller's catch logs it.
        android.support.v4.app.FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        // Title example: artist "A" and song "B" give the title A - "B".
        moreOptionsTitle = holder.artistName + " - \"" + holder.songName + "\"";
        SongMoreOptionsDialogFragment moreOptionsDialog = new SongMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context,moreOptionsTitle,holder.songId,
                            holder.songName, holder.albumName, holder.artistName,
                            holder.albumId, holder.artistId);

        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer, every section maps to position 0.
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getPositionForSection (section);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Without an indexer, every position reports section 0.
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSectionForPosition (position);
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Null tells the list there are no section labels.
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSections ();
        }
        return null;
    }

    /**
     * Call this with each new cursor. A non-null cursor swaps into the existing indexer, or builds
     * one on the title column with sections for space, digits and A to Z. A null cursor detaches
     * and discards the indexer.
     */
    public void setupAlphabetIndexer (Cursor cursor) {
        if (cursor != null) {
            if (m_alphaIndexer == null) {
                if (m_alphaIndexer != null) {
                    m_alphaIndexer.setCursor (null);
                    m_alphaIndexer = null;
                }
                m_alphaIndexer = new ReversibleAlphabetIndexer (cursor,
                        cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
                        " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
            }
            else {
                m_alphaIndexer.setCursor (cursor);
            }
        }
        else {
            if (m_alphaIndexer != null) {
                m_alphaIndexer.setCursor (null);
                m_alphaIndexer = null;
            }
        }
    }

    /**
     * Per-row cache of views, plus the names and ids that displayOptions hands to the song dialog;
     * stored in the row's tag.
     */
    static class ViewHolder {
        int             layoutResource;
        RelativeLayout rlSongArtistAlbumItemContainer;
        RelativeLayout rlSongItemOptions;
        TextView txtSongNameItem;
        TextView txtArtistAlbumItem;
        String  songName;
        long    songId;
        String  artistName;
        long    artistId;
        String  albumName;
        long    albumId;
    }
}
