/*
 * Plays one recorded karaoke file inside a dialog on its own MediaPlayer, with a play/pause
 * button, elapsed and remaining time, and a scrubber. The caller stores the song name, artist and
 * file path through newInstance, and onSaveInstanceState and onCreateDialog carry them across
 * recreation. onCreateDialog wires the views and calls startPlaying, which builds and prepares the
 * player; the prepared listener calls play. play starts a refresh loop: refreshNow redraws the
 * time and scrubber and returns a delay, then queueNextRefresh posts message 1 to hHandler, which
 * repeats both steps until mPaused is set. onDestroyView releases the player.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class KaraokeDetailsDialogFragment extends DialogFragment {
    /**
     * Holds the activity; it is replaced with getActivity() in onCreateDialog and
     * onActivityCreated. play casts it to RemixFragmentActivity and the touch listener casts it to
     * Activity.
     */
    private Context context;
    private String artistName, songName, songPath;
    private RelativeLayout m_rlKaraokePlayPause;
    private TextView m_tvKaraokeTimeElapsed, m_tvKaraokeTimeRemaining;
    private SeekBar m_sbKaraokeScrubber;
    private MediaPlayer mPlayer = null;
    /**
     * m_playerPrepared is set true only by the prepared listener and reset when a new player is
     * created; it decides whether startPlaying loads the file or just resumes. mPaused set to true
     * stops the refresh loop.
     */
    private boolean m_playerPrepared = false, mPaused;
    private hHandler mHandler;
    /**
     * -1 means refreshNow reads the player's own position; any other value is a seek target in
     * milliseconds, shown while the scrubber is being dragged.
     */
    private int mKaraokePosOverride = -1;
    /**
     * True from the start to the end of a touch drag on the scrubber.
     */
    private boolean mKaraokeFromTouch = false;
    private static boolean m_INFO = true, m_ERROR = true;


    /**
     * Fills in an instance the caller already built and does not create one; it must run before
     * show. These values are lost on recreation unless onSaveInstanceState has stored them.
     */
    public final void newInstance(Context context, String _songName, String _artistName, String _songPath) {
        this.context = context;
        songName = _songName;
        artistName = _artistName;
        songPath = _songPath;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("songName", songName);
        outState.putString("artistName", artistName);
        outState.putString("songPath", songPath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.context = getActivity();
        Context context = this.context;
        // A non-null bundle means the fragment was recreated without a newInstance call, so the
        // fields come from the saved keys.
        if(savedInstanceState != null){
            songName = savedInstanceState.getString("songName");
            artistName = savedInstanceState.getString("artistName");
            songPath = savedInstanceState.getString("songPath");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(artistName + " - \"" + songName + "\"");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.dialog_karaoke_details, null);
        builder.setView(view);

        final Dialog dialog = builder.create();

        // Created before startPlaying because play queues refresh messages through mHandler.
        mHandler = new hHandler(this);

        m_rlKaraokePlayPause = (RelativeLayout) view.findViewById(R.id.rlKaraokePlayPause);
        m_rlKaraokePlayPause.setOnTouchListener(KaraokePlayPauseTouchListener);
        m_rlKaraokePlayPause.setOnClickListener(KaraokePlayPauseClickListener);
        m_tvKaraokeTimeElapsed = (TextView) view.findViewById(R.id.tvKaraokeTimeElapsed);
        m_tvKaraokeTimeRemaining = (TextView) view.findViewById(R.id.tvKaraokeTimeRemaining);
        m_sbKaraokeScrubber = (SeekBar) view.findViewById(R.id.sbKaraokeScrubber);
        m_sbKaraokeScrubber.setOnSeekBarChangeListener(KaraokeScrubberChangeListener);
        // The scrubber runs from 0 to 1000, so its progress is a per-mille fraction of the song's
        // duration.
        m_sbKaraokeScrubber.setMax(1000);

        startPlaying();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, the dismiss listener is removed before the view goes, so
        // tearing down the view does not dismiss the fragment.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
    }

    MediaPlayer.OnCompletionListener MediaPlayerCompletionListener
            = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Child 0 of the play/pause layout is its icon. Only the icon is reset here and
            // mPaused stays false; a later click reaches start() again, which restarts a completed
            // MediaPlayer from the beginning.
            ImageView imgPlayPause = ((ImageView)m_rlKaraokePlayPause.getChildAt(0));
            if(imgPlayPause != null) {
                imgPlayPause.setImageResource(R.drawable.ic_action_play);
            }
        }
    };

    MediaPlayer.OnPreparedListener MediaPlayerPreparedListener
            = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            m_playerPrepared = true;
            play();
        }
    };

    /**
     * Has three paths: with no player it creates one and loads the file; with a player not yet
     * prepared it loads and prepares it; with a prepared player it only calls play. In every case
     * the player starts through play.
     */
    private void startPlaying() {
        FileDescriptor filedesc;
        FileInputStream inputkaraokestream = null;
        try{
            try{
                // The listeners are attached before setDataSource so the prepared event reaches
                // MediaPlayerPreparedListener.
                if(mPlayer == null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setOnCompletionListener(MediaPlayerCompletionListener);
                    mPlayer.setOnPreparedListener(MediaPlayerPreparedListener);
                    m_playerPrepared = false;
                }
                if(!m_playerPrepared) {
                    if(m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:KaraokeDetailsDialogFragment startPlaying", "songPath = " + songPath);
                    }
                    // Only the stream's descriptor is handed to the player. The stream is closed
                    // in the finally block once setDataSource has returned.
                    inputkaraokestream = new FileInputStream(songPath);
                    filedesc = inputkaraokestream.getFD();
                    if(filedesc == null) {
                        throw new Exception("Unable to open file");
                    }
                    mPlayer.setDataSource(filedesc);
                    mPlayer.prepare();
                } else {
                    play();
                }
            }
            catch(Exception ex){
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeDetailsDialogFragment startPlaying", ex.getMessage(), ex);
                }
                // On any failure the player is released and nulled, so the next click builds a
                // fresh one and tries the load again.
                if(mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                Toast.makeText(context, R.string.song_play_error_title, Toast.LENGTH_SHORT).show();
            }
        }
        finally {
            filedesc = null;
            if(inputkaraokestream != null) {
                try { inputkaraokestream.close(); } catch (Exception ignored) { }
            }
        }
    }

    private void play() {
        try {
            // Pauses the app's playback service first so two sources do not play at once.
            if((((RemixFragmentActivity)context).mService != null) && (((RemixFragmentActivity)context).mService.isPlaying())) {
                ((RemixFragmentActivity)context).mService.pause();
            }
            mPlayer.start();
            // Clearing mPaused lets queueNextRefresh post again. The display is refreshed at once,
            // and the returned delay schedules the next tick.
            mPaused = false;
            ((ImageView)m_rlKaraokePlayPause.getChildAt(0)).setImageResource(R.drawable.ic_action_pause);
            long next = refreshNow();
            queueNextRefresh(next);
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeDetailsDialogFragment play", ex.getMessage(), ex);
            }
        }
    }

    View.OnClickListener KaraokePlayPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(m_INFO) {
                    Log.i("com.velbelor.musicplayerremix:KaraokeDetailsDialogFragment KaraokePlayPauseClickListener","KaraokePlayPauseClickListener");
                }
                if(mPlayer != null) {
                    // A paused but prepared player goes through startPlaying, which resumes it
                    // through play. Pausing sets mPaused, so the pending tick redraws once more
                    // and then posts no further message.
                    if(!mPlayer.isPlaying()) {
                        startPlaying();
                    } else {
                        mPlayer.pause();
                        mPaused = true;
                        ((ImageView)m_rlKaraokePlayPause.getChildAt(0)).setImageResource(R.drawable.ic_action_play);
                    }
                } else {
                    // The player is null after a failed load, so this tries the full load again.
                    startPlaying();
                }
            } catch (Exception e) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeDetailsDialogFragment KaraokePlayPauseClickListener", e.getMessage(), e);
                }
            }
        }
    };

    View.OnTouchListener KaraokePlayPauseTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();
                if(m_INFO) {
                    Log.i("com.velbelor.musicplayerremix:KaraokeDetailsDialogFragment KaraokePlayPauseTouchListener", "action = " + action);
                }
                // Down highlights the button with the app's default background colour; up or
                // cancel clears it.
                if (action == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundColor(((MusicPlayerRemix)((Activity)context).getApplication()).getDefaultBackgroundColor());
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeDetailsDialogFragment KaraokePlayPauseTouchListener", e.getMessage(), e);
                }
            }
            // Returns false so the click listener still receives the tap.
            return false;
        }
    };

    SeekBar.OnSeekBarChangeListener KaraokeScrubberChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mKaraokeFromTouch = true;
        }
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by refreshNow through setProgress are not from the user and must not
            // seek.
            if (!fromuser) {
                return;
            }
            // Long maths: the multiply comes before the divide, so precision is kept without
            // int overflow on long durations.
            mKaraokePosOverride = (int) ((long) mPlayer.getDuration() * progress / 1000);
            try {
                mPlayer.seekTo(mKaraokePosOverride);
            } catch (Exception ex1) { }
            // Outside a touch drag, such as a key press, the display is redrawn at once and the
            // override cleared. During a drag the override stays, so ticks show the drag target
            // instead of the lagging player position.
            if (!mKaraokeFromTouch) {
                refreshNow();
                mKaraokePosOverride = -1;
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clears the override so the display follows the player again.
            mKaraokePosOverride = -1;
            mKaraokeFromTouch = false;
        }
    };

    /**
     * Redraws elapsed time, remaining time and scrubber, and returns the milliseconds to wait
     * before the next redraw.
     */
    public long refreshNow() {
        try{
            long pos = mKaraokePosOverride < 0 ? mPlayer.getCurrentPosition() : mKaraokePosOverride;
            long remaining = 1000;
            if ((pos >= 0) && (mPlayer.getDuration() > 0)) {
                m_tvKaraokeTimeElapsed.setText(MusicUtils.makeTimeString(context, pos / 1000));
                // Example: pos 50000 and duration 200000 give 1000 * 50000 / 200000 = 250.
                int progress = (int) (1000L * pos / mPlayer.getDuration());
                m_sbKaraokeScrubber.setProgress(progress);
            } else {
                m_tvKaraokeTimeElapsed.setText("--:--");
                m_sbKaraokeScrubber.setProgress(1000);
            }
            m_tvKaraokeTimeRemaining.setText("-" + MusicUtils.makeTimeString(context, (mPlayer.getDuration() - pos)  / 1000));
            // calculate the number of milliseconds until the next refresh
            remaining = 1000 - (pos % 1000);
            // approximate how often we would need to refresh the slider to
            // move it smoothly
            int width = m_sbKaraokeScrubber.getWidth();
            // Before layout the width is 0; 320 is used so the division below works.
            if (width == 0) {
                width = 320;
            }
            // This is the milliseconds per scrubber pixel, capped at the time to the next whole
            // second. Example: pos 50300 leaves 700 ms; 200000 / 400 pixels = 500, which is under
            // 700 and at least 20, so 500 is returned. The 20 ms floor applies only when this
            // value is not above that remaining time.
            long smoothrefreshtime = mPlayer.getDuration() / width;
            if (smoothrefreshtime > remaining) {
                return remaining;
            }
            if (smoothrefreshtime < 20) {
                return 20;
            }
            return smoothrefreshtime;
        } catch (Exception ex) {
            // Any failure, such as a null player, yields a 500 ms retry.
            return 500;
        }
    }

    /**
     * removeMessages before sending keeps at most one pending tick. The message obtained just
     * above is not yet queued, so it is not removed. While paused nothing is posted, which ends
     * the loop.
     */
    public void queueNextRefresh(long delay) {
        try{
            if (!mPaused) {
                if(mHandler != null) {
                    Message msg = mHandler.obtainMessage(1);
                    mHandler.removeMessages(1);
                    mHandler.sendMessageDelayed(msg, delay);
                }
            }
        } catch (Exception e) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeDetailsDialogFragment queueNextRefresh", e.getMessage(), e);
            }
        }
    }

    /**
     * Holds the fragment only weakly, so a queued tick does not keep it alive. Message 1 is a
     * refresh tick, and ticks are dropped once the fragment is gone.
     */
    static class hHandler extends Handler {
        private final WeakReference<KaraokeDetailsDialogFragment> mTarget;

        hHandler(KaraokeDetailsDialogFragment target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            KaraokeDetailsDialogFragment target = mTarget.get();
            switch (msg.what) {
                case 1:
                    if(target != null) {
                        long next = target.refreshNow();
                        target.queueNextRefresh(next);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
