/*
 * Binds genre rows from a cursor into the items of a search list. Each row's name is filled at
 * once, and its song count is filled later by a background task. newView inflates the layout and
 * stores the row's widgets in a ViewHolder tag. bindView reads the cursor into that holder, starts
 * a DetailsAsyncTask keyed on the holder's genre id, and wires the options button so that a tap
 * opens a more-options dialog and a held press tints it. Fast-scroll sections come from a
 * ReversibleAlphabetIndexer, which exists only after setupAlphabetIndexer has been given a cursor.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

public class SimpleSearchGenresAdapter extends SimpleCursorAdapter  implements SectionIndexer {

    /**
     * Logging switches checked before every info and error log call; being static, they apply to
     * all instances at once.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    /**
     * Set by the constructor. The context starts count tasks and must be a RemixFragmentActivity
     * for the options dialog.
     */
    private Context m_context;
    /**
     * Drives inflation in newView and picks the reset color in the touch handler.
     */
    private int m_layout;
    private int m_selectionColor;
    /**
     * Holder of the row whose options were opened most recently.
     */
    private ViewHolder m_selectedHolder;

    /**
     * Null until setupAlphabetIndexer receives a cursor; while null, the SectionIndexer methods
     * report no sections.
     */
    private ReversibleAlphabetIndexer m_alphaIndexer;

    public SimpleSearchGenresAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);

        try {
            if (m_INFO){
                Log.i("com.velbelor.musicplayerremix:" +
                        "SimpleSearchGenresAdapter constructor",
                        "selectionColor = " + selectionColor);
            }
            m_context = context;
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
            // Inflating with attachToRoot false leaves attaching the row to the list itself.
            view = layoutInflate.inflate(m_layout, parent, false);
            // The holder caches the row's views so that bindView, which runs again for every
            // recycled row, does not look them up each time.
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            holder.rlGenreItemContainer = (RelativeLayout) view.findViewById(R.id.rlGenreItemContainer);
            holder.rlGenreItemOptions = (RelativeLayout) view.findViewById(R.id.rlGenreItemOptions);
            holder.txtGenreInfoItem = (TextView) view.findViewById(R.id.txtGenreInfoItem);
            holder.txtGenreNameItem = (TextView) view.findViewById(R.id.txtGenreNameItem);
            view.setTag(holder);
        } catch (Exception e) {
            // Failures are rethrown unchecked rather than handing the list a null view.
            throw new RuntimeException(e);
        }

        return view;
    }
    
    @Override
    public void bindView(View view,  final Context context,  final Cursor cursor){

        try {
            // The holder comes from the tag set in newView, so this view must have been created by
            // this adapter.
            final ViewHolder holder = (ViewHolder) view.getTag();

            holder.genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
            holder.txtGenreNameItem.setText(holder.genreName);
            // Clears the count left from the genre this row showed before. The text stays blank
            // until the task finishes, and stays blank if the genre has no songs.
            holder.txtGenreInfoItem.setText("");
            holder.genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

            try{
                // A new task starts on every bind, including rebinds while scrolling. The holder
                // belongs to the view, so an older task can finish after the row shows another
                // genre; onPostExecute checks for that.
                DetailsAsyncTask detailsAsyncTask = new DetailsAsyncTask(m_context,holder);
                try{
                    // If the executor refuses the task, the exception is swallowed and the row
                    // keeps a blank info text.
                    detailsAsyncTask.execute(holder);
                } catch (RejectedExecutionException ree) {

                }
            } catch (Exception e) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:" +
                            "ERROR in SimpleGenresAdapter bindView",
                            "ERROR while starting album art task = " + e.getMessage(), e);
                }
            }

            // Listeners are replaced on each bind; the click opens the dialog with this holder's
            // current name and id.
            holder.rlGenreItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" +
                                    "SimpleSearchGenresAdapter rlGenreItemOptions onClick",
                                    "Now Playing list option click detected");
                        }
                        displayOptions(view, holder);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:" +
                                            "ERROR in SimpleSearchGenresAdapter rlGenreItemOptions onClick",
                                    e.getMessage(), e);
                        }
                    }
                }
            });

            holder.rlGenreItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    try {
                        int actionCode = motionEvent.getAction();
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" +
                                            "SimpleSearchGenresAdapter rlGenreItemOptions onTouch",
                                    "Now Playing list option touch - action = " +
                                            actionCode);
                        }
                        // The highlight is delayed by 75 ms. A tap that lifts sooner removes the
                        // pending runnable, so only a held press tints the button.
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
                            // Cancels the highlight if it has not run yet. The runnable lives in
                            // one field shared by all rows, so the latest press is the one
                            // cancelled. The background is then reset to transparent for the dark
                            // genre layout, and to the fixed color 0x99000000 otherwise.
                            handler.removeCallbacks(checkSelectionTimer);
                            if (m_layout == R.layout.genre_listview_item_dark){
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(0x99000000);
                            }
                        }
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:" +
                                            "ERROR in SimpleSearchGenresAdapter rlGenreItemOptions onClick",
                                    e.getMessage(), e);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs and onClick can open the dialog.
                    return false;
                }
            });

        } catch (Exception e) {
            // Any failure while binding is logged and swallowed, which leaves the row with
            // whatever was set before the failure.
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:" +
                                "ERROR in SimpleSearchGenresAdapter bindView",
                        e.getMessage(), e);
            }
        }
    }

    /**
     * Created with the thread that builds the adapter, so delayed highlights run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private Runnable checkSelectionTimer;

    /**
     * The cast needs m_context to be a RemixFragmentActivity; otherwise it throws and the click
     * handler logs the exception. The dialog is titled with the genre name and receives the genre
     * id and name.
     */
    private void displayOptions(final View view, final ViewHolder holder) {
        if (m_INFO) {
            Log.i("com.velbelor.musicplayerremix:" +
                            "SimpleSearchGenresAdapter displayOptions",
                    "displayOptions");
        }
        m_selectedHolder = holder;

        String moreOptionsTitle;

        android.support.v4.app.FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        moreOptionsTitle = holder.genreName;
        GenreMoreOptionsDialogFragment moreOptionsDialog = new GenreMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context,moreOptionsTitle,holder.genreId,holder.genreName);

        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }

    /**
     * Result carrier for the count task; it is created only when the genre has at least one song.
     */
    public class GenreDisplayInfo {

        public int songCount;

        public GenreDisplayInfo() {

        }
    }

    private class DetailsAsyncTask extends AsyncTask<ViewHolder, Void, GenreDisplayInfo> {

        private ViewHolder holder;
        /**
         * Id captured when background work starts, and compared in onPostExecute with the id the
         * holder carries by then.
         */
        private long genreId = -1;
        private  Context context;

        public DetailsAsyncTask(Context Context1,ViewHolder holderParm) {
            holder = holderParm;
            context = Context1;
        }

        // Count the genre's songs in the background.
        @Override
        protected GenreDisplayInfo doInBackground(ViewHolder... params) {
            holder = params[0];
            GenreDisplayInfo theGenreDisplayInfo = null;
            genreId = holder.genreId;

            try {
                SongInfo [] mySongInfoArray = MusicUtils.getGenreSongsById(context, genreId, null);
                // A null or empty song list yields a null result, so the info text stays blank. An
                // exception from the lookup is swallowed with the same effect.
                if ((mySongInfoArray != null) && (mySongInfoArray.length > 0)){
                    theGenreDisplayInfo = new GenreDisplayInfo();
                    theGenreDisplayInfo.songCount = mySongInfoArray.length;
                }

            } catch (Exception e2) {

            }

            return theGenreDisplayInfo;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(GenreDisplayInfo result) {
            // Runs on the UI thread. For example, a row bound to genre 5 starts this task, then
            // scrolls and is rebound to genre 9; holder.genreId is 9 and genreId is 5, so the
            // stale count is not shown.
            if ((result != null) && (holder.genreId == genreId)){

                // Singular only for exactly one: a count of 1 gives "1 song" and a count of 3
                // gives "3 songs".
                if (result.songCount != 1){
                    holder.txtGenreInfoItem.setText(Integer.toString(result.songCount) +
                            " songs");
                } else {
                    holder.txtGenreInfoItem.setText(Integer.toString(result.songCount) +
                            " song");
                }
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Delegates to the indexer; without one, every section maps to position 0.
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getPositionForSection (section);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSectionForPosition (position);
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSections ();
        }
        // Null means the list has no section labels to show.
        return null;
    }

    /**
     * Call this with each new cursor. A non-null cursor reuses the existing indexer by swapping
     * its cursor, or builds one on the genre name column with sections for space, digits and A to
     * Z. A null cursor detaches and drops the indexer.
     */
    public void setupAlphabetIndexer (Cursor cursor) {
        if (cursor != null) {
            if (m_alphaIndexer == null) {
                if (m_alphaIndexer != null) {
                    m_alphaIndexer.setCursor (null);
                    m_alphaIndexer = null;
                }
                m_alphaIndexer = new ReversibleAlphabetIndexer (cursor,
                        cursor.getColumnIndex(MediaStore.Audio.Genres.NAME),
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
     * Per-row cache of views plus the genre name and id that the count task and the options dialog
     * read; stored in the row's tag.
     */
    static class ViewHolder {
        int             layoutResource;
        RelativeLayout rlGenreItemContainer;
        RelativeLayout rlGenreItemOptions;
        TextView txtGenreInfoItem;
        TextView txtGenreNameItem;
        String  genreName;
        long  genreId;
    }
}
