/*
 * Turns a user-chosen image into the app's background. setWallpaper gets a bitmap either by
 * decoding a content URI or by drawing a Drawable through drawableToBitmap. It then crops a
 * centred region matching the screen's aspect ratio and scales it to screen size. Each allocation
 * that hits OutOfMemoryError is retried at a smaller size. The result is stored on the
 * MusicPlayerRemix application object and saved in preferences, and setAppBackground paints it
 * onto the remixContainer layout. All steps read the screen size from m_utilities and use the
 * inherited m_currentContext for toasts and log tags.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognitionListener;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.InputStream;

/**
 * Base for activities that share the wallpaper logic below; the speech RecognitionListener
 * callbacks are left to subclasses, which is why the class is abstract.
 */
abstract public class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * These three flags gate Log.i, Log.w and Log.e calls respectively; all start enabled.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;

	/**
	 * Source of screen width and height for cropping and scaling; it must be assigned before
	 * setWallpaper runs, otherwise the resulting NullPointerException is swallowed by the outer
	 * catch and nothing is applied.
	 */
	public Utilities m_utilities;
	private boolean m_sysWallpaperSet;

	/**
	 * Pass imageUri to decode from a content URI, or null with imageDraw to use a Drawable
	 * instead. imageUriStr is what gets written to the "wallpaperUri" preference on success,
	 * whichever source was used.
	 */
	private void setWallpaper(Uri imageUri, Drawable imageDraw, String imageUriStr, boolean displaySuccessMsg) {
        try {
        	Bitmap wallpaperBitmap = null;
        	// Cleared at the start of every attempt, before any decoding happens.
        	m_sysWallpaperSet = false;
        	if (imageUri != null) {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "wallpaperUri is defined - path = " + imageUri.getEncodedPath());	        		
				try {
					// inDither off keeps pixel values as decoded; inTempStorage gives the decoder
					// a 32 KB scratch buffer so it need not allocate its own.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
	    			options.inTempStorage = new byte[32 * 1024];
	    			try {
		    			// A fresh stream is opened for every attempt because decodeStream consumes
		    			// the stream it reads.
		    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
		    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, options);
	    			}
	    			catch (OutOfMemoryError e) {
	            		// Call the garbage collector.
	            		System.gc();
	            		Runtime.getRuntime().gc();              		
	            		if (wallpaperBitmap != null) { 
	            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
	            			wallpaperBitmap = null;
	            		}		            			            			
	            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at full size");	            			
	            	}	            		
	    			// decodeStream returns null both when the data cannot be decoded and after the
	    			// catch above, so either case falls through to a retry.
	    			if (wallpaperBitmap == null) {
	    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at full size");	            			
						BitmapFactory.Options halfOptions = new BitmapFactory.Options();
						// inSampleSize 2 makes the decoder return about half the width and half
						// the height, so about a quarter of the pixels; a 4000x3000 source becomes
						// about 2000x1500.
						halfOptions.inSampleSize = 2;
						halfOptions.inDither = false;
						halfOptions.inPurgeable = true;
						halfOptions.inInputShareable = true;
		    			halfOptions.inTempStorage = new byte[32 * 1024];
		    			try {
			    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
			    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, halfOptions);
		    			}
		    			catch (OutOfMemoryError e) {
		            		// Call the garbage collector.
		            		System.gc();
		            		Runtime.getRuntime().gc();              		
		            		if (wallpaperBitmap != null) { 
		            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
		            			wallpaperBitmap = null;
		            		}		            			            			
		            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at half size");	            			
		            	}
	    			}
	    			if (wallpaperBitmap == null) {
	    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at half size");
						BitmapFactory.Options quarterOptions = new BitmapFactory.Options();
						// inSampleSize 4 gives about a quarter of each dimension, about 1000x750
						// for a 4000x3000 source, which is the last decode attempt.
						quarterOptions.inSampleSize = 4;
						quarterOptions.inDither = false;
						quarterOptions.inPurgeable = true;
						quarterOptions.inInputShareable = true;
		    			quarterOptions.inTempStorage = new byte[32 * 1024];
		    			try {
			    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
			    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, quarterOptions);
		    			}
		    			catch (OutOfMemoryError e) {
		            		// Call the garbage collector.
		            		System.gc();
		            		Runtime.getRuntime().gc();              		
		            		if (wallpaperBitmap != null) { 
		            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
		            			wallpaperBitmap = null;
		            		}		            			            			
		            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at quarter size");	            			
		            	}
		    			if (wallpaperBitmap == null) {
		    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at quarter size");
		    			}
	    			}
				}
				catch (Exception e) {
					if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "Error while decoding wallpaper - " + e.getMessage(), e);
					Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();	        				
				}        			
        	}
        	else {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "wallpaperUri is NOT defined");
         		// With no URI the Drawable is rendered instead; for a BitmapDrawable this is the
         		// bitmap the drawable holds.
         		wallpaperBitmap = drawableToBitmap(imageDraw);
        	}
        	
        	// A null bitmap here means every decode attempt failed, and the else at the end of
        	// this block shows the error toast.
        	if (wallpaperBitmap != null) {
        		int wallpaperOrigWidth = wallpaperBitmap.getWidth(), wallpaperOrigHeight = wallpaperBitmap.getHeight();
        		// screenRatioX is width/height and screenRatioY its inverse; a 480x800 portrait
        		// screen gives 0.6 and about 1.667.
        		float screenRatioX = (float) m_utilities.getScreenWidth() / (float) m_utilities.getScreenHeight();
				float screenRatioY = (float) m_utilities.getScreenHeight() / (float) m_utilities.getScreenWidth();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "origWidth = " + wallpaperOrigWidth);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "origHeight = " + wallpaperOrigHeight);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "screenRatioX = " + screenRatioX);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "screenRatioY = " + screenRatioY);	
				int newX, newY, newWidth, newHeight;
				// Logic for cropping bitmap
				if(wallpaperOrigWidth > wallpaperOrigHeight){
					newHeight = wallpaperOrigHeight;
					newWidth = (int) (wallpaperOrigHeight * screenRatioX); 
					newX = wallpaperOrigWidth /2 - newWidth /2;
					newY = 0;
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newHeight 1 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newWidth 1 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newX 1 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newY 1 = " + newY);	
					// newY is always 0 in this branch, so only a negative newX can trigger this:
					// the strip would be wider than the image. Example: 1000x900 image on an
					// 800x480 screen: newWidth 1500, newX -250, so the code switches to full
					// width, newHeight = (int)(1000*0.6) = 600 and newY = 450 - 300 = 150.
					if (newX < 0 || newY < 0) {
						newWidth = wallpaperOrigWidth;
						newHeight = (int) (wallpaperOrigWidth * screenRatioY); 
						newX = 0;
						newY = wallpaperOrigHeight /2 - newHeight /2;
					}								
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newHeight 2 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newWidth 2 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newX 2 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newY 2 = " + newY);												
					
				}
				else{
					// For a square or portrait source, keep the full width and cut a centred band.
					// Example: 1000x1000 image, 480x800 screen: newHeight = 1666, newY = 500 - 833
					// = -333, so the fallback below applies.
					newWidth = wallpaperOrigWidth;
					newHeight = (int) (wallpaperOrigWidth * screenRatioY); 
					newX = 0;
					newY = wallpaperOrigHeight /2 - newHeight /2;
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newHeight 1 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newWidth 1 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newX 1 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newY 1 = " + newY);											
					// Fallback to full height: for the 1000x1000 example newWidth =
					// (int)(1000*0.6) = 600, newX = 500 - 300 = 200, newY = 0, giving a 600x1000
					// crop.
					if (newX < 0 || newY < 0) {
						newHeight = wallpaperOrigHeight;
						newWidth = (int) (wallpaperOrigHeight * screenRatioX); 
						newX = wallpaperOrigWidth /2 - newWidth /2;
						newY = 0;
					}
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newHeight 2 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newWidth 2 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newX 2 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newY 2 = " + newY);												
				}				
			    Bitmap croppedBitmap = null;
			    try {
			    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "cropping wallpaper");
					// When the crop covers the whole image the same bitmap is reused, so nothing
					// is allocated or recycled.
					if (wallpaperOrigWidth == newWidth && wallpaperOrigHeight == newHeight) croppedBitmap = wallpaperBitmap;
					else {
						// A crop region outside the source raises IllegalArgumentException, which
						// is not caught here but by the outer catch, so no toast is shown in that
						// case.
						croppedBitmap = Bitmap.createBitmap(wallpaperBitmap, newX, newY, newWidth, newHeight);
						// The source is recycled only when createBitmap produced a separate
						// object, so the bitmap still in use is never freed.
						if ((croppedBitmap != wallpaperBitmap) && (wallpaperBitmap != null)) {
							if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
							wallpaperBitmap = null;
						}
					}      
			    }
            	catch (OutOfMemoryError e) {
            		// Call the garbage collector.
            		System.gc();
            		Runtime.getRuntime().gc();
            		if (croppedBitmap != null) { 
            			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
            			croppedBitmap = null;
            		}		            			            			
            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 2", "wallpaper cropping at full-size failed");	            			
            	} 
                // Second crop attempt after an OutOfMemoryError: it asks for a region half as wide
                // and half as tall, starting at the same newX and newY.
                if (croppedBitmap == null) {
    			    try {
    			    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "cropping wallpaper at half-size");
    					if (wallpaperOrigWidth == newWidth && wallpaperOrigHeight == newHeight) croppedBitmap = wallpaperBitmap;
    					else {
    						croppedBitmap = Bitmap.createBitmap(wallpaperBitmap, newX, newY, newWidth / 2, newHeight / 2);
    						if ((croppedBitmap != wallpaperBitmap) && (wallpaperBitmap != null)) {
    							if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
    						}
    					}   
    			    }
                	catch (OutOfMemoryError e) {
                		if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
                		// Call the garbage collector.
                		System.gc();
                		Runtime.getRuntime().gc();
                		if (croppedBitmap != null) { 
                			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
                			croppedBitmap = null;
                		}		            			            			
                		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 2", "wallpaper cropping at half-size failed");	            			
                	}
                }            
				// A null croppedBitmap means both crop attempts failed, and the else below shows
				// the error toast.
				if (croppedBitmap != null) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "scaling wallpaer");
					Bitmap scaledWallpaperBitmap = null;
					try {
						// The crop is stretched to exactly the screen size; the final true asks
						// for bilinear filtering while scaling.
						scaledWallpaperBitmap = Bitmap.createScaledBitmap(croppedBitmap, m_utilities.getScreenWidth(), m_utilities.getScreenHeight(), true);
					}
                	catch (OutOfMemoryError e) {
                		// Call the garbage collector.
                		System.gc();
                		Runtime.getRuntime().gc();              		
                		if (scaledWallpaperBitmap != null) { 
                			if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                			scaledWallpaperBitmap = null;
                		}		            			            			
                		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 3", "wallpaper scaling at full-size failed");	            			
                	}
            		// Retry at half the screen width and height; the background drawable still
            		// fills the layout, just at lower resolution.
            		if (scaledWallpaperBitmap == null) {
            			try {
            				scaledWallpaperBitmap = Bitmap.createScaledBitmap(croppedBitmap, m_utilities.getScreenWidth()/2, m_utilities.getScreenHeight()/2, true);
            			}
                    	catch (OutOfMemoryError e) {
                    		// When this last scaling attempt fails, the crop is released and the
                    		// user is told the wallpaper could not be set; nothing is saved.
                    		if (scaledWallpaperBitmap != croppedBitmap) 
                            		if (croppedBitmap != null) 
                            			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
                    		croppedBitmap = null;
                    		// Call the garbage collector.
                    		System.gc();
                    		Runtime.getRuntime().gc();              		
                    		if (scaledWallpaperBitmap != null) { 
                    			if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                    			scaledWallpaperBitmap = null;
                    		}		    
                    		Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();        		                    		
                    		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 3", "wallpaper scaling at half-size failed");	
                    	}
            		}					
					// Only a successfully scaled bitmap is handed to the application object, and
					// from then on the application holds it.
					if (scaledWallpaperBitmap != null) {
						((MusicPlayerRemix) getApplication()).setAppWallpaper(scaledWallpaperBitmap);
						// The intermediate crop is freed only when it is a different object from
						// the scaled bitmap now owned by the application.
						if (scaledWallpaperBitmap != croppedBitmap) 
							if (croppedBitmap != null) 
								if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
						// Saving the URI string and turning off matchAlbumArtColor and
						// useSysWallpaper marks the custom image as the active choice; apply()
						// writes in the background without blocking this thread.
						SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
						editor.putString("wallpaperUri", imageUriStr);
						editor.putBoolean("matchAlbumArtColor", false);
						editor.putBoolean("useSysWallpaper", false);
						editor.apply();
						Utilities.requestBackup(m_currentContext);
        				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "saved wallpaper to prefs, imageUriStr = " + imageUriStr);
						// The background is set from the bitmap read back from the application
						// object, so what is shown matches what was stored there.
						setAppBackground(((MusicPlayerRemix) getApplication()).getAppWallpaper(), displaySuccessMsg);
					}
				}
				else Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
			} else Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setWallpaper", e.getMessage(), e);   
        }
	}
	
    /**
     * The annotation lets the API 16 setBackground call compile for older targets; the SDK_INT
     * check below keeps it from running on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAppBackground(Bitmap bm, boolean displaySuccessMsg) {
		// set app background
    	BitmapDrawable bd = null;
    	try {
    		bd = new BitmapDrawable(getResources(), bm);	    		
    	} catch (Exception e) {
			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();   
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setAppBackground while setting bitmap drawable", e.getMessage(), e);   
    	}
		// The current layout must contain remixContainer; if it does not, the null view makes the
		// call below throw, and the catch shows the error toast.
		RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.remixContainer);
		if (bd != null) {
			try {
				// Depends on Android-OS version.
		    	if(Build.VERSION.SDK_INT >= 16) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setAppBackground", "API >= 16");    		
					rlRemixContainer.setBackground(bd);
		    	}
		        else {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setAppBackground", "API < 16");
					rlRemixContainer.setBackgroundDrawable(bd);
		        }
		    	if (displaySuccessMsg) Toast.makeText(m_currentContext, getResources().getString(R.string.set_wallpaper_msg), Toast.LENGTH_SHORT).show();   
	    	}
    		catch (Exception e) {
    			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();   
                if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setAppBackground while setting background", e.getMessage(), e);   
    		}
		}
	}	

	/**
	 * Returns the bitmap behind a BitmapDrawable directly; any other drawable is drawn onto a new
	 * ARGB_8888 bitmap at its intrinsic size. Returns null on failure, after showing a toast.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					// ARGB_8888 takes 4 bytes per pixel, so a 1000x1000 drawable needs about 4 MB.
					// Drawables without an intrinsic size report -1, which makes createBitmap
					// throw IllegalArgumentException into the outer catch.
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					// Call the garbage collector.
					System.gc();
					Runtime.getRuntime().gc();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) bitmap.recycle();
						bitmap = null;
					}
					Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
				}
				if (bitmap != null) {
					Canvas canvas = new Canvas(bitmap);
					// Bounds must be set before drawing, or the drawable renders into its previous
					// bounds; matching the canvas makes it fill the whole bitmap.
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
			}
		} catch (Exception e) {
			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " drawableToBitmap", e.getMessage(), e);
		}
		return bitmap;
	}
}
