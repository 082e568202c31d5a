/*
 * Shows an in-app web page with back, home and forward buttons and a loading bar. onCreateView
 * inflates and keeps the layout. onActivityCreated finds the buttons, attaches their
 * press-highlight and click listeners, and builds the WebViewClient, the WebChromeClient and the
 * runnable that hides the bar. Nothing in this class assigns m_webWiki or m_wikiHomeUrl or
 * attaches the two clients to a WebView; the owner must do that after onActivityCreated, because
 * the clients are null before it runs.
 */
package com.velbelor.musicplayerremix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WikiFragment extends Fragment {
    /**
     * Static switches for info and error logging; flipping either one affects every instance.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
	private View fragmentView;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built it; it
     * is used only to delay hiding the progress bar.
     */
    private Handler m_handler = new Handler();
    private ProgressBar m_pbLoadingIndicator;
    private RelativeLayout m_rlWebBack;
    private RelativeLayout m_rlWebHome;
    private RelativeLayout m_rlWebForward;
    /**
     * Public so the owner can supply the home page and the WebView. A click while either is null
     * raises an exception, which the click listener catches and logs.
     */
    public String m_wikiHomeUrl;
    public WebView m_webWiki;

  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     	if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment onCreateView", "onCreateView");
        // Kept in a field because onActivityCreated looks up the child views from it.
        fragmentView = inflater.inflate(R.layout.fragment_wiki, container, false);
        return fragmentView;
  	}

    @Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);

        m_pbLoadingIndicator = (ProgressBar)fragmentView.findViewById(R.id.main_pbLoadingIndicator);

		m_rlWebBack = (RelativeLayout)fragmentView.findViewById(R.id.wiki_rlWebBack);
  		m_rlWebBack.setOnTouchListener(WebBackTouchListener);
  		m_rlWebBack.setOnClickListener(WebBackClickListener);

		m_rlWebHome = (RelativeLayout)fragmentView.findViewById(R.id.wiki_rlWebHome);
  		m_rlWebHome.setOnTouchListener(WebHomeTouchListener);
  		m_rlWebHome.setOnClickListener(WebHomeClickListener);

  		m_rlWebForward = (RelativeLayout)fragmentView.findViewById(R.id.wiki_rlWebForward);
  		m_rlWebForward.setOnTouchListener(WebForwardTouchListener);
  		m_rlWebForward.setOnClickListener(WebForwardClickListener);

        // Hides the loading bar. It is posted once loading reaches 100 and cancelled when a new
        // page starts.
        m_removeProgressBarTimer = new Runnable() {
            @Override
            public void run() { m_pbLoadingIndicator.setVisibility(View.GONE); }
        };

        m_wvcWiki = new  WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Drops a hide still pending from the previous page, so a link followed within 100
                // ms of the last page reaching 100 does not have its bar hidden mid-load.
                m_handler.removeCallbacks(m_removeProgressBarTimer);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };

        m_wccWiki = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                m_pbLoadingIndicator.setProgress(newProgress);
                // At 100 the bar is hidden after a 100 ms delay instead of at once, so the full
                // bar shows briefly. Any other value makes the bar visible again; for example, 30
                // after a finished load brings it back.
                if (newProgress == 100) {
                    m_handler.postDelayed(m_removeProgressBarTimer, 100);
                } else {
                    m_pbLoadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    public WebViewClient m_wvcWiki;

    public WebChromeClient m_wccWiki;

    private Runnable m_removeProgressBarTimer;

    /**
     * The three touch listeners share one pattern: press sets one fixed background colour, and
     * release or cancel sets the other. Returning false lets the click listener receive the tap.
     */
    View.OnTouchListener WebBackTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebBackTouchListener", "action = "+action);
                if (action == MotionEvent.ACTION_DOWN) {
                    // highlight
                    v.setBackgroundColor(0x7c000000);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // remove highlight
                    v.setBackgroundColor(0xcc000000);
                }
            } catch (Exception e) {
                if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment WebBackTouchListener", e.getMessage(), e);
            }
            return false;
        }
    };
  	
    View.OnClickListener WebBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
           try {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebBackClickListener", "onClick");
                // Back and forward rely on the WebView's own history; at either end of it the call
                // has no effect.
                m_webWiki.goBack();
            } catch (Exception e) {
                if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment onCreate (rlMoreOptions onClick)", e.getMessage(), e);
            }
        }
    };

  	View.OnTouchListener WebHomeTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebHomeTouchListener", "action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					// highlight
					v.setBackgroundColor(0x7c000000);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// remove highlight
					v.setBackgroundColor(0xcc000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment WebHomeTouchListener", e.getMessage(), e);
			}
		    return false;
	    }
    };
	
    View.OnClickListener WebHomeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebHomeClickListener", "onClick");
                // Loads whatever URL the owner placed in m_wikiHomeUrl.
                m_webWiki.loadUrl(m_wikiHomeUrl);
    		} catch (Exception e) {
			    if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment WebHomeClickListener", e.getMessage(), e);
    		}
        }
    };
  	
    View.OnTouchListener WebForwardTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebForwardTouchListener", "action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					// highlight
					v.setBackgroundColor(0x7c000000);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// remove highlight
					v.setBackgroundColor(0xcc000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment WebForwardTouchListener", e.getMessage(), e);
			}
		    return false;
	    }
    };
	
    View.OnClickListener WebForwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:WikiFragment WebForwardClickListener", "onClick");
                m_webWiki.goForward();
    		} catch (Exception e) {
			    if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in WikiFragment WebForwardClickListener", e.getMessage(), e);
    		}
        }
    };
}
