package tv.fan.mobile.interfaces;

/**
 * Implementers receive a callback for each orientation the user selects.
 */
public interface OrientationListener {
	/**
	 * Notifies when user select portrait mode.
	 */
	void onPortraitMode();
	/**
	 * Notifies when user select landscape mode.
	 */
	void onLandscapeMode();
}
