package tv.fan.mobile.interfaces;

/**
 * This interface can be used for listening to any changes occurred in My List.
 */
public interface MyListUpdateListener {
	/**
	 * Takes no arguments, so listeners must read the current list again themselves.
	 */
	public void onMyListUpdated();
}
