/*
 * Shows one tutorial page as a single centred image, chosen by the name of a drawable resource.
 * The name comes in through newInstance and is kept in the fragment arguments so it survives
 * recreation. The bitmap is decoded each time the view is created and recycled each time the view
 * is destroyed, so it only takes memory while the page has a view.
 */
package com.velbelor.musicplayerremix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class TutorialFragment extends Fragment {

	
	// INTERNAL CONSTANTS
	
	// logging
    private static boolean m_INFO = false;
    /**
     * Info logging is off, while warnings and errors are logged.
     */
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;
    
    // INSTANCE VARIABLES
    
    // drawable resource id name for tutorial page bitmap
    private String m_tutorialDrawableId;

	// bitmap for current tutorial page
	private Bitmap m_tutorialPageBitmap = null;

	// create a fragment showing the given tutorial drawable
	public static TutorialFragment newInstance(String tutorialDrawableId) {
		TutorialFragment fragment = new TutorialFragment();
		
		// The id is also kept in the arguments bundle, so it is restored if
		// the system recreates the fragment.
		Bundle args = new Bundle();
		// The field is also set directly, and onCreate reads it back from the arguments when the
		// system recreates the fragment with the default constructor.
		args.putString("tutorialDrawableId", tutorialDrawableId);
		fragment.setArguments(args);
		fragment.m_tutorialDrawableId = tutorialDrawableId;        
        
        return fragment;
    }

	public TutorialFragment() {		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			m_tutorialDrawableId = getArguments().getString("tutorialDrawableId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout layout = null;
        try {

            if (m_INFO) Log.i("com.velbelor.musicplayerremix:TutorialFragment.onCreateView", "onCreateView");
			
			// create ImageView and add it to the container
			ImageView imgTutorialPage = new ImageView(getActivity());

			try {
				// The drawable is looked up by name at run time through getIdentifier, using the
				// activity's package.
				m_tutorialPageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(m_tutorialDrawableId, "drawable", getActivity().getPackageName()));
			} catch (java.lang.OutOfMemoryError e) {
				// free memory; the page is then shown without an image
				System.gc();
				// Only OutOfMemoryError is handled here: it frees what it can and the page is
				// shown as an empty ImageView rather than failing.
				Runtime.getRuntime().gc();
				if (m_tutorialPageBitmap != null) {
					if (!m_tutorialPageBitmap.isRecycled()) {
						m_tutorialPageBitmap.recycle();
					}
					m_tutorialPageBitmap = null;
				}
				String errMsg = e.getMessage();
				if (errMsg != null) {
					if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in TutorialFragment.onCreateView", e.getMessage());
				} else {
					if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in TutorialFragment.onCreateView", "no error message provided");
				}
			}
			
			if (m_tutorialPageBitmap != null) {
				imgTutorialPage.setImageBitmap(m_tutorialPageBitmap);
			}
			
			// Any other exception before this point leaves layout null, so onCreateView returns
			// null and the fragment shows no view.
			layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.MATCH_PARENT));
		    layout.setGravity(Gravity.CENTER);
			layout.addView(imgTutorialPage);
		    
		} catch (Exception e) {
	        if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in TutorialFragment.onCreateView", e.getMessage(), e);
		}
		
		return layout;
	}
	
    @Override
    public void onDestroyView() {
    	
    	try {
    		// delete the current image
    		
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+getActivity().getClass().getSimpleName()+".onDestroyView", "onDestroyView");
			
			// The bitmap is recycled and dropped whenever the view goes, and onCreateView decodes
			// it again if the page is shown later.
			if (m_tutorialPageBitmap != null) {
				if (!m_tutorialPageBitmap.isRecycled()) {
					m_tutorialPageBitmap.recycle();
				}
				m_tutorialPageBitmap = null;
			}
	    } catch (Exception e) {
	        if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in TutorialFragment.onDestroyView", e.getMessage(), e);
	    }

        // super is called last, after the bitmap is released.
        super.onDestroyView();
    }
}
