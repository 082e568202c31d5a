/*
 * Stand-in for mobeta's DragSortListView (not served; the app's RemoveListener.remove(int, float)
 * is not even the published form): a small ListView that reorders rows by dragging and removes
 * them by swiping. It is written from how the app uses it, not from the library.
 *
 * Drag: a touch that goes down on a visible drag handle of a row starts a drag. A drag handle is
 * any view in the row whose id's resource name contains "draghandle" (any case), e.g.
 * @id/nowPlayingDragHandle or @id/imgDragHandle. While the finger moves, the row follows it and
 * DragListener.drag(from, to) is called each time it passes onto another row (from = the row it
 * was over, to = the new one); on release DropListener.drop(start, end) is called with the
 * position it started from and the one it ended over (equal if it did not move).
 *
 * Swipe: when remove is enabled (setRemoveEnabled) and a RemoveListener is set, a mostly
 * horizontal move of a row (not on its handle) slides it sideways; released farther than a third
 * of the list's width, or flung sideways, it calls RemoveListener.remove(position, velocityX),
 * where velocityX is positive for a swipe to the right and negative for one to the left. The row
 * then slides back; the listener updates the data. Short swipes slide back without a call.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Locale;

public class DragSortListView extends ListView {
	private static final int NONE = 0;
	private static final int DRAGGING = 1;
	private static final int SWIPING = 2;

	private DragListener mDragListener;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private boolean mRemoveEnabled = false;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private int mMode = NONE;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private int mStartPosition;
	private int mOverPosition;
	private View mRow;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which, float velocityX);
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	/** Follows a drag or swipe; true while the touch belongs to one. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mMode != NONE) {
				return true; // the down already seen by onInterceptTouchEvent
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mRow = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			if (mRow != null && (mDragListener != null || mDropListener != null)
					&& isOnHandle(mRow, (int) mDownX, (int) mDownY)) {
				mMode = DRAGGING;
				mStartPosition = mOverPosition = mDownPosition;
				mRow.setAlpha(0.7f);
				requestParentKeepsTouch();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mMode == DRAGGING) {
				mRow.setTranslationY(dy);
				int position = rowAt((int) ev.getY());
				if (position != INVALID_POSITION && position != mOverPosition) {
					int from = mOverPosition;
					mOverPosition = position;
					if (mDragListener != null) {
						mDragListener.drag(from, position);
					}
				}
				return true;
			}
			if (mMode == NONE && mRow != null && mRemoveEnabled && mRemoveListener != null
					&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
				mMode = SWIPING;
				requestParentKeepsTouch();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel); // drops the pressed row and a pending click
				cancel.recycle();
			}
			if (mMode == SWIPING) {
				mRow.setTranslationX(dx);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = mMode;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			float totalDx = ev.getX() - mDownX;
			float velocityX = 0;
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				velocityX = mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mMode = NONE;
			if (mRow != null) {
				mRow.setTranslationX(0);
				mRow.setTranslationY(0);
				mRow.setAlpha(1f);
			}
			mRow = null;
			if (mode == DRAGGING) {
				if (mDropListener != null) {
					mDropListener.drop(mStartPosition, up ? mOverPosition : mStartPosition);
				}
				return true;
			}
			if (mode == SWIPING) {
				boolean flung = Math.abs(velocityX) > mMinFlingVelocity && Math.signum(velocityX) == Math.signum(totalDx);
				if (up && (Math.abs(totalDx) > getWidth() / 3f || flung)) {
					// only the sign is read: it must follow the swipe's direction
					float direction = Math.signum(velocityX) == Math.signum(totalDx) ? velocityX : totalDx;
					mRemoveListener.remove(mDownPosition, direction);
				}
				return true;
			}
			return false;
		default:
			return mMode != NONE;
		}
	}

	/** The position of the row at y, by the rows' untranslated bounds (the dragged row may cover others). */
	private int rowAt(int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	private void requestParentKeepsTouch() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** Whether (x, y), in the coordinates of view's parent, lies on a visible drag handle. */
	private boolean isOnHandle(View view, int x, int y) {
		if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight()
				|| y < view.getTop() || y >= view.getBottom()) {
			return false;
		}
		if (isHandleId(view.getId())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childX = x - view.getLeft() + view.getScrollX();
			int childY = y - view.getTop() + view.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (isOnHandle(group.getChildAt(i), childX, childY)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isHandleId(int id) {
		if (id == NO_ID) {
			return false;
		}
		try {
			return getResources().getResourceEntryName(id).toLowerCase(Locale.ROOT).contains("draghandle");
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}
}
