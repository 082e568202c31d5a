package com.velbelor.musicplayerremix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Locale;

/**
 * Receives messages from a Wear device, forwards recognised remix commands to MediaService and
 * replies with an acknowledgement.
 */
public class RemixWearableListenerService extends WearableListenerService
{
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

    /* The current context for use in this class only */
    private Context m_currentContext = null;
    
    // keep the GoogleApiClient a instance variable since it will be needed when we send a reply back to the Android Wear device
    GoogleApiClient mGoogleApiClient = null;
    
    // the Remix Command from the text Message that we received from the Android Wear device
    private String remixCommand = null;
    
	/**
	 * Matched in order by substring, so longer phrases come first; "PLAY ARTIST" must precede
	 * "PLAY" and "QUEUE" must precede "Q", which any command holding a Q would also match.
	 */
	private static final String[] m_REMIX_COMMAND_LIST =
	{
	    "SHUFFLE",
	    "PLAY ARTIST",
	    "QUEUE ARTIST",
	    "PLAY ALBUM",
	    "QUEUE ALBUM",
	    "FAVORITE",
	    "PLAY",
	    "QUEUE",
	    "Q",
	    "QUE",
	    "SEARCH",
	};

    @Override
    public void onCreate()
    {
    	super.onCreate();
        
    	try
    	{
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixWearableListenerService onCreate", "onCreate");

    		m_currentContext = this;
    	}
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in RemixWearableListenerService onCreate", ex.getMessage(), ex);
    	}
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
    	try
    	{
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onDestroy", "onDestroy");

    		// Only the client from the last message is held; earlier clients replaced in
    		// onMessageReceived are not disconnected here.
    		if (mGoogleApiClient != null)
    		{
    			mGoogleApiClient.disconnect();
    			mGoogleApiClient = null;
    		}
    	}
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
    	}
	}
    
	@Override
    public void onMessageReceived(final MessageEvent messageEvent)
	{
	    try
	    {
	        // A message has been received, check the content
	        String path = messageEvent.getPath();
	        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixWearableListenerService onMessageReceived", "path = " + path);
	        
	        // only proceed with reply if the message starts with REMIX
	        if (Utilities.mid(path, 0, "REMIX ".length()).equals("REMIX "))
	        {
		        // get the Remix command in the string after REMIX in the message
		        remixCommand = Utilities.mid(path, "REMIX ".length(), path.length() - "REMIX ".length()).toUpperCase(Locale.US);
		        final String command = remixCommand;
		        final GoogleApiClient[] client = new GoogleApiClient[1];
		        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixWearableListenerService onMessageReceived", "remixCommand = " + remixCommand);
		        
		        // A new client is built per message, and the reply is sent only once it connects.
		        mGoogleApiClient = new GoogleApiClient.Builder(m_currentContext)
			        // Request access only to the Wearable API
			        .addApi(Wearable.API)
			        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
			        {
						@Override
						public void onConnected(Bundle connectionHint)
						{
						    try
						    {
								if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "mGoogleApiClient onConnected", "onConnected");
								
								// get the node id of the source node of the event to send the reply to
								String nodeId = messageEvent.getSourceNodeId();
								// Set up a reply message
								byte[] ackArray = new byte[10];
								ackArray[0] = 0;	// assume failure
						              
								// handle the Remix command, which can be any one of many
								for (int i = 0; i < m_REMIX_COMMAND_LIST.length; i++)
								{
								    // determine if one of the remix commands is being requested
								    int remixCommandIndex = command.indexOf(m_REMIX_COMMAND_LIST[i], 0);
								    if (remixCommandIndex >= 0)
								    {
								    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixWearableListenerService onMessageReceived (mGoogleApiClient onConnected)", "calling handleWearCommand");

								        // tell the MediaService so that it may perform the command
								    	ComponentName cn = new ComponentName(m_currentContext, MediaService.class);
								    	Intent mediaServiceIntent = new Intent("com.velbelor.musicplayerremix.musicservicecommand.wearcommand");
								    	mediaServiceIntent.setComponent(cn);
								    	// The whole command text goes to MediaService, not just
								    	// the matched keyword.
								    	mediaServiceIntent.putExtra("command", command);
								    	// this will start the MediaService in the case when the service is not yet active
								    	m_currentContext.startService(mediaServiceIntent);
								    	
								    	ackArray[0] = 1;	// success
								    	
								    	break;
								    }
								}
			
								// send the response message back to the Android Wear device once we have processed the command
							    Wearable.MessageApi.sendMessage(client[0], nodeId, "REMIXACK " + command, ackArray).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>()
							    {
							    	@Override
							    	public void onResult(MessageApi.SendMessageResult sendResult)
							    	{
							    		client[0].disconnect();
							    	}
							    });
						    }
							catch (Exception ex)
							{
					    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + "RemixWearableListenerService onCreate (mGoogleApiClient onConnected)", ex.getMessage(), ex);
					    	}
						}
						
						@Override
						public void onConnectionSuspended(int cause)
						{
							if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "onCreate (mGoogleApiClient onConnectionSuspended)", "cause = " + cause);
						}
			        })
			        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
			        {
						@Override
						public void onConnectionFailed(ConnectionResult result)
						{
							if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "onCreate (mGoogleApiClient onConnectionFailed)", "error code = " + result.getErrorCode());
						}
			        }).build();
			        
		        client[0] = mGoogleApiClient;
		        client[0].connect();
	        }
	    }
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + "RemixWearableListenerService onCreate", ex.getMessage(), ex);
		}
    }
}
