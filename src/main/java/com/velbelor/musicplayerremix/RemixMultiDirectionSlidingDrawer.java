package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Drawer that keeps its last exactly measured size for passes where the parent leaves one
 * dimension unspecified, and reacts to touches at the screen edge by restyling its handle.
 */
public class RemixMultiDirectionSlidingDrawer extends MultiDirectionSlidingDrawer
{
	private static boolean m_INFO = false;
	private static boolean m_ERROR = true;
	
	private Utilities m_utilities;
	private Context m_context;
	
	private int m_direction;
	private boolean mVertical = false;	// this is initialized in the Constructor
	private int mTopOffset = 0;			// this is initialized in the Constructor
	
	// the last known good specified width and height, which will be used on subsequent onMeasure
	// calls for undetermined dimensions, such as when the slider slides into or out of view
	// and the top/bottom handle is closed up
	private int m_lastWidthSpecSize;
	private int m_lastHeightSpecSize;

	private boolean m_isRightSide;	// whether this handle has been put on the right side
	
	
	public RemixMultiDirectionSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context = context;
    	// Utilities is not created in the layout editor, so any use of m_utilities there would
    	// throw; onTouchEvent relies on it being set.
    	if (!isInEditMode())
    		m_utilities = new Utilities(m_context);
    	
