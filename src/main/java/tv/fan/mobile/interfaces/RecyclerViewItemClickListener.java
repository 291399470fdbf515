/*
 * Click callback that receives the clicked View and its int position.
 */
package tv.fan.mobile.interfaces;

import android.view.View;

public interface RecyclerViewItemClickListener {
    public void recyclerViewItemClicked(View v,int position);
}
