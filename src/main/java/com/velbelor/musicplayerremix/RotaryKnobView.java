package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A knob: its image is drawn turned by the current angle, in degrees clockwise from the top
 * (0 to 360, 0 being the image as drawn). Dragging turns the knob with the finger, by the change in
 * the finger's angle around the centre, so touching does not make it jump; every change is reported
 * with the turn just made (delta, positive clockwise) and the new angle. Like a real knob it has
 * stops: it turns clockwise from its left stop at 220 degrees, through the top, to its right stop
 * at 140 degrees, and a drag past a stop leaves it there, so the angle never lies in the gap
 * between 140 and 220.
 */
public class RotaryKnobView extends ImageView {

	/**
	 * Told about every turn the user makes; angle is the knob's new angle, 0 to 360.
	 */
	public interface RotaryKnobListener {
		void onKnobChanged(float delta, float angle);
	}

	private static final float LEFT_STOP_ANGLE = 220;
	// degrees from the left stop to the right stop
	private static final float SWEEP = 280;

	private RotaryKnobListener m_listener;
	private float m_angle = 0;
	private float m_lastTouchAngle = 0;

	public RotaryKnobView(Context context) {
		super(context);
	}

	public RotaryKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKnobChanged(RotaryKnobListener listener) {
		m_listener = listener;
	}

	/**
	 * Turns the knob image to the given angle without telling the listener.
	 */
	public void setAngle(float angle) {
		m_angle = normalize(angle);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(m_angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			return false;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if(parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			m_lastTouchAngle = touchAngle(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			float touchAngle = touchAngle(event.getX(), event.getY());
			// the shorter way round, so crossing the top does not count as a full turn
			float delta = touchAngle - m_lastTouchAngle;
			if(delta > 180) {
				delta -= 360;
			} else if(delta < -180) {
				delta += 360;
			}
			m_lastTouchAngle = touchAngle;

			// the knob's turn from its left stop, kept between the stops; an angle set in the
			// gap counts as the nearer stop
			float turned = normalize(m_angle - LEFT_STOP_ANGLE);
			if(turned > SWEEP) {
				turned = (turned - SWEEP < 360 - turned) ? SWEEP : 0;
			}
			float newTurned = Math.max(0, Math.min(SWEEP, turned + delta));
			delta = newTurned - turned;

			if(delta != 0) {
				setAngle(LEFT_STOP_ANGLE + newTurned);
				if(m_listener != null) {
					m_listener.onKnobChanged(delta, m_angle);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The angle of a touch point around the view's centre, clockwise from the top, 0 to 360.
	 */
	private float touchAngle(float x, float y) {
		double dx = x - getWidth() / 2.0;
		double dy = y - getHeight() / 2.0;
		return normalize((float) Math.toDegrees(Math.atan2(dx, -dy)));
	}

	private static float normalize(float angle) {
		angle = angle % 360;
		if(angle < 0) {
			angle += 360;
		}
		return angle;
	}
}
