/*
 * A RelativeLayout that calls one registered KeyDispatchListener each time a key event is
 * dispatched to it; setListener stores or replaces that listener.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class MyRelativeLayout extends RelativeLayout {
	private KeyDispatchListener listener = null;

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public final void setListener(KeyDispatchListener l) {
		this.listener = l;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (listener != null) {
			listener.onKeyDispatched();
		}
		// Always returns false, so every key event is reported as not handled, whether or not a
		// listener is set.
		return false;
	}
}
