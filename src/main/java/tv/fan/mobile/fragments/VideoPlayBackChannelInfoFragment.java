/*
 * Shows the player's horizontal list of on-air programs and lets the user narrow it by a top-level
 * category (all, movies, shows, sports), then by a genre chip from a second horizontal list. The
 * event list and the current station arrive as JSON in the fragment arguments. Category subsets
 * are computed on first use and kept in fields, and mCurrentlyDisplayedList is whichever list the
 * channel adapter was last given. Tapping a program toggles its expanded state and asks
 * CDPDetailPageTask for details, which come back through onTaskSucceeded and are pushed into the
 * adapter. updateCurrentlyAiringPrograms lets the host refresh the data, rebuilding the category
 * lists and swapping in the new entry for the current channel.
 */
package tv.fan.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.ExoPlayerActivity;
import tv.fan.mobile.adapters.FilterListItemsAdapter;
import tv.fan.mobile.adapters.VideoPlayBackChannelInfoAdapter;
import tv.fan.mobile.interfaces.ListItemClickListener;
import tv.fan.mobile.interfaces.RecyclerViewItemClickListener;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.OnTvStation;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.views.TypefacedTextView;

/**
 **  VideoPlayBackChannelInfoFragment.java
 **  Class to handle the logic for the channel info list shown on the fan mobile player
 **/

