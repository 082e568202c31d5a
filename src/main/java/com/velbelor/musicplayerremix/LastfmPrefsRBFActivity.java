/*
 * Lets the user sign in to Last.fm, sign out, and turn scrobbling on or off, keeping the session
 * key and the scrobbling flag in the application's shared preferences. Login checks the two text
 * fields, shows a cancelable progress dialog and starts an AsyncTask that asks the Last.fm library
 * for a mobile session on a background thread. The task writes its result to "lastfmSessionKey"
 * and dismisses the dialog. The dialog's dismiss listener calls loginDialogDismissed, which reads
 * that preference back to choose between the account-entry panel and the logged-in panel. An empty
 * or absent session key is what the screen treats as logged out.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.umass.lastfm.Authenticator;
import de.umass.lastfm.Caller;
import de.umass.lastfm.Result;
import de.umass.lastfm.Session;

import java.util.concurrent.RejectedExecutionException;

public class LastfmPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private EditText m_etLastfmUsername;
	private EditText m_etLastfmPassword;
	private LinearLayout m_llLastfmAccountInfo;
	private LinearLayout m_llLastfmLoggedIn;
	private CheckedTextView m_chktvScrobblingEnabled;
	private Button m_btnLastfmLogin;
	private Button m_btnLastfmLogout;
	/**
	 * Shown for the length of a login; set back to null after the task dismisses it so later
	 * callbacks skip it.
	 */
	private ProgressDialog lastfmLoginProgressDialog = null;
	/**
	 * Kept so the dialog's cancel listener can reach the running task.
	 */
	private LastFMAuthenticateAsyncTask m_authAsyncTask = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
    	try
        {
	        super.onCreate(savedInstanceState);
	        
	        int onCreateLayout = R.layout.prefs_lastfm;
	        int onCreateThemeStyle = 2131427350;
	        int onCreateThemeStyle_sysWallpaper = 2131427349;
	        completeActivityCreation(savedInstanceState, onCreateLayout, onCreateThemeStyle, onCreateThemeStyle_sysWallpaper);        
        }
    	catch (Exception e)
    	{
    		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}             
    }
	
    @Override                        
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {           
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int layoutToUse, int themeStyle, int themeStyleSysWallpaper)
    {
    	// The base call is given the layout id, so it runs before any findViewById below.
    	super.completeActivityCreation(savedInstanceState, layoutToUse, themeStyle, themeStyleSysWallpaper);

    	m_chktvScrobblingEnabled = (CheckedTextView)findViewById(R.id.chktvScrobblingEnabled);
    	// Starts from the stored flag, unchecked when the preference has never been written.
    	m_chktvScrobblingEnabled.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("scrobblingEnabled", false));
    	m_chktvScrobblingEnabled.setOnClickListener(ScrobblingEnabledClickListener);
    	
    	m_etLastfmUsername = (EditText)findViewById(R.id.etLastfmUsername);
    	m_etLastfmPassword = (EditText)findViewById(R.id.etLastfmPassword);
    	m_llLastfmAccountInfo = (LinearLayout)findViewById(R.id.llLastfmAccountInfo);
    	m_llLastfmLoggedIn = (LinearLayout)findViewById(R.id.llLastfmLoggedIn);
    	    	
    	m_btnLastfmLogin = (Button)findViewById(R.id.btnLastfmLogin);
    	m_btnLastfmLogin.setOnClickListener(LastfmLoginClickListener);
    	m_btnLastfmLogout = (Button)findViewById(R.id.btnLastfmLogout);    	
    	m_btnLastfmLogout.setOnClickListener(LastfmLogoutClickListener);
    	
    	// getString defaults to "", so a missing key and an empty key both mean logged out: show
    	// the entry panel with focus on the username field, otherwise show the logged-in panel.
    	if ("".equals(((MusicPlayerRemix) getApplication()).m_prefs.getString("lastfmSessionKey", "")))
    	{
        	m_etLastfmUsername.requestFocus();        	
        	m_llLastfmLoggedIn.setVisibility(View.GONE);
        	m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
    	}
    	else
    	{    		
    		m_llLastfmAccountInfo.setVisibility(View.GONE);
    		m_llLastfmLoggedIn.setVisibility(View.VISIBLE);	
    	}    	
    }

	View.OnClickListener LastfmLoginClickListener = new View.OnClickListener()
	{
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v)
		{
			try
			{	
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener", "Last.fm logging in");
				// The username is checked first, so with both fields empty only the username toast
				// appears and no task starts.
				if (m_etLastfmUsername.getText().toString().isEmpty())
				{
					Toast.makeText(m_currentContext, 2131165920, Toast.LENGTH_SHORT).show();
				}
				else if (m_etLastfmPassword.getText().toString().isEmpty())
				{
					Toast.makeText(m_currentContext, 2131165697, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Indeterminate dialog with an empty title; the back key can cancel it but a
					// touch outside cannot.
					lastfmLoginProgressDialog = ProgressDialog.show(m_currentContext, "", getResources().getString(2131165602), true);
					lastfmLoginProgressDialog.setCancelable(true);
					lastfmLoginProgressDialog.setCanceledOnTouchOutside(false);
					// Runs whenever the dialog goes away, including after the task's own dismiss,
					// so the panels are refreshed from the stored key.
					lastfmLoginProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							loginDialogDismissed();
						}    		
			    	});
					// cancel(false) does not interrupt a request already in progress, but
					// AsyncTask then calls onCancelled instead of onPostExecute, so no session key
					// is stored.
					lastfmLoginProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if (m_authAsyncTask != null)
							{
								m_authAsyncTask.cancel(false);
							}
							loginDialogDismissed();
						}
					});
					lastfmLoginProgressDialog.show();
										
					LastFMAuthData authData = new LastFMAuthData();

					authData.username = m_etLastfmUsername.getText().toString();
					authData.password = m_etLastfmPassword.getText().toString();
					authData.apiKey = LastFM.ApiKey();
					authData.apiSecret = LastFM.ApiSecret();
													
					// The constructor keeps authData, and doInBackground reads that field rather
					// than the varargs, so both must be the same object.
					m_authAsyncTask = new LastFMAuthenticateAsyncTask(m_currentContext, authData);
					// From Honeycomb on, execute() runs tasks one at a time on a single thread.
					// Using the thread pool executor keeps the login from waiting behind other
					// AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						m_authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authData);
					}
					else
					{
						m_authAsyncTask.execute(authData);
					}
				}					
				
			}
			catch (RejectedExecutionException e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener (RejectedExecutionException)", e.getMessage(), e);
	    		Toast.makeText(m_currentContext, 2131165574, Toast.LENGTH_LONG).show();
			}		
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener", e.getMessage(), e);
	    		Toast.makeText(m_currentContext, 2131165574, Toast.LENGTH_LONG).show();
			}						        								
		}		
	};
	
	View.OnClickListener LastfmLogoutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " LastfmLogoutClickListener", "Last.fm logging out");
				// Logging out also clears both text fields and unchecks scrobbling, so the box
				// matches the flag written below.
				m_etLastfmUsername.setText("");
				m_etLastfmPassword.setText("");
				m_chktvScrobblingEnabled.setChecked(false);
			
				SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				// An empty key is the logged-out marker read in completeActivityCreation and
				// loginDialogDismissed.
				e.putString("lastfmSessionKey", "");
				e.putBoolean("scrobblingEnabled", false);
				e.apply();
				
				// Each preference change here is followed by a backup request.
				Utilities.requestBackup(m_currentContext);

				m_llLastfmLoggedIn.setVisibility(View.GONE);
				m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLogoutClickListener", e.getMessage(), e);
			}
		}	
	};
	
	View.OnClickListener ScrobblingEnabledClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ScrobblingEnabledClickListener","scrobble enable toggle");
				// CheckedTextView does not toggle itself on click, so the listener flips the
				// state, shows it and saves it.
				boolean newPref = (m_chktvScrobblingEnabled.isChecked() ? false : true);			
				
				m_chktvScrobblingEnabled.setChecked(newPref);
				
				SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				e.putBoolean("scrobblingEnabled", newPref);
				e.apply();
				
				Utilities.requestBackup(m_currentContext);				
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ScrobblingEnabledClickListener", e.getMessage(), e);
			} 
		}
	};
	
    /**
     * Runs the network login off the UI thread and passes the session key, or null on any failure,
     * to onPostExecute.
     */
    private class LastFMAuthenticateAsyncTask extends AsyncTask<LastFMAuthData, Integer, String>
    {    	    	
    	private LastFMAuthData authData;
    	    	    	
        public LastFMAuthenticateAsyncTask(Context context, LastFMAuthData authData)
        {
        	this.authData = authData;
        }
        
    	@Override
        protected String doInBackground(LastFMAuthData... params)
        {        	
        	// Stays null unless a successful result also returns a session.
        	String sessionKey = null;
	        	        	
	        try
			{		
	        	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground", "before getMobileSession");
								
				// Caller is a shared singleton, so the cache, root URL and user agent set here
				// apply to every later call through it.
				Caller.getInstance().setCache(null);	
				Caller.getInstance().setApiRootUrl(LastFM.ApiRootUrl());
			    Caller.getInstance().setUserAgent("UserAgent" + getApplication().getPackageName());
		        Session session = Authenticator.getMobileSession(authData.username, authData.password, authData.apiKey, authData.apiSecret);
		        // getLastResult reports on the most recent call through the singleton, so it must
		        // be read right after getMobileSession.
		        Result result = Caller.getInstance().getLastResult();
				if (result.isSuccessful())
				{
					if (session != null)
					{
						sessionKey = session.getKey();
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground", "session key received");
					}
					else
					{
						// Caught just below, so a missing session also ends as a null key.
						throw new Exception("LastFM Authenticator session is NULL");
					}
				}
				else
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground", "result error code = " + result.getErrorCode() + ", error msg = " + result.getErrorMessage());
				}										
			}
	        catch (Exception e)
	        {	        		
	        	sessionKey = null;
	        	Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground", e.getMessage(), e);
	        }	       
	        
	        return sessionKey;
        }		

        /**
         * Runs on the UI thread. Neither failure check returns early, so the key is written in
         * every case. A null value makes putString act as remove, and getString then returns the
         * "" default, which means logged out.
         */
        @Override
        protected void onPostExecute(String sessionKey)
        {        		         	        	
        	// Test to see if login was successful
        	if (sessionKey == null)
        	{
        		Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask onPostExecute", "session key is NULL");
            	Toast.makeText(m_currentContext, 2131165574, Toast.LENGTH_LONG).show();
        	}
        		
        	if ("".equals(sessionKey))
        	{
        		Toast.makeText(m_currentContext, 2131165574, Toast.LENGTH_LONG).show();
        		Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask onPostExecute", "session key is null string");
        	}
        		
	        SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
	        e.putString("lastfmSessionKey", sessionKey);
			e.apply();
				
			Utilities.requestBackup(m_currentContext);	        			        		     

        	// Dismissing fires the dismiss listener and so loginDialogDismissed. That must come
        	// after apply(), which updates the in-memory preferences at once, so the listener
        	// reads the new key.
        	if (lastfmLoginProgressDialog != null)
            {
            	if (lastfmLoginProgressDialog.isShowing())
            	{ 
            		lastfmLoginProgressDialog.dismiss();
                }
            	lastfmLoginProgressDialog = null;
            }	        	        
        } 
        
    	/**
    	 * Reached after a cancel instead of onPostExecute; the stored key is left as it was.
    	 */
    	@Override
    	protected void onCancelled()
    	{
        	if (lastfmLoginProgressDialog != null)
            {
            	if (lastfmLoginProgressDialog.isShowing())
            	{ 
            		lastfmLoginProgressDialog.dismiss();
                }
            	lastfmLoginProgressDialog = null;
            }	        	        
    	}
    	        
        @Override
        protected void onPreExecute()
        {        
        	
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {        	
        	
        }       
    }    
	
	/**
	 * Called from the dialog's dismiss and cancel listeners. It clears both fields whatever the
	 * outcome, then picks the panel from the stored session key.
	 */
	private void loginDialogDismissed()
	{
		try
		{					
        	m_etLastfmUsername.setText("");
        	m_etLastfmPassword.setText("");

        	if ("".equals(((MusicPlayerRemix) getApplication()).m_prefs.getString("lastfmSessionKey", "")))
	    	{
	        	m_etLastfmUsername.requestFocus();
	        	
	        	m_llLastfmLoggedIn.setVisibility(View.GONE);
	        	m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{	    		
	    		// If hiding the soft keyboard fails, the error is only logged and the logged-in
	    		// panel is still shown.
	    		try {
					m_etLastfmUsername.clearFocus();		        	
		        	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	mgr.hideSoftInputFromWindow(m_etLastfmUsername.getWindowToken(), 0);		        	
				} catch (Exception e) {					
					Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " loginDialogDismissed while removing soft keyboard", e.getMessage());
				}
	    		
	    		m_llLastfmAccountInfo.setVisibility(View.GONE);
	    		m_llLastfmLoggedIn.setVisibility(View.VISIBLE);	    		
	    	}				
		}
		catch (Exception e)
		{
			// On any other failure the dialog is also dismissed and dropped, so it cannot stay on
			// screen.
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " loginDialogDismissed", e.getMessage(), e);
    		Toast.makeText(m_currentContext, 2131165574, Toast.LENGTH_LONG).show();
    		
    		if (lastfmLoginProgressDialog != null)
        	{
        		if (lastfmLoginProgressDialog.isShowing())
        		{ 
        			lastfmLoginProgressDialog.dismiss();
            	}
        		lastfmLoginProgressDialog = null;
        	}	        	        
		}
	}

	@Override
	public void mediaServiceReady()
	{
		// this activity does not use the media service
		
	}

	@Override
	public void updateList()
	{
		// this activity does not use list updates
	}
}
