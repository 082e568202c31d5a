/*
 * An abstract base activity that runs the now-playing display and the appearance menu for its
 * subclasses. Playback state comes from mService. A background UpdateCurrentPositionTask reads the
 * position, and its onPostExecute passes it to refreshNow, which fills the time fields and
 * scrubber and returns a delay. queueNextRefresh then posts a delayed message to mHandler, which
 * keeps the refresh loop going until paused is set. The menu handlers persist their choices in the
 * application's m_prefs. Several of them apply colors through setBackgroundColor, restart the
 * activity, or show dialog fragments that are tied to this activity.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.concurrent.RejectedExecutionException;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The fields mService, the time views, m_sbScrubber and m_sdMainMenu are public and are read here
 * but not assigned in this class, so they must be populated before refreshNow or the menu handlers
 * run.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
    /**
     * Each flag gates its own level of Log calls; all three start enabled.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    private AutolistoptionsDialogFragment m_autolistoptionsDialog;
    private FavesDialogFragment m_favesDialog;
    private BookmarksDialogFragment m_bookmarksDialog;
    public int m_backgroundColor;
    private Intent m_intent;
    public IMediaService mService;
    public boolean paused;
    private hHandler mHandler;
    /**
     * When zero or greater this replaces the polled position in refreshNow; a negative value means
     * no override.
     */
    public long mPosOverride;
    /**
     * Duration in milliseconds; refreshNow uses it as a divisor, and only when it is above zero.
     */
    public long mDuration;
    public SeekBar m_sbScrubber;
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    public TextView m_tvTimeElapsed;
    public TextView m_tvTimeRemaining;
    /**
     * False by default, so the remaining field shows a negative countdown rather than the total
     * length.
     */
    private boolean m_displayTotalTime;
    /**
     * Holds the in-flight poll so doPauseResume can cancel it before starting a new one.
     */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;



    /**
     * doInBackground reads the position off the UI thread; onPostExecute runs on the UI thread,
     * where views may be touched, and continues the refresh loop.
     */
    public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... args) {
            // The value stays 0 when there is no service or the call throws, so the display then
            // shows the start of the track.
            long pos = 0;
            if (mService != null) {
                // Raise this thread's priority
                try {
                    // 9 is one below Thread.MAX_PRIORITY; if the change is refused, the poll still
                    // proceeds.
                    Thread.currentThread().setPriority(9);
                } catch (Exception e) {}

                try {
                    pos = mService.position(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return pos;
        }

        @Override
        protected void onPostExecute(Long pos) {
            try {
                // refreshNow returns the number of milliseconds to wait before the next poll.
                long next = refreshNow(pos, false);
                queueNextRefresh(next);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Does nothing while paused or when no handler exists, which is how the refresh loop stops.
     * Removing pending messages before sending keeps at most one refresh queued, so two calls in
     * quick succession leave only the later delay.
     */
    public void queueNextRefresh(long delay) {
        try {
            if (!paused && mHandler != null) {
                // message 1 is the refresh message
                Message msg = mHandler.obtainMessage(1);
                // The message obtained above is not queued yet, so this removal cannot cancel it.
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueNextRefresh", e.getMessage(), e);
        }
    }

    /**
     * Toggles playback on the service, then restarts position polling at once so the display and
     * pause button reflect the new state without waiting for the next scheduled refresh.
     */
    public void doPauseResume() {
        try {
            if (mService != null) {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is NOT null");
                if (mService.isPlaying()) {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to pause");
                    mService.pause();
                } else {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to play");
                    mService.play();
                }

                if (m_updateCurrentPosTask != null) {
                    // Once an AsyncTask is cancelled, its onPostExecute is not called, so a stale
                    // poll cannot schedule a competing refresh.
                    m_updateCurrentPosTask.cancel(true);
                    m_updateCurrentPosTask = null;
                }
                m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                // A fresh task is needed each time because an AsyncTask runs only once; a full
                // executor throws RejectedExecutionException, which is caught below.
                m_updateCurrentPosTask.execute("");

                setPauseButtonImage();
            } else {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is null");
            }
        } catch (RejectedExecutionException r) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume (RejectedExecutionException)", r.getMessage(), r);
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume", e.getMessage(), e);
        }

    }


    /**
     * Returns the delay in milliseconds until the next refresh. With no service and no forced
     * refresh, it returns 500 without touching any view; alwaysRefresh lets the views update even
     * without a service.
     */
    public long refreshNow(long currentPos, boolean alwaysRefresh) {
        long remaining;

        if (mService == null && !alwaysRefresh) {
            remaining = 500;
        } else {
            try {
                long pos;
                // A pending seek position overrides the reported position
                if (mPosOverride < 0) {
                    pos = currentPos;
                } else {
                    pos = mPosOverride;
                }

                // fill in the elapsed and total time fields.
                if (pos >= 0 && mDuration > 0) {
                    ((MusicPlayerRemix) getApplication()).setCurrentPos(pos);

                    // The position is in milliseconds, and makeTimeString is given whole seconds.
                    m_tvTimeElapsed.setText(MusicUtils.makeTimeString(this, pos / 1000));

                    // A per-thousand fraction, computed in long before the cast: pos 90000 with
                    // duration 180000 gives 1000*90000/180000 = 500.
                    int progress = (int) (1000 * pos / mDuration);
                    m_sbScrubber.setProgress(progress);
                } else {
                    // blank the elapsed time field
                    m_tvTimeElapsed.setText("--:--");
                    // and reset the scrubber
                    m_sbScrubber.setProgress(0);
                }

                if (!m_displayTotalTime) {
                    // For example, duration 180000 and pos 45000 give "-" followed by the string
                    // for 135 seconds.
                    m_tvTimeRemaining.setText("-" + MusicUtils.makeTimeString(this, (mDuration - pos) / 1000));
                } else {
                    m_tvTimeRemaining.setText(MusicUtils.makeTimeString(this, (mDuration) / 1000));
                }

                // return the delay until the next refresh
                remaining = 1000 - (pos % 1000);
                // The base delay reaches the next whole second: pos 12345 gives 1000 - 345 = 655.
                // The smooth interval is the track time covered by one scrubber pixel. When it is
                // shorter than the base delay, it is used instead, with a floor of 20 ms. With
                // 180000/320 = 562 ≤ 655, the delay becomes 562. With 3000/320 = 9, it becomes 20.
                // With 2000 > 655, the 655 stays.
                int width = m_sbScrubber.getWidth();
                // Before layout the width is 0, which would divide by zero, so 320 stands in as
                // the width.
                if (width == 0) width = 320;
                long smoothrefreshtime = mDuration / width;
                if (smoothrefreshtime <= remaining) {
                    if (smoothrefreshtime < 20) remaining = 20;
                    else remaining = smoothrefreshtime;
                }
            } catch (Exception e) {
                // Any failure, such as a missing view, retries after half a second.
                remaining = 500;
            }
        }

        return remaining;
    }


    /**
     * When album art exists, Palette extracts the vibrant color asynchronously, and the callback
     * later applies it to the container and through setBackgroundColor. Without art, dark gray is
     * applied immediately. In both cases m_backgroundColor ends up holding the color used.
     */
    private void matchBackgroundToAlbumArt() {
        try {
            if (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt() != null) {
                Palette.generateAsync(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt(),
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // Preset, so that dark gray remains if color extraction throws.
                                m_backgroundColor = Color.DKGRAY;

                                try {
                                    m_backgroundColor = palette.getVibrantColor(Color.DKGRAY);
                                }
                                catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 1", e.getMessage(), e);
                                }

                                try {
                                    RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.vRelLayoutRemix);

                                    // Layouts without the vRelLayoutRemix container keep their
                                    // background and skip setBackgroundColor too.
                                    if (rlRemixContainer != null) {
                                        rlRemixContainer.setBackgroundColor(m_backgroundColor);
                                        setBackgroundColor(m_backgroundColor);
                                    }
                                }
                                catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 2", e.getMessage(), e);
                                }
                            }
                        });
            } else {
                m_backgroundColor = Color.DKGRAY;
                RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.vRelLayoutRemix);

                if (rlRemixContainer != null) {
                    rlRemixContainer.setBackgroundColor(m_backgroundColor);
                    setBackgroundColor(m_backgroundColor);
                }
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " matchBackgroundToAlbumArt", e.getMessage(), e);
        }
    }


    /**
     * Returns true when the item id is one of the appearance items and was handled. Unknown ids,
     * and any exception, return false so the caller can treat the item as unhandled.
     */
    private boolean setSelectedAestheticMenuItem(MenuItem item) {
        boolean retVal = false;
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_match_album_art) {
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                // The flag is written before matching, so the choice persists even if color
                // extraction fails.
                editor.putBoolean("matchAlbumArtColor", true);
                editor.apply();
                matchBackgroundToAlbumArt();
                retVal = true;
            } else if (itemId == R.id.menu_assign_wallpaper) {
                // Create an Intent with action as ACTION_PICK
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Only images can be picked
                intent.setType("image/*");

                // resolveActivity returns null when no installed app can handle the pick, and the
                // user then gets a toast instead. The chosen image returns to this activity's
                // result handling under request code 100.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Bring up gallery to select a photo (request code 100)
                    startActivityForResult(intent, 100);
                } else {
                    Toast toast = Toast.makeText(m_currentContext, R.string.toast_no_wallpaper_selector_available, Toast.LENGTH_LONG);
                    toast.show();
                }
                retVal = true;
            } else if (itemId == R.id.menu_assign_sys_wallpaper) {
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putBoolean("useSysWallpaper", true);
                // Choosing the system wallpaper turns album-art matching off. The activity is then
                // restarted so it is rebuilt with the new preferences.
                editor.putBoolean("matchAlbumArtColor", false);
                editor.apply();
                Utilities.requestBackup(m_currentContext);
                if (m_INFO)
                    Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem assign_sys_wallpaper", "intent action = " + getIntent().getAction());
                restartActivity();
                retVal = true;
            } else if (itemId == R.id.menu_change_background_color) {
                // The picker opens on the current background color. Choosing OK applies the chosen
                // color and stores it under "backgroundColor", while cancelling only logs.
                AmbilWarnaDialog m_ambilWarnaDialog = new AmbilWarnaDialog(m_currentContext, m_backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "no color was chosen");
                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "chosen color = " + color);
                        setBackgroundColor(color);
                        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        editor.putInt("backgroundColor", color);
                        editor.apply();
                        Utilities.requestBackup(m_currentContext);
                    }
                });
                m_ambilWarnaDialog.show();
                retVal = true;
            } else if (itemId == R.id.menu_configure_widget) {
                // Avoids stacking a second config screen when this is already
                // WidgetConfigRBFActivity; the menu drawer closes either way.
                if (!(m_currentContext.getClass() == WidgetConfigRBFActivity.class)) {
                    Intent showConfigIntent = new Intent(m_currentContext, WidgetConfigRBFActivity.class);
                    startActivity(showConfigIntent);
                }
                m_sdMainMenu.close();
                retVal = true;
            } else if (itemId == R.id.menu_restore_default_wallpaper) {
                restoreDefaultWallpaper();
                retVal = true;
            } else if (itemId == R.id.menu_restore_default_colors) {
                restoreDefaultMenuColors();
                retVal = true;
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", e.getMessage(), e);
            return false;
        }
        return retVal;
    }

    /**
     * Relaunches this activity. It reuses the launching intent unless that intent is null or has
     * no action, in which case it falls back to m_intent. finish comes before startActivity, so
     * the current instance is torn down while the new one starts.
     */
    private void restartActivity() {
        try {
            Intent passedIntent = getIntent();
            Intent newIntent = passedIntent;

            if (passedIntent == null) {
                newIntent = m_intent;
            } else {
                String action = passedIntent.getAction();
                if (action == null) {
                    newIntent = m_intent;
                }
            }
            finish();
            startActivity(newIntent);
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + ".restartActivity", e.getMessage(), e);
        }
    }

    /**
     * Builds an android.resource URI naming the packaged default_wallpaper drawable and passes it,
     * with the decoded drawable, to setWallpaper. Running out of memory while loading triggers
     * garbage collection, a toast and a warning rather than a crash.
     */
    public void restoreDefaultWallpaper() {
        try {
            Drawable drawDefWallpaper = getResources().getDrawable(R.drawable.default_wallpaper);
            Uri defWallpaperUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getApplicationContext().getPackageName() + "/drawable/default_wallpaper");
            String defWallpaperUriStr = defWallpaperUri.toString();
            setWallpaper(null, drawDefWallpaper, defWallpaperUriStr, true);
        } catch (OutOfMemoryError oOM) {
            System.gc();
            Runtime.getRuntime().gc();
            Toast toast = Toast.makeText(m_currentContext, R.string.toast_wallpaper_setting_failed, Toast.LENGTH_LONG);
            toast.show();
            if (m_WARNING)
                Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + ".restoreDefaultWallpaper", oOM.getMessage());
        }
    }

    /**
     * Resets the background to the application's default color, applies it, stores it under
     * "backgroundColor", and requests a backup so the stored preference is included.
     */
    public void restoreDefaultMenuColors() {
        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
        m_backgroundColor = ((MusicPlayerRemix) getApplication()).getDefaultAppBackgroundColor();
        setBackgroundColor(m_backgroundColor);
        editor.putInt("backgroundColor", m_backgroundColor);
        editor.apply();
        Utilities.requestBackup(m_currentContext);
    }

    /**
     * A visible earlier instance is dismissed before a new one is built, so only one autolist
     * dialog shows. The fragment is set up with newInstance and shown under a fixed tag. Without a
     * service, an alert with a do-nothing OK button is shown instead, and it can only be closed
     * with that button.
     */
    public void showAutolistoptionsDialog(String title, int cmd) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();

                try {
                    if (m_autolistoptionsDialog != null && m_autolistoptionsDialog.isVisible()) {
                        m_autolistoptionsDialog.dismiss();
                    }

                    m_autolistoptionsDialog = new AutolistoptionsDialogFragment();
                    m_autolistoptionsDialog.newInstance(this, title, cmd);
                } catch (Exception e) {
                    if (m_ERROR)
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
                }
                m_autolistoptionsDialog.show(fm, "dialogfragment_autolistoptions");
            } else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alertdialog_no_autolist_created_title).setMessage(R.string.alertdialog_no_autolist_created_message).setPositiveButton(R.string.alertdialog_no_autolist_created_ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
        }
    }

    /**
     * Follows the same pattern as showAutolistoptionsDialog, with the now-playing string as the
     * title and the song details passed through. It does not dismiss a previous faves dialog, and
     * it reuses the autolist alert text when there is no service.
     */
    private void showFavesDialog(String songName, String albumName, String artistName, long albumId) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();

                try {
                    m_favesDialog = new FavesDialogFragment();
                    m_favesDialog.newInstance(this, getResources().getString(R.string.music_playing_now_text), songName, albumName, artistName, albumId);
                } catch (Exception e) {
                    if (m_ERROR)
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
                }
                m_favesDialog.show(fm, "dialogfragment_faves");
            } else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alertdialog_no_autolist_created_title).setMessage(R.string.alertdialog_no_autolist_created_message).setPositiveButton(R.string.alertdialog_no_autolist_created_ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
        }
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing.
     */
    public void dismissBookmarksDialog() {
        try {
            if (m_bookmarksDialog != null) {
                m_bookmarksDialog.dismiss();
                m_bookmarksDialog = null;
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " dismissBookmarksDialog", e.getMessage(), e);
        }
    }
}
