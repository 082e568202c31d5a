/*
 * Gathers helpers for screen geometry, unit conversion, colors, device state, strings, email,
 * backup and network info. Instance methods use the context and display captured by the
 * constructor, which needs an Activity; static methods take a Context on each call. Most methods
 * catch their own exceptions and log them when m_ERROR is set. Instead of throwing, they return a
 * default such as 0, false, null or "Unknown". The two static flags are checked before every Log
 * call in the class, but the printStackTrace calls ignore them.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utilities 
{
	
	private Context m_context;
	private Display m_display;
	private static boolean m_INFO = true; //switch on or off all info logs in class
	private static boolean m_ERROR = true; //switch on or off all error logs in class
	
	public Utilities(Context context)
	{
		m_context = context;
		// The cast requires an Activity; any other Context throws ClassCastException here. The
		// display is captured once and reused by both size getters.
		m_display = ((Activity) context).getWindowManager().getDefaultDisplay();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getScreenWidth() 
	{
		int screenWidth = 0;
		Point size = new Point();

		// On API 13 and later the size is read through getSize into a Point; earlier versions fall
		// back to getWidth, and TargetApi tells lint the newer call is guarded by this check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			m_display.getSize(size);
			screenWidth = size.x;

		} 
		else 
		{
			screenWidth = m_display.getWidth();  // deprecated
		}
		return screenWidth;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getScreenHeight() 
	{
		int screenHeight = 0;
		Point size = new Point();

		// Same split as getScreenWidth, reading the y side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			m_display.getSize(size);
			screenHeight = size.y;

		} 
		else 
		{
			screenHeight = m_display.getHeight();  // deprecated
		}
		return screenHeight;
	}

	public float screenHeightToWidthRatio()
	{
		if(m_INFO)
			Log.i("com.velbelor.musicplayerremix:Utilities screenHeightToWidthRatio", "screenWidth = " + getScreenWidth() + ", screenHeight = " + getScreenHeight());
		// Float division, so a 1080x1920 portrait display gives about 1.78 and the same display in
		// landscape about 0.56.
		return (float)getScreenHeight() / (float)getScreenWidth();
	}
	
	public  int convertDpToPixel(float dp){
		int result = 0;
		try
		{
	        Resources resources = m_context.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
	        // density 1.5 gives 4.5 + 0.5, which becomes 5. If resources cannot be read, 0 is
	        // returned.
	        result = (int)(dp * metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities convertDpToPixel - dp = " + dp, ex.getMessage(), ex);
		}
        return result;
    }
	
	/**
	 * Same conversion as convertDpToPixel, but it takes the caller's context, so no Utilities
	 * instance is needed.
	 */
	public static int convertDpToPixelStatic(Context context, float dp){
		int result = 0;
		try
		{
		    Resources resources = context.getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
		    result = (int)(dp * metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities convertDpToPixelStatic - dp = " + dp, ex.getMessage(), ex);
		}
        return result;
    }

	public int convertPixelsToDp(float px)
	{
		int result = 0;
		try
		{
	        Resources resources = m_context.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        // Divides by density and rounds: 100 px at density 3.0 gives 33.33 + 0.5, which is
	        // cast to 33.
	        result = (int)(px / metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities convertPixelsToDp - px = " + px, ex.getMessage(), ex);
		}
        return result;
    }
	
	public boolean isDeviceInLandscape()
	{
		boolean result = false;
		try
		{
			// Only ORIENTATION_LANDSCAPE yields true; portrait, undefined and a failed lookup all
			// give false.
			if(m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				result = true;
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities getDeviceOrientation", ex.getMessage(), ex);
		}

        return result;
    }	
	
	public static boolean checkScreenSize(Context context, double screen_size)
	{
	    // Like the constructor, this needs an Activity context. A ClassCastException thrown here
	    // is caught by isTablet and isLargeTablet, which then return false.
	    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
	    // Each side is converted to fractional inches before the diagonal is taken. For
	    // example, 1280x800 at 213 dpi gives about 6.0 and 3.76, so the diagonal is about 7.1.
	    double width = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
	    double height = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
	    double screenDiagonal = Math.sqrt(width * width + height * height);

	    return (screenDiagonal >= screen_size );
	}
	
	public static boolean isTablet(Context context)
	{
		boolean result = false;
		try
		{
			// A diagonal of 6.5 inches or more counts as a tablet.
			result =  checkScreenSize(context, 6.5);
			
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities isTablet", "result = " + result);
			
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities isTablet", ex.getMessage(), ex);
		}
		return result;
	}
	
	public static boolean isLargeTablet(Context context)
	{
		boolean result = false;
		try
		{
			// The 8-inch threshold sits above isTablet's 6.5, so a 7.1-inch screen counts as a
			// tablet but not a large one.
			result =   checkScreenSize(context, 8);
			
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities isLargeTablet", "result = " + result);
			
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities isLargeTablet", ex.getMessage(), ex);
		}
		return result;
	}
	
	
	// Returns the soft key bar height for known Amazon Kindle Fire models, 0 otherwise.
	public static int kindleFireSoftKeyHeight()
	{
		int kindleFireKeyHeight = 0;

		// The equals calls make every match exact and case-sensitive, so a model name with any
		// other spelling gets 0.
		if (Build.MANUFACTURER.equals("Amazon"))
		{
			if (Build.MODEL.equals("Kindle Fire"))
				kindleFireKeyHeight = 60;
			else if (Build.MODEL.equals("KFOT"))
				kindleFireKeyHeight = 60;
			else if (Build.MODEL.equals("KFTT"))
				kindleFireKeyHeight = 78;
			else if (Build.MODEL.equals("KFJWI"))
				kindleFireKeyHeight = 90;
			else if (Build.MODEL.equals("KFJWA"))
				kindleFireKeyHeight = 90;
		}

		return kindleFireKeyHeight;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isDeviceCharging(Context context)
	{
		Boolean isPlugged = false;
		try
		{
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// A null receiver registers nothing and only returns the last sticky battery
			// broadcast. If that broadcast is null, the NullPointerException on the next call is
			// caught and false is returned.
			Intent batteryStatus = context.registerReceiver(null, ifilter);

			// How are we charging?
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			isPlugged = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) || (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) || 
					(chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
	
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities isDeviceCharging", "isPlugged = " + isPlugged + ", plugged stated = " + chargePlug);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities isDeviceCharging", ex.getMessage(), ex);
		}
		return isPlugged;
	}
	    
	public int getOptimalTextColor(int backgroundColor)
	{
		int result = 0;
		//get inverse color from background color
		int inverseColor = getInverseColor(backgroundColor);
		
		if(m_INFO)
			Log.i("com.velbelor.musicplayerremix:Utilities getOptimalTextColor", "inverseColor = " + inverseColor);
		
		result = inverseColor;
		
		int diffToBlack = 0 + inverseColor;
		int diffToWhite = 0xFFFFFF - inverseColor;
		
		try
		{
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities getOptimalTextColor", "diffToBlack = " + diffToBlack + ", diffToWhite = " + diffToWhite);
			
			// White 0xFFFFFFFF inverts to 0, so diffToBlack 0 is the smaller and the dark
			// 0xFF101010 is returned; black inverts to 0xFFFFFF and gets the light 0xFFDDDDDD. The
			// values are compared as packed integers, so red outweighs green and blue.
			if(diffToBlack < diffToWhite)
				result = 0xFF101010;
			else
				result = 0xFFDDDDDD;
			
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities getOptimalTextColor", "result = " + result);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities getOptimalTextColor", ex.getMessage(), ex);
		}
		return result;
	}
	
	public int getInverseColor(int color)
	{
		int colorWithoutAlpha = (color & 0x00FFFFFF);
		int result = color;
		
		try
		{
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities getInverseColor", "colorWithoutAlpha = " + colorWithoutAlpha);
			
			// Color.rgb adds an opaque alpha, which the mask then removes, so 0xFF336699 becomes
			// 0x00CC9966. If inversion throws, the input color is returned unchanged.
			result = Color.rgb(255 - Color.red(colorWithoutAlpha), 255 - Color.green(colorWithoutAlpha), 255 - Color.blue(colorWithoutAlpha));
			result = (result & 0x00FFFFFF);
			
			if(m_INFO)
				Log.i("com.velbelor.musicplayerremix:Utilities getInverseColor", "result = " + result);
		}
		catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities getInverseColor", ex.getMessage(), ex);
		}
		return result;
	}
	
	public static String mid(String str, int fromIndex, int length)
	{
		String result = "";
		int iLen = -1;
		
		if(fromIndex >=0 && length >=0)
		{
			iLen = str.length();
			// The end is clamped to the string length, so mid("abcdef", 4, 10) gives "ef". A
			// negative index or length gives "", while a fromIndex past the end makes substring
			// throw, and so does a null str.
			int iEnd = (fromIndex + length) > iLen ? iLen : (fromIndex + length);
			result = str.substring(fromIndex, iEnd);
		}

		return result;	    
	}
	
	public static String getDate(long milliSeconds, String dateFormat)
	{
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);

		// Create a calendar object that will convert the date and time value in milliseconds to date. 
		 Calendar calendar = Calendar.getInstance();
		 // The pattern is formatted with US symbols in the device's default time zone, because
		 // getInstance was called without a zone.
		 calendar.setTimeInMillis(milliSeconds);
		 return formatter.format(calendar.getTime());
	}
    
    public static String getAppVersion(Context context)
    {
    	String version = "";
    	try 
    	{
    		// Reads the package's own versionName; either catch replaces it with "Unknown".
    		version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} 
    	catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			version = "Unknown";
		}
    	catch(Exception ex)
    	{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities.getAppVersion", ex.getMessage(), ex);
    		version = "Unknown";
    	}
    	return version;
    }
    
    public static String getSupportEmailBody(Context context)
    {
        String supportStr = null;

	   	try 
	   	{
		   	// Both email bodies begin with the same three header lines for app version, OS release
		   	// and maker plus model, followed by a prompt. null is returned only if building them
		   	// throws.
		   	String version = "Remix version:  " + getAppVersion(context) + "\n";
		   	String osVersion = "Android OS version:  " + Build.VERSION.RELEASE + "\n"; 
		   	String hwVersion = "Hardware Info:  " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n";
		    String body = "Please fill in here the details of the issue/error that occurred and how to reproduce it:\n\n";
		   	
		    supportStr = version + osVersion + hwVersion + body;
	   	}	   	
	   	catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities.getSupportEmailBody", ex.getMessage(), ex);
		}
	   	
	    return supportStr;
    }
    
    public static String getFeedbackEmailBody(Context context)
    {
        String supportStr = null;

	   	try 
	   	{
		   	String version = "Remix version:  " + getAppVersion(context) + "\n";
		   	String osVersion = "Android OS version:  " + Build.VERSION.RELEASE + "\n"; 
		   	String hwVersion = "Hardware Info:  " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n";
		    // Only this closing prompt differs from getSupportEmailBody.
		    String body = "Please fill in here your feedback or suggestion:\n\n";
		   	
		    supportStr = version + osVersion + hwVersion + body;
	   	}	   	
	   	catch(Exception ex)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities.getFeedbackEmailBody", ex.getMessage(), ex);
		}
	   	
	    return supportStr;
    }
	
	public static void sendEmail(Context context, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body)
	{
		try 
		{
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    
		    // Null or empty address arrays are left out of the intent, as are a null subject or
		    // body, instead of being added as empty extras.
		    if(toAddress != null && toAddress.length > 0)
		    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);
		    
		    if(ccAddress != null && ccAddress.length > 0)
		    	emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccAddress);
		    
		    if(bccAddress != null && bccAddress.length > 0)
		    	emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccAddress);
		    
		    if(subject != null)
		    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    
		    // "plain/text" is not a standard MIME type. If no app matches it, the text/plain
		    // fallback below runs.
		    emailIntent.setType("plain/text");
		    
		    if(body != null)
		    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		    
		    try
            {
            	// resolveActivity checks for a handler first. The explicit throw sends the
            	// no-handler case into the same fallback as a failed startActivity.
            	if (emailIntent.resolveActivity(context.getPackageManager()) != null)
            		context.startActivity(emailIntent);
            	else
            		throw new ActivityNotFoundException();
		    }
		    catch(ActivityNotFoundException ex)
		    {
		    	//Fall back to a plain text send intent with only the body.
		    	
		    	Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent2.setType("text/plain");
		        emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT, body);
		        
		        // If even the text/plain intent has no handler, the user sees the email error
		        // toast.
		        if (emailIntent2.resolveActivity(context.getPackageManager()) != null)
		        	context.startActivity(emailIntent2);
		        else
            		Toast.makeText(context, R.string.email_toast_err_msg, Toast.LENGTH_LONG).show();
		    }
		} 
		catch (Exception ex) 
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in Utilities.sendEmail", ex.getMessage(), ex);
			
			// Any other exception is logged and shown as a short toast with a fixed message.
			Toast.makeText(context, "Unable to send email", Toast.LENGTH_SHORT ).show();
		}  			    
	}
	
	public static void requestBackup(Context context)
	{
		//request backup immediately with backup manager
        BackupManager bm = new BackupManager(context.getApplicationContext());
        // dataChanged only flags the app's data; the backup itself runs later at the system's
        // discretion.
        bm.dataChanged();
	}
	
	public static int createColorWithOpacity(int color, int opacityPercentage)
	{
		int result = 0;
		// Zero or negative percentages return 0, which is fully transparent black. Values above
		// 100 hit the cap: 150 gives 384, which becomes 255.
		if (opacityPercentage > 0)
		{
			float opacityFloat = (float)opacityPercentage / 100.0f;
		    // Scaling is by 256, capped at 255 for 100%, and the alpha replaces any the color has
		    // (the color picker gives 0xFF). For example, 50% gives 128, which becomes alpha 0x80.
		    int opacityInt = Math.min((int)(opacityFloat * 256.0f), 255);
		    result = (color & 0x00FFFFFF) | (opacityInt << 24);
		}
		
		return result;
	}
	
	public static String getMyIpAddress(Context context) 
	{
	   String ipAddressStr = null;
	   try 
	   {
		   WifiManager wifiMan = (WifiManager) context
		     .getSystemService(Context.WIFI_SERVICE);
		   WifiInfo wifiInf = wifiMan.getConnectionInfo();
		
		   int ipAddress = wifiInf.getIpAddress();
		   
		   // WifiInfo keeps the first octet in the lowest byte, so the bytes are read from lowest
		   // to highest. If the WifiManager or WifiInfo lookup throws, null is returned.
		   ipAddressStr = String.format(Locale.US, "%d.%d.%d.%d", ipAddress & 0xff, (ipAddress >> 8) & 0xff, (ipAddress >> 16) & 0xff, (ipAddress >> 24) & 0xff);
	   } 
	   catch (Exception e) 
	   {
		   e.printStackTrace();
	   }
	   
	   return ipAddressStr;
	}
	
	
	public static String getMimeType( String url ) 
	{
	    String mimeType = null;

	    try
	    {
		    // Get input file extension
	    	String fileExtension = url.substring(url.lastIndexOf("."));
	    	// For "song.mp3" the substring is ".mp3", which getFileExtensionFromUrl turns into
	    	// "mp3" and the singleton maps to "audio/mpeg". A name with no dot makes substring(-1)
	    	// throw, so null is returned.
	    	fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileExtension);
	    	mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
	    }
	    catch (Exception e) 
		{
			e.printStackTrace();
	    }
	    
	    return mimeType;
	}
}
