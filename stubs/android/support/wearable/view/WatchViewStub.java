/*
 * Stand-in for the Android Wear support library's WatchViewStub (not served): a plain FrameLayout.
 * Its layout is simply the children written inside it (no round/rectangular choice), so it is
 * "inflated" at once: setOnLayoutInflatedListener calls the listener right away with the stub.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
	public WatchViewStub(Context context) {
		super(context);
	}

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WatchViewStub(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		if (listener != null) {
			listener.onLayoutInflated(this);
		}
	}

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}
}
