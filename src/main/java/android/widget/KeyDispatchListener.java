/*
 * One no-argument callback, onKeyDispatched, for implementers to be notified through.
 */
package android.widget;

public interface KeyDispatchListener {
	void onKeyDispatched();
}
