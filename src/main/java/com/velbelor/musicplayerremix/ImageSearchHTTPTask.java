/*
 * Scans a search response string for image URL, width and height fields and keeps up to eight
 * images whose width-to-height ratio is near square. It then hands them to a background task that
 * downloads each one, scales it and has the activity display the results. handleResult parses the
 * text and copies the accepted paths and sizes into a ViewHolder, so the background task loops
 * over its own copy while it clears and refills the public path and size lists. The public lists
 * and albumArtFoundCount are state shared by handleResult, the background task and both display
 * calls. The context must be a RemixFragmentActivity for either display call to work.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class ImageSearchHTTPTask extends HTTPAsyncTask
{
    /**
     * Index-aligned snapshot of accepted URLs and their size labels, passed to AlbumArtAsyncTask
     * so its loop never reads the lists it clears.
     */
    static class ViewHolder
    {
        List<String> albumArtPaths;
        List<String> albumArtSizes;
    }

    /**
     * Parsing stops after eight accepted images or twelve URL matches, whichever comes first;
     * rejected entries still use up an attempt.
     */
    private final int MAX_ALBUM_ART_IMAGES = 8;
    private final int MAX_ALBUM_ART_ATTEMPTS = 12;

    private Context            context;
    /**
     * Receives one scaled 174x174 bitmap for each image the background task loads.
     */
    public  List<Bitmap>       albumArtImages = new ArrayList<Bitmap>();
    /**
     * Hold the accepted URLs and their WxH labels after parsing; the background task clears them
     * and re-adds only the entries whose bitmap loaded.
     */
    public  List<String>       albumArtPaths  = new ArrayList<String>();
    public  List<String>       albumArtSizes  = new ArrayList<String>();
    /**
     * Counts images accepted by the parser; a count of zero makes handleResult call the display
     * itself.
     */
    public  int                albumArtFoundCount = 0;

    public ImageSearchHTTPTask(Context context)
    {
        this.context = context;
    }

    /**
     * A null result skips parsing and falls through to the direct display when the found count is
     * still zero.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void handleResult(String result)
    {
        // Get album art path
        if (result != null)
        {
            try
            {
                int imageUrlLastEndPos   = 0;
                // The next iurl search starts here, so each pass resumes after the previous
                // entry's height field, or after its URL when no height was read.
                int imageHeightLastEndPos = 0;
                String imagePath = "";
                String imageSize;
                int albumArtAttemptCount = 0;

                result = result.replace("\\/","/");
                // Keys are matched in this lowercase copy, but positions found here are applied to
                // the original string so the URL keeps its case.
                String resultLowerCase = result.toLowerCase(Locale.US);

                // Ends when a pass finds no URL, eight images are accepted, or twelve passes have
                // run.
                while ((imagePath != null) && (albumArtFoundCount < MAX_ALBUM_ART_IMAGES) && (albumArtAttemptCount < MAX_ALBUM_ART_ATTEMPTS))
                {
                    albumArtAttemptCount++;
                    // Reset each pass so a missing iurl key leaves imagePath null, which ends the
                    // loop.
                    imagePath = null;
                    imageSize = null;
                    // Defaults to 1.0 so a URL without usable width and height still passes the
                    // square test and is kept as Unknown size.
                    float imageRatio = (float)1.0;
                    int posStart, posEnd;

                    // Continue searching after the previous image's height field
                    posStart = resultLowerCase.indexOf("\"iurl\":\"", imageHeightLastEndPos);
                    if (posStart >= 0)
                    {
                        // The search starts one character into the value, so the value's first
                        // character is never taken as its closing quote.
                        posEnd = resultLowerCase.indexOf("\"", posStart + ("\"iurl\":\"".length()) + 1);
                        if (posEnd >= 0)
                        {
                            imagePath = Utilities.mid(result, posStart + ("\"iurl\":\"".length()), posEnd - (posStart + ("\"iurl\":\"".length()))).trim();
                            imageUrlLastEndPos = posEnd;
                            imageHeightLastEndPos = posEnd;

                            // Height and width are both searched from the end of this URL, not
                            // from each other, so their order within the entry does not matter.
                            posStart = resultLowerCase.indexOf("\"h\":\"", imageUrlLastEndPos);
                            if (posStart >= 0)
                            {
                                // Values must end with a quote followed by a comma, so a field
                                // that ends its object is not matched here.
                                posEnd = resultLowerCase.indexOf("\",", posStart);
                                // Set only when a terminator is found; otherwise the next search
                                // continues after the URL just read.
                                if (posEnd >= 0)
                                {
                                    imageHeightLastEndPos = posEnd;
                                    String imageHeight = Utilities.mid(result, posStart + ("\"h\":\"".length()), posEnd - (posStart + ("\"h\":\"".length()))).trim();

                                    posStart = resultLowerCase.indexOf("\"w\":\"", imageUrlLastEndPos);
                                    if (posStart >= 0)
                                    {
                                        posEnd = resultLowerCase.indexOf("\",", posStart);
                                        if (posEnd >= 0)
                                        {
                                            String imageWidth = Utilities.mid(result, posStart + ("\"w\":\"".length()), posEnd - (posStart + ("\"w\":\"".length()))).trim();

                                            // For example w "500" and h "480" give size 500x480
                                            // and ratio about 1.042, which is accepted.
                                            imageSize = imageWidth + "x" + imageHeight;
                                            try
                                            {
                                                // A non-numeric field throws and drops the size
                                                // label, leaving the ratio at 1.0; a zero height
                                                // gives infinity instead, so that entry is rejected.
                                                imageRatio = Float.valueOf(imageWidth) / Float.valueOf(imageHeight);
                                            }
                                            catch (Exception e)
                                            {
                                                imageSize = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Keeps only ratios strictly between 0.95 and 1.05; e.g. 600x500 gives 1.2 and
                    // is skipped but has still used an attempt.
                    if ((imageRatio > 0.95) && (imageRatio < 1.05))
                    {
                        if (imagePath != null)
                        {
                            albumArtFoundCount++;
                            albumArtPaths.add(imagePath);
                            if (imageSize != null)
                                albumArtSizes.add(imageSize);
                            else
                                albumArtSizes.add("Unknown size");
                        }
                    }
                }

                // Copies are needed because AlbumArtAsyncTask clears the public lists before
                // looping over the holder.
                if (albumArtPaths.size() > 0)
                {
                    ViewHolder holder = new ViewHolder();
                    // Copy albumArtPaths
                    holder.albumArtPaths = new ArrayList<String>();
                    for (int i = 0; i < albumArtPaths.size(); i++)
                        holder.albumArtPaths.add(albumArtPaths.get(i));
                    // Copy albumArtSizes
                    holder.albumArtSizes = new ArrayList<String>();
                    for (int i = 0; i < albumArtSizes.size(); i++)
                        holder.albumArtSizes.add(albumArtSizes.get(i));

                    // Retrieve album art bitmap and image size asynchronously
                    AlbumArtAsyncTask task = new AlbumArtAsyncTask(context, holder);

                    // Use the thread pool executor where available
                    if (Build.VERSION.SDK_INT >= 11)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
                    else
                        task.execute(holder);
                }
            }
            catch (RejectedExecutionException e)
            {
                // If the executor refuses the task, nothing is loaded and, because the found count
                // is above zero, nothing is displayed either.
                Log.e("com.velbelor.musicplayerremix:ERROR in ImageSearchHTTPTask handleResult (RejectedExecutionException)", e.getMessage(), e);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in ImageSearchHTTPTask handleResult", e.getMessage(), e);
            }
        }

        // If no album art found then clear the current ones
        if (albumArtFoundCount <= 0)
        {
            // Only the nothing-found case displays from here; otherwise the background task's
            // onPostExecute does it.
            try
            {
                ((RemixFragmentActivity) context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((RemixFragmentActivity) context).displayAlbumArt(albumArtImages, albumArtPaths, albumArtSizes);
                    }
                });
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in ImageSearchHTTPTask handleResult 2", e.getMessage(), e);
            }
        }
    }

    /**
     * As an inner class it writes straight to the outer task's public lists; it uses the holder
     * given to its constructor and ignores the execute parameter.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder,Void,Boolean>
    {
        private Context context;
        private ViewHolder holder;

        public AlbumArtAsyncTask(Context context, ViewHolder holder) 
        {
            this.context = context;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(ViewHolder... params)
        {
           try
            {
                // Clear album art
                albumArtPaths.clear();
                albumArtSizes.clear();

                for (int i = 0; i < holder.albumArtPaths.size(); i++)
                {
                    try
                    {
                        URL url = new URL(holder.albumArtPaths.get(i));
                        URLConnection connection = url.openConnection();
                        if (connection == null)
                            throw new Exception("Unable to connect to album art url");
                        // Bounds each connection attempt to 5 s and each read to 10 s, so one
                        // stalled URL fails and is skipped.
                        connection.setConnectTimeout(5*1000);
                        connection.setReadTimeout(10*1000);
                        InputStream is = connection.getInputStream();

                        Bitmap albumArtBitmap = null;
                        try
                        {
                            // decodeStream returns null for data it cannot decode, and the null
                            // check below then skips this entry.
                            albumArtBitmap = BitmapFactory.decodeStream(is);
                        }
                        catch (OutOfMemoryError e)
                        {
                            // After out-of-memory the bitmap is treated as missing once a
                            // collection is requested, so only this image is skipped.
                            System.gc();
                            Runtime.getRuntime().gc();
                            albumArtBitmap = null;
                            Log.w("com.velbelor.musicplayerremix:WARNING in ImageSearchHTTPTask doInBackground", e.getMessage());
                        }
                        finally
                        {
                            try
                            {
                                is.close();
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                        if (albumArtBitmap == null)
                            throw new Exception("Unable to create album art bitmap");

                        // Scaling
                        Bitmap scaledBitmap = null;
                        try
                        {
                            // Scales to a fixed 174x174 with filtering regardless of aspect ratio;
                            // the parser has already limited images to near square.
                            scaledBitmap = Bitmap.createScaledBitmap(albumArtBitmap, 174, 174, true);
                        }
                        catch (OutOfMemoryError e)
                        {
                            // Free resources
                            if (!albumArtBitmap.isRecycled())
                                albumArtBitmap.recycle();
                            albumArtBitmap = null;
                            System.gc();
                            Runtime.getRuntime().gc();

                            if (scaledBitmap != null)
                            {
                                if (!scaledBitmap.isRecycled())
                                    scaledBitmap.recycle();
                                scaledBitmap = null;
                            }
                            Log.w("com.velbelor.musicplayerremix:WARNING in ImageSearchHTTPTask doInBackground", e.getMessage());
                        }
                        if (scaledBitmap == null)
                            throw new Exception("Unable to create scaled album art bitmap");

                        albumArtImages.add(scaledBitmap);

                        // Free resources
                        if (scaledBitmap != albumArtBitmap)
                        {
                            if ((albumArtBitmap != null) && (!albumArtBitmap.isRecycled()))
                                albumArtBitmap.recycle();
                            albumArtBitmap = null;
                        }

                        if (albumArtImages.get(albumArtImages.size() - 1) == null)
                        {
                            albumArtImages.remove(i);
                            throw new Exception("Unable to create scaled album art bitmap");
                        }

                        // Path and size are re-added only after the bitmap is stored, so each list
                        // keeps only images that loaded.
                        albumArtPaths.add(holder.albumArtPaths.get(i));
                        albumArtSizes.add(holder.albumArtSizes.get(i));
                    }
                    catch (Exception e)
                    {
                        // A failure for one URL is logged and the loop moves to the next index.
                        Log.w("com.velbelor.musicplayerremix:WARNING in ImageSearchHTTPTask onPostExecute", "Unable to load " + holder.albumArtPaths.get(i));
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in ImageSearchHTTPTask.doInBackground", "retrieving album art bitmap failed - " + e.getMessage(), e);
            }

            // The value is ignored by onPostExecute.
            return true;
        }

        /**
         * Runs after every download has been tried and shows the refilled lists; runOnUiThread
         * runs the display at once here because onPostExecute is already on the UI thread.
         */
        @Override
        // Can use UI thread here
        protected void onPostExecute(final Boolean result)
        {
            ((RemixFragmentActivity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ((RemixFragmentActivity) context).displayAlbumArt(albumArtImages, albumArtPaths, albumArtSizes);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onCancelled() { }
    }

}
