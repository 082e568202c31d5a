/*
 * Shows a waiting screen on the watch and logs each lifecycle step it goes through. onCreate sets
 * the content layout and keeps the activity itself as the context whose simple class name forms
 * every log tag. onStart, onStop and onDestroy run afterwards and read that reference. A listener
 * on the WatchViewStub logs once the stub has inflated its layout for the screen shape. Every step
 * catches and logs its own exceptions instead of passing them on.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;

public class WaitingActivity extends Activity {

    /**
     * Set in onCreate, which runs before the other lifecycle callbacks, so they can build their
     * tags from it.
     */
    private Context m_currentContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_waiting);
            m_currentContext = this;
            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "onCreate");
            final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_waiting);
            // The stub inflates its inner layout later, so anything that needs its child views
            // belongs in this callback rather than straight after setContentView.
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    try {
                        Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onLayoutInflated", "onLayoutInflated");
                    }
                    catch (Exception e) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onLayoutInflated", e.getMessage(), e);
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStart", "onStart");
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onStart", e.getMessage(), e);
        }
    }

    @Override
    protected void onStop() {
        try {
            // The entry is logged before super.onStop, so it is written before the framework stops
            // the activity.
            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStop", "onStop");
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onStop", e.getMessage(), e);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onDestroy", "onDestroy");
        }
        catch (Exception e) {
            Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
        }
    }
}
