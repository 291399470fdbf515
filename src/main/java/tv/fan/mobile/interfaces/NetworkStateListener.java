/*
 * Callback pair, onConnect and onDisconnect, both without arguments.
 */
package tv.fan.mobile.interfaces;

public interface NetworkStateListener {

	void onConnect();
	void onDisconnect();
}
