/*
 * Click callback that carries the clicked anchor View and an int position.
 */
package tv.fan.mobile.interfaces;

import android.view.View;

public interface ListItemClickListener {

	void onClick(View anchorView, int pos);
}
