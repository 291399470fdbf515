/*
 * One-method callback, onUpClicked, with no arguments and no return value.
 */
package tv.fan.mobile.interfaces;

public interface IUPButtonHandler {
	void onUpClicked();
}
