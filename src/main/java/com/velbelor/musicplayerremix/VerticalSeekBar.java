package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn turned 90 degrees, minimum at the bottom and maximum at the top. The SeekBar
 * underneath still works lengthwise: its width is this view's height, and its left and right
 * padding are the bottom and top ends of the bar. Touch is handled here, vertically, and reported
 * to the listener as start tracking, progress changes and stop tracking.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener m_seekBarChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		m_seekBarChangeListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	/**
	 * Sets the progress and moves the thumb to it. The SeekBar underneath places its thumb by this
	 * view's width, not its height, so the turned size is applied again afterwards.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			return false;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			ViewParent parent = getParent();
			if(parent != null) {
				// keep a scrolling parent from taking the vertical drag
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if(m_seekBarChangeListener != null) {
				m_seekBarChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event.getY());
			setPressed(false);
			if(m_seekBarChangeListener != null) {
				m_seekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if(m_seekBarChangeListener != null) {
				m_seekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/**
	 * Maps a touch height to progress: the bottom end (after the left padding) is 0, the top end
	 * (before the right padding) is the maximum.
	 */
	private void trackTouch(float y) {
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		if(length <= 0) {
			return;
		}
		float scale = (getHeight() - y - getPaddingLeft()) / (float) length;
		if(scale < 0) {
			scale = 0;
		} else if(scale > 1) {
			scale = 1;
		}
		setProgressAndThumb(Math.round(scale * getMax()));
	}
}
