/*
 * Drawer click listener that also reports the current and previous fragment strings.
 */
package tv.fan.mobile.interfaces;

public interface NagivationDrawerItemClickedListener {
	public void onItemClicked(String clickedItem,String itemLaunchWise);
	public String getCurrentFragment();
	public String getPreviousFragment();
}
