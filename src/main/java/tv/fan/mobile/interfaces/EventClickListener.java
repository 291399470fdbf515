/*
 * Listener that receives a click as two ints, a position and an index.
 */
package tv.fan.mobile.interfaces;

public interface EventClickListener {
	public void onItemClick(int position,int index);
}
