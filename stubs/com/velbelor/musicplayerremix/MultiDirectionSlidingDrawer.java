/*
 * Stand-in for MultiDirectionSlidingDrawer, the outside drawer widget that
 * RemixMultiDirectionSlidingDrawer extends (not served anywhere). Written from how the app uses
 * it: a drawer with a handle and a content view that opens toward one of four directions, can be
 * dragged or tapped by its handle, and reports opening, closing and movement to its listeners.
 *
 * Layout attributes (all framework attributes, so aapt accepts them with no attrs.xml):
 *   android:handle="@id/..."   the handle; without it, the drawer's first child.
 *   android:content="@id/..."  the content; without it, the drawer's second child.
 *     Both must be direct children of the drawer.
 *   android:gravity            the edge the drawer sits at when closed and opens from:
 *     "bottom" (default) opens bottom to top, "top" top to bottom, "right" (or "end") right to
 *     left, "left" (or "start") left to right. top/bottom make it vertical.
 *   android:topOffset          a dimension; how far from the opposite edge the handle stops when
 *     the drawer is open (default 0).
 *
 * Closed, only the handle shows, at the drawer's edge; the content lies past that edge and is
 * INVISIBLE. Open, the handle sits topOffset from the opposite edge with the content beside it.
 * The content is measured as the drawer's length minus the handle and topOffset. A tap on the
 * handle toggles; a drag moves it and, on release, it settles open or closed by fling direction
 * or by the nearer end. animateOpen/animateClose/animateToggle slide for 250 ms; open/close/
 * toggle jump. OnDrawerScrollListener hears onScrollStarted when a handle touch or a slide
 * begins and onScrollEnded when the drawer has come to rest; the open/close listeners are called
 * only when the state really changes.
 */
package com.velbelor.musicplayerremix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Arrays;

public class MultiDirectionSlidingDrawer extends ViewGroup {
	private static final int ANIMATION_MS = 250;