		// These fields are copied once here, so later changes to the superclass values are not
		// seen by onMeasure or onTouchEvent.
		mVertical = this.getVertical();
		mTopOffset = this.getTopOffset();
		
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer constructor", "m_direction = " + m_direction + ", mVertical = " + mVertical + ", mTopOffset = " + mTopOffset);
	}

	public RemixMultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_context = context;
    	if (!isInEditMode())
    		m_utilities = new Utilities(m_context);
    	
		mVertical = this.getVertical();
		mTopOffset = this.getTopOffset();
		
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer constructor", "m_direction = " + m_direction + ", mVertical = " + mVertical + ", mTopOffset = " + mTopOffset);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			try
			{
				// skip if in edit mode
				if (isInEditMode())
					// Controls the way a view is measured, i.e. the bounds of the layout.
					// Parameters are specifications of the horizontal and vertical space imposed by the parent
					setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
				else
				{
					int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
					int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
					
					int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
					int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

					// Mode 0 is MeasureSpec.UNSPECIFIED; its size carries no meaning, so the
					// stored size is used for that dimension instead.
					if (widthMode == 0 || heightMode == 0)
					{
						if (widthMode == 0)
						{
							// we basically don't do anything in this case, pass the heightSpecSize as the actual
							// height of the view that this is attached to but pass the DETERMINED, i.e. last
							// known good width as the width paramter
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onMeasure", "BYPASSING SINCE WIDTH DIMENSTION IS UNSPECIFIED, mVertical = " + mVertical);
							// If no exact pass has happened yet, m_lastWidthSpecSize is still 0
							// and the drawer is measured 0 wide.
							setMeasuredDimension(m_lastWidthSpecSize, heightSpecSize);
						}
						else if (heightMode == 0)
						{
							// we basically don't do anything in this case, pass the widthSpecSize as the actual
							// width of the view that this is attached to but pass the DETERMINED, i.e. last
							// known good height as the height paramter
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onMeasure", "BYPASSING SINCE HEIGHT DIMENSION IS UNSPECIFIED, mVertical = " + mVertical);
							setMeasuredDimension(widthSpecSize, m_lastHeightSpecSize);
						}
					}
					else
					{
						// we determine the dimensions here
						View handle = getHandle();
						// The handle must be measured before the content, because the content size
						// is the spec size minus the handle's measured size.
						measureChild(handle, widthMeasureSpec, heightMeasureSpec);
	
						if (mVertical)
						{
							// Example: height spec 800, handle 60 and top offset 40 give content
							// exactly 700 high. A negative result would make an invalid EXACTLY
							// spec.
							int height = heightSpecSize - handle.getMeasuredHeight() - mTopOffset;
							getContent().measure(View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY), 
									View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
						} else {
							int width = widthSpecSize - handle.getMeasuredWidth() - mTopOffset;
							getContent().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
									View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY));
						}
		
						// save the good width and height for the next call for undetermined dimension
						m_lastWidthSpecSize = widthSpecSize;
						m_lastHeightSpecSize = heightSpecSize;
						
						// Controls the way a view is measured, i.e. the bounds of the layout.
						// Parameters are specifications of the horizontal and vertical space imposed by the parent
						setMeasuredDimension(widthSpecSize, heightSpecSize);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
		catch (OutOfMemoryError err)
		{
			// On OutOfMemoryError no measured dimension is set for this pass; the gc calls only
			// request a collection.
			System.gc();
			java.lang.Runtime.getRuntime().gc();
		}
	}
	
	/**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
	@Override
    public boolean onTouchEvent (MotionEvent event)
    {
    	boolean toReturn = false;
    	
    	try
    	{
    		int action = event.getAction();
    		// Layout params size, not measured size, is used, so a handle declared WRAP_CONTENT or
    		// MATCH_PARENT yields a negative number here.
    		int height = getHandle().getLayoutParams().height;
    		int width = getHandle().getLayoutParams().width;
    		
    		int statusBarHeight = this.statusBarHeight();
    		
    		if (mVertical)
    		{
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "m_direction = " + m_direction + ", action = " + action + ", screen height = " + m_utilities.getScreenHeight() + ", statusBarHeight = " + statusBarHeight + ", event Y = " + event.getY() + ", height = " + height);
    		}
    		else
    		{
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "m_direction = " + m_direction + ", action = " + action + ", screen width = " + m_utilities.getScreenWidth() + ", event X = " + event.getX() + ", width = " + width);
    		}

    		// Throws ClassCastException if the parent's params are not MarginLayoutParams; the
    		// catch logs it and the touch still reaches the superclass.
    		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)((View)getParent()).getLayoutParams();
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "layoutParams.leftMargin = " + layoutParams.leftMargin);
    		
    		if (action == MotionEvent.ACTION_DOWN)
    		{
    			if (mVertical)
    			{
    	    		// we have a horizontal top/bottom slider so check if the y-position of the touch is in the bottom
    				// this code will be a little tricky to always be accurate for all screen resolutions, etc., but
    				// the approach used here will hopefully work - we will verify if the event happened at the very bottom of the
    				// screen (i.e. status bar + this slider's handle height) and will respond as long as the touch is
    				// in this space (it will continue sliding the drawer the entire time the user is in this area)
    				if (event.getY() > m_utilities.getScreenHeight() - statusBarHeight - height - Utilities.kindleFireSoftKeyHeight())
    				{
    	    			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - VERTICAL");
    	    			sliderDisplayed(event.getY());
    				}
    				else
    		    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "slider not displayed - vertical");
    			} else {
    	    		// we have a vertical side slider, check if the x-position of the touch is
    				// in the right margin, which can be determined by the screen width minus
    				// the width of the handle minus the layoutparam leftMargin
    				if (event.getX() > m_utilities.getScreenWidth() - width - layoutParams.leftMargin)
    				{
    					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - RIGHT SIDE");
    					sliderDisplayed(event.getY());
    				}
    				// check if the touch is in the left margin while the slider is on the left side
    				else if (event.getX() <= width + layoutParams.leftMargin && !m_isRightSide)
    				{
    					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - LEFT SIDE");
    					sliderDisplayed(event.getY());
    				}
    				else
    					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer onTouchEvent", "slider not displayed");
    			}
    		}
    	}
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in RemixMultiDirectionSlidingDrawer onTouchEvent", ex.getMessage(), ex);
		}
		
		// Called even after an exception, so the superclass always gets the touch and decides the
		// return value.
		toReturn = super.onTouchEvent(event);
		return toReturn;
    }

	/**
     * set the slider handle background and reposition the handle indicator
     * when the slider is displayed
     * @param yPos the y-position of the touch (currently unused)
     */
    public void sliderDisplayed(float yPos)
    {
    	try
    	{
    		// get the handle
    		final RelativeLayout rlHandle = (RelativeLayout)getHandle();
    		// first get the visible part of the handle
    		final RelativeLayout rlHandleVisible = (RelativeLayout)rlHandle.getChildAt(0);
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + "RemixMultiDirectionSlidingDrawer sliderDisplayed", "handle visible id " + rlHandleVisible.getId());
    		rlHandleVisible.setBackgroundResource(R.drawable.buttonbg_click);
    		
    		// get the handle indicator image
    		ImageView ivHandleIndicator = (ImageView)rlHandleVisible.getChildAt(0);
    		// Returns a layout params with the specified width and height.
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    		if (mVertical)
    		{
        		// set the indicator in the middle, top whenever the handle is pressed
    			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        		// A rule value of 0 clears that rule, so the opposite alignment cannot conflict
        		// with the new one.
        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    		} else {
        		// set the indicator in the middle, left whenever the handle is pressed
    			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
    		}
    		// option parameters as a result of calling addRule can be obtained via getRule(verb)
    		// assign the parameters to the handle indicator
    		ivHandleIndicator.setLayoutParams(params);
    	}
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in RemixMultiDirectionSlidingDrawer sliderDisplayed", ex.getMessage(), ex);
		}
    }
    
    /**
     * set whether this slider is displayed on the right or the left
     * @param rightSide true if right side, false if left side
     */
    public void setRightSide(boolean rightSide)
    {
    	// Read by onTouchEvent to decide whether left-edge touches count.
    	m_isRightSide = rightSide;
    }
    
    /**
     * Calculate the space taken by the system bars at the top or bottom of the window
     *
     * @return statusBarHeight
     */
    private int statusBarHeight()
    {
    	// Returns 0 if the context is not an Activity or any step throws.
    	int result = 0;
    	
    	try
    	{
	    	//Rect should be holding the values for the size of the application view after it has been reserved some area by the taskbar.
	    	Rect rect = new Rect();
	    	//Rect should be holding the values for the size the displayable area of the entire screen.
	    	Rect screenRect = new Rect();
	    	
	    	Window window = ((Activity)m_context).getWindow();
	    	
	    	//screenRect will have the same bounds as rect and no more because this is the whole screen.
	    	window.getDecorView().getGlobalVisibleRect(screenRect);
	    	//rect's top represents the y screen coordinate of the application window's visible area.
	    	window.getDecorView().getWindowVisibleDisplayFrame(rect);
	    	// The larger of the top and bottom gaps is used, so a bar at either edge is counted.
	    	result = rect.top - screenRect.top;
	    	// alternative calculation
	    	int diff = screenRect.bottom - rect.bottom;
	    	if (diff > result)
	    		result = diff;
    	}
		catch (Exception ex)
		{
    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + "ERROR in RemixMultiDirectionSlidingDrawer statusBarHeight", ex.getMessage(), ex);
		}
    	
    	return result;
    }
}
