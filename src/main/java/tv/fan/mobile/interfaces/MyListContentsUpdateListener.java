/*
 * Callback that reports an updated contents count as a single int.
 */
package tv.fan.mobile.interfaces;

public interface MyListContentsUpdateListener {
	public void onMyListContentsUpdated(int count);
}