	private final int mHandleId;
	private final int mContentId;
	private final int mTopOffset;
	private final boolean mVertical;
	/** True when opening moves the handle toward smaller coordinates (bottom-to-top, right-to-left). */
	private final boolean mOpensTowardStart;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;
	private boolean mTracking = false;
	private boolean mDragged = false;
	private float mTouchStart;
	private int mPosAtTouch;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;
	private boolean mAnimationTarget;

	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;
	private OnDrawerScrollListener mScrollListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int[] wanted = { android.R.attr.handle, android.R.attr.content, android.R.attr.topOffset, android.R.attr.gravity };
		Arrays.sort(wanted); // obtainStyledAttributes needs the ids in ascending order
		TypedArray a = context.obtainStyledAttributes(attrs, wanted, defStyle, 0);
		mHandleId = a.getResourceId(Arrays.binarySearch(wanted, android.R.attr.handle), 0);
		mContentId = a.getResourceId(Arrays.binarySearch(wanted, android.R.attr.content), 0);
		mTopOffset = a.getDimensionPixelSize(Arrays.binarySearch(wanted, android.R.attr.topOffset), 0);
		int gravity = Gravity.getAbsoluteGravity(a.getInt(Arrays.binarySearch(wanted, android.R.attr.gravity), Gravity.BOTTOM), LAYOUT_DIRECTION_LTR);
		a.recycle();
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
			mVertical = true;
			mOpensTowardStart = false;
		} else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM && (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT)) {
			mVertical = false;
			mOpensTowardStart = horizontal == Gravity.RIGHT;
		} else {
			mVertical = true;
			mOpensTowardStart = true;
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 3;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = mHandleId != 0 ? findViewById(mHandleId) : getChildAt(0);
		mContent = mContentId != 0 ? findViewById(mContentId) : getChildAt(1);
		if (mHandle == null || mContent == null || mHandle.getParent() != this || mContent.getParent() != this) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs a handle and a content child"
					+ " (android:handle and android:content, or its first two children)");
		}
		mContent.setVisibility(INVISIBLE);
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean getVertical() {
		return mVertical;
	}

	public int getTopOffset() {
		return mTopOffset;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public boolean isMoving() {
		return mTracking || mAnimator != null;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mScrollListener = listener;
	}

	public void open() {
		jumpTo(true);
	}

	public void close() {
		jumpTo(false);
	}

	public void toggle() {
		jumpTo(!mExpanded);
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	public void animateToggle() {
		animateTo(!(mAnimator != null ? mAnimationTarget : mExpanded));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pos = isMoving() ? clamp(handlePosition()) : endPosition(mExpanded);
		int handleWidth = mHandle.getMeasuredWidth();
		int handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth();
		int contentHeight = mContent.getMeasuredHeight();
		if (mVertical) {
			int handleLeft = ((r - l) - handleWidth) / 2;
			mHandle.layout(handleLeft, pos, handleLeft + handleWidth, pos + handleHeight);
			int contentTop = mOpensTowardStart ? pos + handleHeight : pos - contentHeight;
			mContent.layout(0, contentTop, contentWidth, contentTop + contentHeight);
		} else {
			int handleTop = ((b - t) - handleHeight) / 2;
			mHandle.layout(pos, handleTop, pos + handleWidth, handleTop + handleHeight);
			int contentLeft = mOpensTowardStart ? pos + handleWidth : pos - contentWidth;
			mContent.layout(contentLeft, 0, contentLeft + contentWidth, contentHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN ? isOnHandle(ev) : mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnHandle(ev)) {
				// an open drawer keeps touches on its content from reaching the views beneath
				return mExpanded && ev.getX() >= mContent.getLeft() && ev.getX() < mContent.getRight()
						&& ev.getY() >= mContent.getTop() && ev.getY() < mContent.getBottom();
			}
			if (mAnimator == null && !mTracking) {
				mTracking = true;
				mDragged = false;
				mTouchStart = coordinate(ev);
				mPosAtTouch = handlePosition();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mHandle.setPressed(true);
				mContent.setVisibility(VISIBLE);
				if (mScrollListener != null) {
					mScrollListener.onScrollStarted();
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			float distance = coordinate(ev) - mTouchStart;
			if (!mDragged && Math.abs(distance) > mTouchSlop) {
				mDragged = true;
			}
			if (mDragged) {
				moveHandleTo(mPosAtTouch + (int) distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTracking = false;
			mHandle.setPressed(false);
			boolean open;
			if (!mDragged) {
				open = ev.getActionMasked() == MotionEvent.ACTION_UP ? !mExpanded : mExpanded; // a tap toggles
			} else if (Math.abs(velocity) > mMinFlingVelocity) {
				open = (velocity < 0) == mOpensTowardStart;
			} else {
				int pos = handlePosition();
				open = Math.abs(pos - endPosition(true)) < Math.abs(pos - endPosition(false));
			}
			slideTo(open);
			return true;
		default:
			return mTracking;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.end(); // finishes the motion at once
		}
		super.onDetachedFromWindow();
	}

	private void jumpTo(boolean open) {
		boolean wasMoving = isMoving();
		stopAnimator();
		if (mTracking) {
			mTracking = false;
			mHandle.setPressed(false);
		}
		setState(open);
		if (wasMoving && mScrollListener != null) {
			mScrollListener.onScrollEnded();
		}
	}

	private void animateTo(boolean open) {
		if (mTracking || (mAnimator != null && mAnimationTarget == open)) {
			return;
		}
		if (mAnimator == null) {
			if (open == mExpanded) {
				return;
			}
			mContent.setVisibility(VISIBLE);
			if (mScrollListener != null) {
				mScrollListener.onScrollStarted();
			}
		}
		slideTo(open);
	}

	/** Slides from where the handle is to the open or closed end, then finishes the motion. */
	private void slideTo(final boolean open) {
		stopAnimator();
		mAnimationTarget = open;
		int from = handlePosition();
		int to = endPosition(open);
		if (from == to || getWidth() == 0 || getHeight() == 0) {
			finishMotion(open);
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveHandleTo((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					mAnimator = null;
					finishMotion(open);
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void stopAnimator() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null; // so its end listener does nothing
			animator.cancel();
		}
	}

	private void finishMotion(boolean open) {
		setState(open);
		if (mScrollListener != null) {
			mScrollListener.onScrollEnded();
		}
	}

	private void setState(boolean open) {
		boolean changed = open != mExpanded;
		mExpanded = open;
		mContent.setVisibility(open ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
		if (changed) {
			if (open && mOpenListener != null) {
				mOpenListener.onDrawerOpened();
			} else if (!open && mCloseListener != null) {
				mCloseListener.onDrawerClosed();
			}
		}
	}

	private void moveHandleTo(int pos) {
		int delta = clamp(pos) - handlePosition();
		if (mVertical) {
			mHandle.offsetTopAndBottom(delta);
			mContent.offsetTopAndBottom(delta);
		} else {
			mHandle.offsetLeftAndRight(delta);
			mContent.offsetLeftAndRight(delta);
		}
		invalidate();
	}

	private boolean isOnHandle(MotionEvent ev) {
		if (mHandle == null || mHandle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		return frame.contains((int) ev.getX(), (int) ev.getY());
	}

	private float coordinate(MotionEvent ev) {
		return mVertical ? ev.getY() : ev.getX();
	}

	private int handlePosition() {
		return mVertical ? mHandle.getTop() : mHandle.getLeft();
	}

	/** Where the handle's leading edge (top or left) rests when the drawer is open or closed. */
	private int endPosition(boolean open) {
		int length = mVertical ? getHeight() : getWidth();
		int handleLength = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		if (mOpensTowardStart) {
			return open ? mTopOffset : length - handleLength;
		}
		return open ? length - mTopOffset - handleLength : 0;
	}

	private int clamp(int pos) {
		int open = endPosition(true);
		int closed = endPosition(false);
		return Math.max(Math.min(open, closed), Math.min(Math.max(open, closed), pos));
	}
}
