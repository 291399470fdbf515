/*
 * Shows a fixed list of genre filter labels for one of three content types and highlights the row
 * at the selected position. The constructor and setFilterType fill filterItemsArray with string
 * resource IDs. getItemCount returns a fixed count for each type that matches those array lengths,
 * and any other type gives no rows. The click listener and the selected position are static, so
 * all instances share them. Clicks go to that listener with the layout position, and the caller
 * updates the highlight through setSelectedPosition and a refresh.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import tv.fan.mobile.R;
import tv.fan.mobile.interfaces.ListItemClickListener;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class FilterListItemsAdapter extends RecyclerView.Adapter<FilterListItemsAdapter.ViewHolder> {

	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TypefacedTextView mText;

		public ViewHolder(View view) {
			super(view);

			mText = (TypefacedTextView) view.findViewById(R.id.textview);
			mText.setSelected(false);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Calls the static listener, so clicks from every instance's rows go to the listener
			// passed to the most recently built adapter.
			sListener.onClick(view, getLayoutPosition());
		}
	}

	/**
	 * Replaced by each constructor call and shared by all instances.
	 */
	private static ListItemClickListener sListener;
	/**
	 * -1 means no row is highlighted. Being static, the selection carries over to other instances
	 * and survives a change of filter type.
	 */
	private static int sCurrentSelectedPositionItem = -1;
	// 1 = movies, 2 = TV shows, 3 = sports
	private int mType;
	/**
	 * Stays null for a type other than 1, 2 or 3; getItemCount then returns 0, so onBindViewHolder
	 * never reads it.
	 */
	private int[] filterItemsArray;
	private Context mContext;


	public FilterListItemsAdapter(Context context, int type, ListItemClickListener listener) {

		mContext = context;
		mType = type;
		sListener = listener;
		if (mType == 2) {

			initShowFilters();
		} else if (mType == 1) {

			initMoviesFilters();
		} else if (mType == 3) {

			initSportsFilters();
		}

	}

	@Override
	public FilterListItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		FilterListItemsAdapter.ViewHolder viewHolder = new FilterListItemsAdapter.ViewHolder(
                ResourceUtils.getLayout(R.layout.filter_item_layout,parent));

		return viewHolder;

	}

	@Override
	public void onBindViewHolder(FilterListItemsAdapter.ViewHolder holder, int position) {
		// The int is used as a string resource ID, not as literal text.
		holder.mText.setText(filterItemsArray[position]);

		// Both branches set the background and the text colour, so a recycled holder never keeps
		// an old highlight.
		if (sCurrentSelectedPositionItem == position) {
			holder.mText.setBackgroundResource(R.drawable.border_rectangle);
            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.default_font_color));
		} else {
			holder.mText.setBackgroundResource(R.drawable.grey_border_rectangle);
            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_font_color));
		}
	}

	@Override
	public int getItemCount() {
		// These counts must equal the array lengths built by the init methods (15, 10 and 11);
		// type 2 gives 15 rows at indexes 0 to 14. Changing an array without changing its count
		// here would break binding.
		switch (mType){
			case 2 :
				return 15;
			case 1 :
				return 10;
			case 3 :
				return 11;

		}
		return 0;
	}

	private void initShowFilters() {
		// Type 2 list, 15 entries.
		filterItemsArray = new int[15];
		filterItemsArray[0] = R.string.comedy_text;
		filterItemsArray[1] = R.string.drama_text;
		filterItemsArray[2] = R.string.news_text;
		filterItemsArray[3] = R.string.sports_text;
		filterItemsArray[4] = R.string.kids_text;
		filterItemsArray[5] = R.string.animation_text;
		filterItemsArray[6] = R.string.lifestyle_text;
		filterItemsArray[7] = R.string.reality_text;
		filterItemsArray[8] = R.string.talk_text;
		filterItemsArray[9] = R.string.documentary_text;
		filterItemsArray[10] = R.string.politics_text;
		filterItemsArray[11] = R.string.home_and_garden_text;
		filterItemsArray[12] = R.string.music_text;
		filterItemsArray[13] = R.string.educational_text;
		filterItemsArray[14] = R.string.weather_text;
	}

	private void initMoviesFilters() {
		// Type 1 list, 10 entries.
		filterItemsArray = new int[10];
		filterItemsArray[0] = R.string.action_text;
		filterItemsArray[1] = R.string.comedy_text;
		filterItemsArray[2] = R.string.sci_fi_and_fantasy_text;
		filterItemsArray[3] = R.string.thriller_text;
		filterItemsArray[4] = R.string.drama_text;
		filterItemsArray[5] = R.string.horror_text;
		filterItemsArray[6] = R.string.kids_text;
		filterItemsArray[7] = R.string.animation_text;
		filterItemsArray[8] = R.string.biography_text;
		filterItemsArray[9] = R.string.documentary_text;
	}

	private void initSportsFilters() {
		// Type 3 list, 11 entries.
		filterItemsArray = new int[11];
		filterItemsArray[0] = R.string.football_text;
		filterItemsArray[1] = R.string.baseball_text;
		filterItemsArray[2] = R.string.basketball_text;
		filterItemsArray[3] = R.string.hockey_text;
		filterItemsArray[4] = R.string.soccer_text;
		filterItemsArray[5] = R.string.auto_racing_text;
		filterItemsArray[6] = R.string.sports_talk_text;
		filterItemsArray[7] = R.string.golf_text;
		filterItemsArray[8] = R.string.tennis_text;
		filterItemsArray[9] = R.string.boxing_text;
		filterItemsArray[10] = R.string.action_sports_text;
	}

	/**
	 * Doesn't notify the adapter, so the caller must refresh the list for the highlight to move.
	 */
	public void setSelectedPosition(int position) {
		sCurrentSelectedPositionItem = position;
	}

	/**
	 * Rebuilds the labels without notifying and keeps the selected index, so a highlighted
	 * position 3 stays highlighted in the new list. An unknown type keeps the old array while
	 * getItemCount drops to 0.
	 */
	public void setFilterType(int type) {

		mType = type;
		if (mType == 2) {

			initShowFilters();
		} else if (mType == 1) {

			initMoviesFilters();
		} else if (mType == 3) {

			initSportsFilters();
		}
	}
}
