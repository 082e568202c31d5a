package com.velbelor.musicplayerremix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

//
//  AboutRBFActivity
//
//  Container Activity for displaying "About" information in the main UI fragment
//  which extends FragmentActivity to include a browsing UI
//

public class AboutRBFActivity extends RemixBrowsingFragmentActivity {

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// These hold resource ids that are only passed on; both theme ids are handed over together
    	// and this class never picks between them.
    	int		layoutResId;
    	int		themeResId;
    	int		sysWallThemeResId;

    	try{
    		
     		// The base onCreate must run first, as Android requires for any Activity.onCreate
     		// override; an exception here skips the rest of setup and lands in the catch below.
     		super.onCreate(savedInstanceState);
    		
    		// Set the layout needed for the activity contents
    		layoutResId = R.layout.menu_about;
        	// Set the theme for this activity
    		themeResId = R.style.AppThemeDefault;
    		// Set the system wallpaper theme for this activity
    		sysWallThemeResId = R.style.AppThemeWallpaper;

    		completeActivityCreation( savedInstanceState, 	// activity bundle
    								  layoutResId, 			// activity layout
    								  themeResId, 			// activity regular theme
    								  sysWallThemeResId );	// activity system wallpaper theme
    		
    	}catch(Exception e){
    		// Failures are only logged, not rethrown, so the activity stays open with whatever
    		// parts of the screen were set up before the exception.
    		Log.e("com.velbelor.musicplayerremix:ERROR in " + this.m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}

    }  // end onCreate

    /**
     * The superclass call comes first and receives the layout id; the text views below are looked
     * up only afterwards, since findViewById can find them only once that layout is in place.
     */
    @Override
    public void completeActivityCreation( Bundle savedInstanceState, int layoutResId, int regularTheme, int useSysWallpaperTheme ){
 
    	TextView tvVer;
    	TextView tvCopy;

    	super.completeActivityCreation( savedInstanceState, layoutResId, regularTheme, useSysWallpaperTheme );

        // Display the app version
        tvVer = (TextView) findViewById(R.id.txtAboutVersion);
        // The text is the version label resource, one space, then the value
        // Utilities.getAppVersion returns for the current context.
        tvVer.setText( getResources().getString(R.string.menu_about_version_num_txt) + " " + Utilities.getAppVersion(m_currentContext) );
        
        // Display the copyright
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        tvCopy = (TextView) findViewById(R.id.txtAboutCopyright);
        tvCopy.setText( getResources().getString(R.string.menu_about_copyright_txt) + " " + currYear );

        
        // Set up click listeners for each of the open source library references to launch the web page
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries0);
        // tvCopy is reused only as a holder for each library view; the listener does not capture
        // it, so reassigning it for the next view leaves this handler unaffected.
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		// The address is read from resources on each tap, not once at setup, so the
            		// handler always uses the current value of menu_about_library0_url.
            		String url0 = getResources().getString(R.string.menu_about_library0_url);
            		Uri webpage = Uri.parse(url0);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		// resolveActivity returns null when no installed activity handles ACTION_VIEW
            		// for this Uri; checking first avoids the ActivityNotFoundException that
            		// startActivity would throw and shows the toast instead.
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
                    } else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		// Any exception during the tap is logged with the library index in the tag,
            		// and the tap otherwise does nothing.
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary0 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
        // The handlers for libraries 1 through 7 repeat the library 0 steps exactly, differing
        // only in the view id, the url resource and the index in the log tag, so a change to one
        // belongs in all eight.
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries1);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url1 = getResources().getString(R.string.menu_about_library1_url);
            		Uri webpage = Uri.parse(url1);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary1 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries2);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url2 = getResources().getString(R.string.menu_about_library2_url);
            		Uri webpage = Uri.parse(url2);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary2 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries3);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url3 = getResources().getString(R.string.menu_about_library3_url);
            		Uri webpage = Uri.parse(url3);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary3 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries4);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url4 = getResources().getString(R.string.menu_about_library4_url);
            		Uri webpage = Uri.parse(url4);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary4 onClick", e.getMessage(), e);
            	}
            	
            }
        });
         
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries5);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url5 = getResources().getString(R.string.menu_about_library5_url);
            		Uri webpage = Uri.parse(url5);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary5 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries6);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url6 = getResources().getString(R.string.menu_about_library6_url);
            		Uri webpage = Uri.parse(url6);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary6 onClick", e.getMessage(), e);
            	}
            	
            }
        });
      
        tvCopy = (TextView) findViewById(R.id.txtAboutLibraries7);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String url7 = getResources().getString(R.string.menu_about_library7_url);
            		Uri webpage = Uri.parse(url7);
            		Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, webpage);
            		if (weblinkIntent.resolveActivity( getPackageManager() ) != null) {
            			startActivity(weblinkIntent);
            		} else {
                		Toast toast = Toast.makeText(m_currentContext, R.string.about_no_web_app_available_error_txt, Toast.LENGTH_LONG);
                		toast.show();
                    }
            	}catch(Exception e){
            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary7 onClick", e.getMessage(), e);
            	}
            	
            }
        });
     
    }  // end completeActivityCreation
    
    /**
     * Only forwards to the superclass, which saves the view hierarchy state; this activity keeps
     * no fields of its own that need saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    
        // must call through for other parts of the bundle
        super.onSaveInstanceState(outState);
    }  // end onSaveInstanceState
    
    // Required overrides of the base class
    
    @Override
    public void updateList(){
    	
    }  // end updateList
    
    /**
     * Required by the base class; the about screen shows no media data, so it ignores this signal.
     */
    @Override
    public void mediaServiceReady(){
    	// ignore in this activity
    }
       
}  // end class AboutRBFActivity
