/*
 * Pauses playback when a broadcast arrives, presumably the sleep timer's. It reads a running flag
 * from the app's "_special_prefs" preferences and, only if that flag is set, starts the media
 * service with a pause command and a sleep message; otherwise it just logs and returns.
 */
package com.velbelor.musicplayerremix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class SleepTimerReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //get action string
            String intentAction = intent.getAction();
            
            // The action is only logged, so any broadcast that reaches this receiver is handled
            // the same way.
            Log.i("com.velbelor.musicplayerremix:SleepTimerReceiver onReceive", "intentAction = " + intentAction);
            
            //get prefs
            SharedPreferences special_remix_prefs = context.getSharedPreferences(context.getPackageName() + "_special_prefs", 0);
            
            //check if media service is running
            boolean mediaServiceRunning = special_remix_prefs.getBoolean("mediaServiceRunning", false);
            
            //if media service isn't running - exit
            if (!mediaServiceRunning) {
                // The flag defaults to false, so a missing key counts as "not running" and no
                // command is sent.
                Log.i("com.velbelor.musicplayerremix:SleepTimerReceiver onReceive", "service not running - EXITING");
            } else {
                Log.i("com.velbelor.musicplayerremix:SleepTimerReceiver onReceive", "service running - sending media service pause command");
                //create intent
                Intent playerIntent = new Intent(context, MediaService.class);
                // The service is started with this custom action, and the "pause" command travels
                // as an extra.
                playerIntent.setAction("com.velbelor.musicplayerremix.musicservicecommand");
                //pass command to pause
                playerIntent.putExtra("command","pause");
                playerIntent.putExtra("sleepTimerMsg", context.getResources().getString(R.string.remix_sleep_msg));
                //send command
                context.startService(playerIntent);
            }
            
            
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so onReceive never throws.
            Log.e("ERROR in com.velbelor.musicplayerremix:" + (this.getClass().getSimpleName()) + " onReceive", ex.getMessage(), ex);
        }       
    }

}