public class VideoPlayBackChannelInfoFragment extends Fragment
                            implements View.OnClickListener, RecyclerViewItemClickListener,
                                        ServerTaskListener, ListItemClickListener{

    /**
     * Host activity. The click handlers cast it to ExoPlayerActivity to dismiss the volume bar and
     * start playback, so this fragment must be attached to that activity.
     */
    private  Activity  mContext;
    private Bundle mBundle;
    private RecyclerView mChanneInfoList;
    private LinearLayoutManager mInfoLayoutManager;
    private LinearLayoutManager mFilterItemManager;
    private VideoPlayBackChannelInfoAdapter mChannelAdapter;
    private FilterListItemsAdapter mfilterListItemsAdapter;
    private OnTvListItem mOnTVListItem;
    private TypefacedTextView mAllText;
    private TypefacedTextView mMovieText;
    private TypefacedTextView mShowsText;
    private TypefacedTextView mSportsText;
    private TypefacedTextView mCurrentSelectedFilter;
    /**
     * Full list of events from the arguments or the latest refresh. The three lists below are its
     * category subsets; they are null until first built, and getFilteredList returns them
     * unchanged once set.
     */
    private ArrayList<OnTvEvents> mOnTVEventsList;
    private ArrayList<OnTvEvents> mOnTVEventsShowsList;
    private ArrayList<OnTvEvents> mOnTVEventsMovieList;
    private ArrayList<OnTvEvents> mOnTVEventsSportsList;
    /**
     * The list the channel adapter is showing now. It can be the same object as one of the lists
     * above or a fresh genre-filter result, so in-place edits to it also change that list.
     */
    private ArrayList<OnTvEvents> mCurrentlyDisplayedList;
    private RelativeLayout mDeepFilterLayout;
    private RecyclerView mFilterItemsList;
    /**
     * Genre chip labels per category. A chip position from the filter adapter indexes into these,
     * so the bounds 15, 10 and 11 in getFilterItemText must match these sizes.
     */
    private String [] mShowsFilteItemsText = new String [15];
    private String [] mMovieFilteItemsText = new String [10];
    private String []mSportsFilteItemsText = new String[11];

    /**
     * Sequence number of the station now playing, or -1 when the arguments carry no station; used
     * to find the event to replace on refresh.
     */
    private int current_channel = -1;
    private Gson mGson = new Gson();
    /**
     * Index of the expanded program in the displayed list and of the selected genre chip. -1 means
     * none, and clicking the same index again resets it to -1.
     */
    private int selected_position_program  = -1;
    private int selected_position_filter_item  = -1;
    // -1 = all, 1 = movies, 2 = shows, 3 = sports
    private int selected_filter_type = -1;
    /**
     * Latest detail results from the server task, handed on to the channel adapter.
     */
    private ReviewObject mReviewObject;
    private TileDetails mTileDetails;


    /**
     * Reads both JSON arguments, so getArguments must be non-null and carry them. Adapters and
     * layout managers are built here, before onCreateView attaches them, and the chip label arrays
     * are filled so chip clicks can resolve their text.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        String onTVListItemString = mBundle.getString("on_tv_list_data");
        if(onTVListItemString != null && !onTVListItemString.isEmpty()) {
            mOnTVListItem = mGson.fromJson(onTVListItemString,OnTvListItem.class);
        }

        if(mOnTVListItem != null && mOnTVListItem.onTvStation != null) {
            current_channel = mOnTVListItem.onTvStation.sequence;
        }

        // Events arrive as a JSON array; the TypeToken is needed because a generic ArrayList type
        // cannot be written as a class literal.
        Type listType = new TypeToken<ArrayList<OnTvEvents>>(){}.getType();
        mOnTVEventsList = mGson.fromJson(mBundle.getString("on_tv_list_event_data"),listType);
        mCurrentlyDisplayedList = mOnTVEventsList;
        mContext = getActivity();
        // The adapter gets the channel sequence and this fragment as its listener; its taps arrive
        // in recyclerViewItemClicked.
        mChannelAdapter = new VideoPlayBackChannelInfoAdapter(mContext,mOnTVEventsList,current_channel,this);
        // The chip adapter reports taps to onClick(View, int).
        mfilterListItemsAdapter = new FilterListItemsAdapter(mContext,2,this);
        mInfoLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        mFilterItemManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        mChannelAdapter.updateSelectedPosition(-1);
        initFilterItemsArray();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wires both lists to the adapters built in onCreate and starts with the All tab
        // highlighted, matching selected_filter_type of -1 and the full list already in the
        // adapter.
        View view = inflater.inflate(R.layout.fragment_video_playback_channel_info,container,false);
        mChanneInfoList = (RecyclerView) view.findViewById(R.id.channel_info_list);
        mChanneInfoList.setLayoutManager(mInfoLayoutManager);
        mChanneInfoList.setAdapter(mChannelAdapter);

        mFilterItemsList = (RecyclerView) view.findViewById(R.id.filter_items_list);
        mFilterItemsList.setLayoutManager(mFilterItemManager);
        mFilterItemsList.setAdapter(mfilterListItemsAdapter);

        mDeepFilterLayout = (RelativeLayout) view.findViewById(R.id.deep_filter_layout);
        mAllText = (TypefacedTextView) view.findViewById(R.id.all);
        mMovieText = (TypefacedTextView) view.findViewById(R.id.movies);
        mShowsText = (TypefacedTextView) view.findViewById(R.id.shows);
        mSportsText = (TypefacedTextView) view.findViewById(R.id.sports);

        mAllText.setOnClickListener(this);
        mMovieText.setOnClickListener(this);
        mShowsText.setOnClickListener(this);
        mSportsText.setOnClickListener(this);
        mAllText.setSelected(true);
        mCurrentSelectedFilter = mAllText;

        return view;
    }

    @Override
    public void onClick(View v) {
        // Routes the four category tabs; any other view is ignored.
        switch (v.getId())
        {
            case R.id.all:
                showAll();
                break;
            case R.id.shows:
                showShowsFilters();
                break;
            case R.id.movies:
                showMoviesFilters();
                break;
            case R.id.sports:
                showSportsFilters();
                break;
            default:
                break;
        }
    }

    /**
     * Each tab handler skips its work when its tab is already selected, so repeated taps do not
     * reset the genre chip or the expanded program; here the analytics event is still sent on
     * every tap.
     */
    private void showAll()
    {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        if (mCurrentSelectedFilter != mAllText) {
            deselectTextView(mCurrentSelectedFilter);
            selectTextView(mAllText);
            mCurrentSelectedFilter = mAllText;
                selected_filter_type = -1;
                // For type -1, getFilteredList returns the full event list object itself.
                mCurrentlyDisplayedList = getFilteredList(-1);
                selected_position_filter_item = -1;
                mfilterListItemsAdapter.setSelectedPosition(-1);
                mfilterListItemsAdapter.setFilterType(-1);

                // The genre chip row only applies to a category, so it is hidden here.
                mDeepFilterLayout.setVisibility(View.GONE);

                selected_position_program = -1;
                mChannelAdapter.updateSelectedPosition(-1);
                mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                mChannelAdapter.notifyDataSetChanged();

        }
        MixPanel.getsInstance().trackOnNowListingFilter("On Now Listing Filter","All");
    }

    private void showShowsFilters()
    {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        if (mCurrentSelectedFilter != mShowsText) {
            deselectTextView(mCurrentSelectedFilter);
            selectTextView(mShowsText);
            mCurrentSelectedFilter = mShowsText;

                selected_filter_type = 2;
                // Stores the result so later calls to getFilteredList(2) return this same list
                // instead of rebuilding it.
                mOnTVEventsShowsList = getFilteredList(2);
                mCurrentlyDisplayedList = mOnTVEventsShowsList;
                selected_position_filter_item = -1;
                mDeepFilterLayout.setVisibility(View.VISIBLE);
                mfilterListItemsAdapter.setFilterType(2);
                // Chip selection is reset and the chip row scrolled back to its start, since the
                // chip set changes with the type.
                mfilterListItemsAdapter.setSelectedPosition(-1);
                mfilterListItemsAdapter.notifyDataSetChanged();
                mFilterItemsList.smoothScrollToPosition(0);
                selected_position_program = -1;
                mChannelAdapter.updateSelectedPosition(-1);
                mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                mChannelAdapter.notifyDataSetChanged();

        }
        MixPanel.getsInstance().trackOnNowListingFilter("On Now Listing Filter","Shows");
    }

    private void showMoviesFilters()
    {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        if (mCurrentSelectedFilter != mMovieText) {
            deselectTextView(mCurrentSelectedFilter);
            selectTextView(mMovieText);
            mCurrentSelectedFilter = mMovieText;

                selected_filter_type = 1;
                mOnTVEventsMovieList = getFilteredList(1);
                mCurrentlyDisplayedList = mOnTVEventsMovieList;
                selected_position_filter_item = -1;
                mDeepFilterLayout.setVisibility(View.VISIBLE);
                mfilterListItemsAdapter.setFilterType(1);
                mfilterListItemsAdapter.setSelectedPosition(-1);
                mfilterListItemsAdapter.notifyDataSetChanged();
                mFilterItemsList.smoothScrollToPosition(0);
                selected_position_program = -1;
                mChannelAdapter.updateSelectedPosition(-1);
                mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                mChannelAdapter.notifyDataSetChanged();

        }
        MixPanel.getsInstance().trackOnNowListingFilter("On Now Listing Filter","Movies");
    }

    /**
     * Here the analytics call sits inside the change check, so it is recorded only when the
     * selection actually moves to Sports.
     */
    private void showSportsFilters()
    {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        if (mCurrentSelectedFilter != mSportsText) {
            deselectTextView(mCurrentSelectedFilter);
            selectTextView(mSportsText);
            mCurrentSelectedFilter = mSportsText;

                selected_filter_type = 3;
                mOnTVEventsSportsList = getFilteredList(3);
                mCurrentlyDisplayedList = mOnTVEventsSportsList;
                selected_position_filter_item = -1;
                mDeepFilterLayout.setVisibility(View.VISIBLE);
                mfilterListItemsAdapter.setFilterType(3);
                mfilterListItemsAdapter.setSelectedPosition(-1);
                mfilterListItemsAdapter.notifyDataSetChanged();
                mFilterItemsList.smoothScrollToPosition(0);
                selected_position_program = -1;
                mChannelAdapter.updateSelectedPosition(-1);
                mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                mChannelAdapter.notifyDataSetChanged();
            MixPanel.getsInstance().trackOnNowListingFilter("On Now Listing Filter","Sports");
        }

    }

    /**
     * Tab buttons have two looks: grey border with the secondary colour when off, normal border
     * with the default colour when on.
     */
    private void deselectTextView(final  TypefacedTextView view)
    {
        view.setBackgroundResource(R.drawable.grey_border_rectangle);
        view.setTextColor(ContextCompat.getColor(getActivity(),R.color.secondary_font_color));
    }
    private void selectTextView(final TypefacedTextView view)
    {
        view.setBackgroundResource(R.drawable.border_rectangle);
        view.setTextColor(ContextCompat.getColor(getActivity(),R.color.default_font_color));

    }

    /**
     * Handles taps from the program list. Position is an index into mCurrentlyDisplayedList, so it
     * must match what the adapter is showing.
     */
    @Override
    public void recyclerViewItemClicked(View view, int position) {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        if(view.getId() == R.id.watch_now)
        {
            // Watch Now records the event and hands it to the activity to play; selection state is
            // left untouched.
            MixPanel.getsInstance().trackWatchNow(mCurrentlyDisplayedList.get(position),"Player","Live");
            ((ExoPlayerActivity)mContext).playNewMedia(mCurrentlyDisplayedList.get(position));
        }
        else
        {
            // Details from a previous program are cleared first, so a collapsed or newly expanded
            // item does not show data fetched for another one.
            mChannelAdapter.setReviewObject(null);
            mChannelAdapter.setTileDetails(null);
            // Tapping the expanded program collapses it. Any other program is scrolled toward the
            // middle, marked expanded, and its details are requested.
            if(selected_position_program == position)
            {
                selected_position_program = -1;
                mChannelAdapter.updateSelectedPosition(selected_position_program);
                mChannelAdapter.notifyDataSetChanged();

            }
            else {
                scrollChannelListToCenter(position);
                selected_position_program = position;
                mChannelAdapter.updateSelectedPosition(selected_position_program);
                getProgramInfoData(position);
                mChannelAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Only events with a program start a request; the task reports back through this fragment's
     * onTaskSucceeded.
     */
    private void getProgramInfoData(int position) {
        JSONArray coordinatesArray = new JSONArray();
        OnTvEvents onTvEvents = mCurrentlyDisplayedList.get(position);
        if(onTvEvents != null && onTvEvents.program != null) {
            CDPDetailPageTask task = new CDPDetailPageTask(this,onTvEvents);
            task.getProgramInfoData();
        }

    }

    /**
     * Scrolls two items past the clicked one, on the side away from the middle of what is visible,
     * so the clicked item ends up with neighbours in view. Example: visible items 4 to 8 give a
     * middle of 6. A click on 5 scrolls to 3, a click on 7 scrolls to 9, and a click on 1 gives
     * -1, which is clamped to 0.
     */
    private void scrollChannelListToCenter(final int clickedPosition) {

        int firstItem = mInfoLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mInfoLayoutManager.findLastVisibleItemPosition();
        int position = (firstItem + lastItem)/2;
        if(clickedPosition < position) {
            position = clickedPosition - 2;
            if (position < 0)
                position = 0;
        }
        else
        {
            position = clickedPosition + 2;
        }

        mChanneInfoList.smoothScrollToPosition(position);

    }

    /**
     * IDs 6 and 17 carry a ReviewObject and a TileDetails, which are stored and passed to the
     * channel adapter. ID 3 only redraws the list, and other IDs are ignored.
     */
    @Override
    public void onTaskSucceeded(int taskID, Object o) {
        switch (taskID) {
            case 3:
                mChannelAdapter.notifyDataSetChanged();
                break;
            case 6:
                mReviewObject  =  (ReviewObject)o;
                mChannelAdapter.setReviewObject(mReviewObject);
                break;
            case 17:
                mTileDetails = (TileDetails) o;
                mChannelAdapter.setTileDetails(mTileDetails);
                break;

           default:
                break;

        }

    }

    /**
     * Failures leave the adapter as is, so an expanded item stays without the details cleared on
     * the tap.
     */
    @Override
    public void onTaskFailed(int taskID, Object o) {

    }

    /**
     * Handles genre chip taps, and any chip tap collapses the expanded program. Tapping the
     * selected chip again clears it and falls back to the whole category list. Otherwise the
     * category list is narrowed to events whose genre or category equals the chip's text.
     */
    @Override
    public void onClick(View view, int position) {
        ((ExoPlayerActivity)mContext).dismissVolumeBar();
        selected_position_program = -1;
        mChannelAdapter.updateSelectedPosition(-1);
        // Text is resolved before the branch; a position outside the array gives an empty string,
        // which is then used for both matching and analytics.
        String filterItemText = getFilterItemText(selected_filter_type, position);
        if( selected_position_filter_item == position) {
            selected_position_filter_item = -1;
            mfilterListItemsAdapter.setSelectedPosition(-1);
            mfilterListItemsAdapter.setFilterType(selected_filter_type);
            mfilterListItemsAdapter.notifyDataSetChanged();
            mCurrentlyDisplayedList = getFilteredList(selected_filter_type);
            mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
            mChannelAdapter.notifyDataSetChanged();
        }
        else {
                selected_position_filter_item = position ;
                mfilterListItemsAdapter.setSelectedPosition(position);
                mfilterListItemsAdapter.notifyDataSetChanged();
                mCurrentlyDisplayedList = getDeepFilteredList(selected_filter_type,filterItemText);
                mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                mChannelAdapter.notifyDataSetChanged();

                // Analytics label for the category; it stays empty when no category tab is active
                // (type -1).
                String filterCategory="";
                if(selected_filter_type == 2)
                    filterCategory="Shows";
                else if(selected_filter_type == 1)
                    filterCategory="Movies";
                else if(selected_filter_type == 3)
                    filterCategory="Sports";

            MixPanel.getsInstance().trackOnNowListingGenreFilter("On Now Listing Genre Filter",filterCategory,filterItemText);
        }
    }

    /**
     * Returns the full list for -1 and a cached category list when one exists. Otherwise it builds
     * the list by matching each event's categories, ignoring case, against the category name, with
     * Shows mapped to "Series". Unknown types return null. Built lists are not stored here; the
     * tab handlers store them.
     */
    private ArrayList<OnTvEvents> getFilteredList(int type)
    {
        if(type == -1)
            return  mOnTVEventsList;
        else if(type == 2 && mOnTVEventsShowsList != null)
            return mOnTVEventsShowsList;
        else if(type == 1 && mOnTVEventsMovieList != null)
            return mOnTVEventsMovieList;
        else if (type == 3 && mOnTVEventsSportsList != null)
            return mOnTVEventsSportsList;



        String filter_category = null;
        switch (type)
        {
            case 2:
                filter_category = "Series";
                break;
            case 1:
                filter_category = "Movies";
                break;
            case 3:
                filter_category = "Sports";
                break;
            default:
                return null;
        }
        ArrayList<OnTvEvents> onTvEventsArrayList = new ArrayList<>();
        OnTvEvents onTvEvents;
        OnTvProgram program;
        ArrayList<String> categoryArray = null;
        // An event is added once, on its first matching category; for type 2, categories
        // ["Sports", "Series"] match at index 1 and add it a single time.
        for(int i=0;i<mOnTVEventsList.size();i++)
        {
            onTvEvents = mOnTVEventsList.get(i);
            program = onTvEvents.program;
            if(program != null)
                categoryArray = program.categories;
            if(categoryArray != null && categoryArray.size() > 0)
            {
                for (int j=0; j<categoryArray.size();j++)
                {
                    if(categoryArray.get(j).equalsIgnoreCase(filter_category)) {
                        onTvEventsArrayList.add(onTvEvents);
                    break;
                    }
                }
            }
        }

        return onTvEventsArrayList;
    }

    /**
     * Narrows the stored category list (or the full list for any other type) to events whose
     * genres or, failing that, categories equal filterText, ignoring case. The category list must
     * already be built, which the tab handlers do before the chip row is shown.
     */
    private ArrayList<OnTvEvents> getDeepFilteredList(int type,String filterText)
    {
        ArrayList<OnTvEvents> list = mOnTVEventsList;
        switch (type)
        {
            case 2:
                list = mOnTVEventsShowsList;
                break;
            case 1:
                list = mOnTVEventsMovieList;
                break;
            case 3:
                list = mOnTVEventsSportsList;
                break;
            default:
                break;

        }
        ArrayList<OnTvEvents> onTvEventsArrayList = new ArrayList<>();
        OnTvEvents onTvEvents;
        OnTvProgram program;
        ArrayList<String> categoryArray = null;
        ArrayList<String> genreArray = null;
        for(int i=0;i<list.size();i++)
        {
            onTvEvents = list.get(i);
            program = onTvEvents.program;
            if(program != null)
            {
                genreArray = program.genres;
                categoryArray = program.categories;
            }
            // The flag keeps an event from being added twice when the text appears in both lists,
            // for example genres ["Sports"] and categories ["Sports"] for a chip labelled Sports.
            boolean added = false;
            if(genreArray != null && genreArray.size() > 0)
            {
                for (int j=0; j<genreArray.size();j++)
                {
                    if(genreArray.get(j).equalsIgnoreCase(filterText)) {
                        onTvEventsArrayList.add(onTvEvents);
                        added = true;
                        break;
                    }
                }
            }
            if(!added && categoryArray != null && categoryArray.size() > 0)
            {
                for (int j=0; j<categoryArray.size();j++)
                {
                    if(categoryArray.get(j).equalsIgnoreCase(filterText)) {
                        onTvEventsArrayList.add(onTvEvents);
                        break;
                    }
                }
            }
        }

        return onTvEventsArrayList;
    }

    /**
     * Replaces the full event list and rebuilds all three category lists at once. Each event lands
     * in at most one category: the first of Series, Movies or Sports found in its own category
     * order. For example, categories ["Movies", "Series"] put it in movies only.
     */
    public void updateCurrentlyAiringPrograms(ArrayList<OnTvEvents> listOfCurrentlyAiringPrograms)
    {
        mOnTVEventsList = listOfCurrentlyAiringPrograms;
        ArrayList<OnTvEvents> onTvEventsShowsList = new ArrayList<>();
        ArrayList<OnTvEvents> onTvEventsMovieList = new ArrayList<>();
        ArrayList<OnTvEvents> onTvEventsSportsList = new ArrayList<>();
        OnTvEvents onTvEvents;
        OnTvProgram program;
        ArrayList<String> categoryArray = null;
        for(int i=0;i<mOnTVEventsList.size();i++)
        {
            onTvEvents = mOnTVEventsList.get(i);
            program = onTvEvents.program;
            if(program != null)
                categoryArray = program.categories;
            if(categoryArray != null && categoryArray.size() > 0)
            {
                for (int j=0; j<categoryArray.size();j++)
                {
                    if(categoryArray.get(j).equalsIgnoreCase("Series")) {
                        onTvEventsShowsList.add(onTvEvents);
                        break;
                    }
                    else if (categoryArray.get(j).equalsIgnoreCase("Movies")) {
                        onTvEventsMovieList.add(onTvEvents);
                        break;
                    }
                    else if (categoryArray.get(j).equalsIgnoreCase("Sports")) {
                        onTvEventsSportsList.add(onTvEvents);
                        break;
                    }

                }
            }
        }

        // Assigned only after the loop, so each field changes to a finished list.
        // mCurrentlyDisplayedList still points at the previous list, so the screen keeps its
        // current filter and only the current channel's entry is refreshed below.
        mOnTVEventsShowsList = onTvEventsShowsList;
        mOnTVEventsMovieList = onTvEventsMovieList;
        mOnTVEventsSportsList = onTvEventsSportsList;
        updateCurrentlyDisplayingListOnScreen();



    }

    /**
     * Finds the current channel's event in the displayed list and replaces it in place with that
     * channel's event from the refreshed full list, then redraws. Other entries stay as they were.
     * It stops after the first match and does nothing if the channel is not shown.
     */
    private void updateCurrentlyDisplayingListOnScreen()
    {
        if(mCurrentlyDisplayedList != null) {
            OnTvEvents onTvEvents;
            OnTvStation onTvStation;
            for (int i = 0; i < mCurrentlyDisplayedList.size(); i++) {
                onTvEvents = mCurrentlyDisplayedList.get(i);
                onTvStation = onTvEvents.station;
                if (onTvStation != null && onTvStation.sequence == current_channel) {
                    OnTvEvents currentEvent = getCurrentAiringProgramOnSelectedChannel();
                    mCurrentlyDisplayedList.remove(i);
                    mCurrentlyDisplayedList.add(i,currentEvent);
                    mChannelAdapter.updateEventList(mCurrentlyDisplayedList);
                    mChannelAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Returns the first event in the full list whose station sequence equals current_channel. With
     * no match it returns the last event checked, or null when the list is empty.
     */
    private OnTvEvents getCurrentAiringProgramOnSelectedChannel() {
        OnTvEvents onTvEvents = null;
        OnTvStation onTvStation;

        for (int i = 0; i < mOnTVEventsList.size(); i++) {
            onTvEvents = mOnTVEventsList.get(i);
            onTvStation = onTvEvents.station;
            if (onTvStation != null && onTvStation.sequence == current_channel) {
               return onTvEvents;
            }
        }

        return  onTvEvents;
    }

    /**
     * The chip position reported to onClick(View, int) is used directly as the index into these
     * arrays, so label order here sets which text each chip filters by.
     */
    private void initFilterItemsArray()
    {
        mShowsFilteItemsText[0] = "Comedy";
        mShowsFilteItemsText[1] = "Drama";
        mShowsFilteItemsText[2] = "News";
        mShowsFilteItemsText[3] = "Sports";
        mShowsFilteItemsText[4] = "Kids";
        mShowsFilteItemsText[5] = "Animation";
        mShowsFilteItemsText[6] = "Lifestyle";
        mShowsFilteItemsText[7] = "Reality";
        mShowsFilteItemsText[8] = "Talk";
        mShowsFilteItemsText[9] = "Documentary";
        mShowsFilteItemsText[10] = "Politics";
        mShowsFilteItemsText[11] = "Home";
        mShowsFilteItemsText[12] = "Music";
        mShowsFilteItemsText[13] = "Educational";
        mShowsFilteItemsText[14] = "Weather";

        mMovieFilteItemsText[0] = "Action";
        mMovieFilteItemsText[1] = "Comedy";
        mMovieFilteItemsText[2] = "Sci-Fi and Fantasy";
        mMovieFilteItemsText[3] = "Thriller";
        mMovieFilteItemsText[4] = "Drama";
        mMovieFilteItemsText[5] = "Horror";
        mMovieFilteItemsText[6] = "Kids";
        mMovieFilteItemsText[7] = "Animation";
        mMovieFilteItemsText[8] = "Biography";
        mMovieFilteItemsText[9] = "Documentary";

        mSportsFilteItemsText[0] = "Football";
        mSportsFilteItemsText[1] = "Baseball";
        mSportsFilteItemsText[2] = "Basketball";
        mSportsFilteItemsText[3] = "Hockey";
        mSportsFilteItemsText[4] = "Soccer";
        mSportsFilteItemsText[5] = "Auto Racing";
        mSportsFilteItemsText[6] = "Sports Talk";
        mSportsFilteItemsText[7] = "Golf";
        mSportsFilteItemsText[8] = "Tennis";
        mSportsFilteItemsText[9] = "Boxing";
        mSportsFilteItemsText[10] = "Action Sports";

    }

    /**
     * Maps a category type and chip position to its label. Negative positions, positions past the
     * array end and types other than 1, 2 or 3 all give an empty string. For example, type 3 with
     * position 4 gives "Soccer", while type 1 with position 12 gives "".
     */
    private String getFilterItemText(int type,int position)
    {
        String itemType = "";

        if( position < 0)
            return itemType;
        switch (type)
        {
            case 2:
                if(position >= 15)
                    break;
                itemType = mShowsFilteItemsText[position];
                break;
            case 1:
                if(position >= 10)
                    break;
                itemType = mMovieFilteItemsText[position];
                break;
            case 3:
                if(position >= 11)
                    break;
                itemType = mSportsFilteItemsText[position];
                break;
            default:
                break;

        }

        return itemType;

    }
}
