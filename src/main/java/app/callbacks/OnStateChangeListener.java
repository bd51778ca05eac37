/*
 * Callback that passes a single boolean state change to its implementer.
 */
package app.callbacks;

public interface OnStateChangeListener {
	void onStateChanged(boolean state);
}
