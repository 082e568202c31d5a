/*
 * Runs a paged tutorial in which a ViewPager shows the adapter's pages and a circle indicator
 * tracks them and reports page changes. The tutorial ends when the user confirms the skip dialog,
 * when Skip is pressed after completion was already stored, or when the user taps the final page.
 * Reaching the final page and confirming the dialog both store displayTutorial as false in the
 * application's shared preferences and ask for a backup. mLastPage is set by the page listener and
 * read by the tap listener, which ties page tracking to tap handling.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragmentActivity extends FragmentActivity
{
	private TutorialFragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private Context m_context;
    private Button m_btnSkipTutorial;
    private GestureDetector mTapGestureDetector;
    /**
     * True while the selected page is the adapter's last one; each confirmed tap reads it to
     * decide whether to finish.
     */
    private boolean mLastPage = false;
    /**
     * Guards the completion write in onPageSelected, so swiping back and forth past the last page
     * stores it only once.
     */
    private boolean reachedLastPage = false;

    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tutorial_fragment);
	        m_context = this;
	        // The detector only sees events that the pager's touch listener below forwards to it.
	        mTapGestureDetector = new GestureDetector(this, new TapGestureListener());
	        mAdapter = new TutorialFragmentPagerAdapter(getSupportFragmentManager());

	        mPager = (ViewPager)findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        mPager.setOnTouchListener(new View.OnTouchListener() 
	        {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					mTapGestureDetector.onTouchEvent(event);
					// Returning false leaves the event unconsumed, so the pager still handles
					// swipes while the detector watches for single taps.
					return false;
				}
			});
	        
	        m_btnSkipTutorial = (Button)findViewById(R.id.btnSkipTutorial);
	        // The listener field is set by its initializer before onCreate runs, so it is not null
	        // here.
	        m_btnSkipTutorial.setOnClickListener(SkipTutorialOnClickListener);
	        
	        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
	        mIndicator.setViewPager(mPager);
	        // Page changes are observed through the indicator, which was bound to the pager just
	        // above.
	        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	        {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
				{
				}
	
				@Override
				public void onPageSelected(int position) 
				{
					// With a count of 5, positions 4 and up count as the last page; the skip
					// button is hidden there because a tap on that page already exits.
					if(position >= (mAdapter.getCount() - 1))
					{
						mLastPage = true;
						m_btnSkipTutorial.setVisibility(View.INVISIBLE);
						
						if(!reachedLastPage)
						{
							CompleteTutorialRequirement();
							reachedLastPage = true;
						}
					}
					else
					{
						mLastPage = false;
						m_btnSkipTutorial.setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void onPageScrollStateChanged(int state) 
				{
				}
			});
    	}
    	catch(Exception ex)
        {
        	// A failure during setup is logged and the remaining steps are skipped, so the
        	// activity stays open with only the views bound so far.
        	Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);	
        }
    }
    
    
	View.OnClickListener SkipTutorialOnClickListener = new View.OnClickListener() 
    {        
        @Override
        public void onClick(View v) 
        {
        	try
        	{
	        	// Defaults to true when the key was never written, so the first run asks for
	        	// confirmation; once completion is stored, Skip closes at once.
	        	boolean displayTutorial = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("displayTutorial", true);
        		
        		if(displayTutorial)
        		{
		            new AlertDialog.Builder(m_context)
		            .setTitle(getResources().getString(R.string.skip_tutorial_dialog_title))
		            .setMessage(R.string.skip_tutorial_dialog_text)
		            .setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
		            })
		            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                	// Completion is stored before finish so the preference is written even
		                	// though the activity closes right after.
		                	CompleteTutorialRequirement();
		                	finish();
		                	
		                }
		            })
		           .setCancelable(true)
		            .show();	
        		}
        		else
        		{
        			finish();
        		}
        	}
        	catch(Exception ex)
            {
            	Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " SkipTutorialOnClickListener onClick", ex.getMessage(), ex);	
            }
        }
    };
    
	private void CompleteTutorialRequirement() 
	{
		try
		{
        	// apply writes to memory at once and to disk in the background; the backup request
        	// then flags the changed data, and any failure is only logged.
        	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		    editor.putBoolean("displayTutorial", false);
		    editor.apply();
		    
		    //request backup immediately with backup manager
			Utilities.requestBackup(m_context);
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " CompleteTutorialRequirement", ex.getMessage(), ex);	
		}
	}
    
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener
	{
    	 @Override
         public boolean onSingleTapConfirmed(MotionEvent e) 
         {
         	// Taps on earlier pages do nothing, so only the last page closes on a tap; a single
         	// tap is confirmed only after the detector rules out a double tap.
         	if(mLastPage)
         	{
         		//exit tutorial on last page tap
         		finish();
         	}
         	
         	return false; 
         }
    	 
	}

}
