/*
 * Shows search results in a RecyclerView and lets the user page through them and open the item
 * they tap. A SearchMultiGetResult comes in through the fragment arguments or from the host's
 * calls to setAdapter. It is flattened into mSearchListItems, where display type 1 is the voice
 * commentary row, 2 a hero tile and 4 the trailing loader row. That list and
 * mSearchListTileDataMap are handed to SearchAdapter by reference, so every change is made in
 * place and then announced with a notify call. Scrolling to the loader sends the next-page request
 * through the host's SearchPageTask, and setNextPageData appends what comes back. Taps open a
 * detail activity, in some cases after a POST to /content/multi/get, and each tap is tracked
 * through MixPanel.
 */
package tv.fan.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.GenericCDPActivity;
import tv.fan.mobile.activities.PDPActivity;
import tv.fan.mobile.activities.SearchActivity;
import tv.fan.mobile.activities.SearchResponseActivity;
import tv.fan.mobile.activities.SportsCDPActivity;
import tv.fan.mobile.adapters.SearchAdapter;
import tv.fan.mobile.constants.SearchRequestType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.search.GameData;
import tv.fan.mobile.models.search.Item;
import tv.fan.mobile.models.search.SearchMultiGetResult;
import tv.fan.mobile.models.search.SearchRequest;
import tv.fan.mobile.models.search.SearchResult;
import tv.fan.mobile.models.search.SeasonInfo;
import tv.fan.mobile.servercommunication.tasks.SearchPageTask;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.utils.TileDataGsonUtil;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Works only inside SearchActivity or SearchResponseActivity, which supply the paging task and the
 * progress bar. Any other host leaves searchPageTask null, and showProgressBar and hideProgressBar
 * do nothing. onCreateView must run before setAdapter or setNextPageData, because both use the
 * views and the adapter it creates.
 */
public class SearchHeroContentFragment extends Fragment  {
    private static final String TAG = "SearchHeroContentFragment";

    /**
     * Static, so a single value serves every instance of this fragment. setAdapter sets it when it
     * inserts the commentary row, and onClick reads it to work out the position it reports.
     */
    private static boolean isCommentaryPresent=false;

    /**
     * Created once in onCreateView and given to the adapter. It is never reassigned, only cleared,
     * added to and removed from, so the adapter always reads this same list.
     */
    private ArrayList<Item> mSearchListItems;
    /**
     * Maps a content id (searchItem.id.id, or a team id from a game) to its TileDetails. onClick
     * reads it to resolve a tapped row, and setNextPageData merges further pages into it.
     */
    private HashMap<Integer, TileDetails> mSearchListTileDataMap;
    private TypefacedTextView mNoData;
    private TypefacedTextView search_query;
    private RecyclerView mSearchList;
    private LinearLayoutManager mLayoutManager;
    private SearchAdapter mSearchContentAdapter;

    /**
     * These three scroll metrics are fields, not locals. The scroll listener and setAdapter both
     * recompute them right before each end-of-list check.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    /**
     * Set from the latest setAdapter call and null until then. It supplies the voice flag and the
     * original query for paging, and it is serialized as sound_track_data into detail intents.
     */
    private SearchRequest searchRequest = null;
    /**
     * Belongs to the host activity. Only nextPageQuery uses it, and the adapter receives it as
     * well.
     */
    private SearchPageTask searchPageTask = null;
    /**
     * Gates paging: a next page may be requested only while this is true. It is cleared just
     * before nextPageQuery, so repeated scroll events do not send the same request twice.
     * setNextPageData and setAdapter set it back to true.
     */
    private boolean loading = true;
    /**
     * Next-page URL from the last result. Null means there are no more pages, which stops both
     * scroll paging and the loader row.
     */
    private String nextPage = null;
    /**
     * Passed unchanged into each next-page request as the detail context.
     */
    private String detailContext = null;
    /**
     * Set by the host through isLoadingNewQueryResults(boolean). While true, setAdapter neither
     * appends the loader row nor requests a page on its own. Only a setAdapter call with isNewData
     * clears it.
     */
    private boolean isLoadingNewQueryResults = false;

    /**
     * The result travels as a Gson JSON string in the arguments and is decoded again in
     * onCreateView. A null localData serializes to the JSON literal null, which decodes back to
     * null, and setAdapter then shows the empty state.
     */
    public static SearchHeroContentFragment newInstance(SearchMultiGetResult localData,String contentType,boolean result)
    {
        Gson gson = new Gson();
        String strJson = gson.toJson(localData, SearchMultiGetResult.class);
        Bundle bundle = new Bundle();
        bundle.putString("search_multi_get_data", strJson);
        bundle.putString("contenttype",contentType);
        bundle.putBoolean("search_result",result);
        SearchHeroContentFragment fragment = new SearchHeroContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_herosearch_view, container, false);

        // Borrow the paging task owned by whichever of the two search activities hosts this
        // fragment.
        if (getActivity() instanceof SearchActivity) {
            searchPageTask = ((SearchActivity) getActivity()).getSearchPageTaskInstance();
        } else if (getActivity() instanceof SearchResponseActivity) {
            searchPageTask = ((SearchResponseActivity) getActivity()).getSearchPageTaskInstance();
        }

        mNoData = (TypefacedTextView) view.findViewById(R.id.no_search_result);
        search_query = (TypefacedTextView) view.findViewById(R.id.search_query);
        // Kept in a field because the scroll listener and setAdapter both query it for child
        // counts and positions.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mSearchList = (RecyclerView) view.findViewById(R.id.search_content_recycler_view);
        mSearchList.setLayoutManager(mLayoutManager);

        // Hides the keyboard on any touch of the list. Returning false leaves the touch
        // unconsumed, so scrolling and item taps still work.
        mSearchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        // Taps arrive as adapter positions, and onClick maps them back to mSearchListItems.
        mSearchList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onClick(position);
                    }
                }));

        // setting on scroll listener for loading the search perpage query
        mSearchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);

                // A page is requested only when four things hold: a next URL exists, the list is
                // scrolling down, loading is still true, and the last item is on screen. For
                // example, 5 visible children with the first visible at 16 and 21 items in total
                // gives 5 + 16 >= 21. Since the loader row sits last, this fires once that row
                // comes into view.
                if (nextPage != null) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                            {
                                // Cleared before the query is sent, so scroll events that arrive
                                // before the response cannot trigger a second request.
                                loading = false;

                                nextPageQuery();
                            }
                        }

                    }
                }



            }

            });

            // Created before the adapter so that the adapter holds these exact instances, which
            // setAdapter and setNextPageData later fill in place.
            mSearchListItems = new ArrayList<>();
            mSearchListTileDataMap = new HashMap<>();
            mSearchContentAdapter = new SearchAdapter(mSearchListItems, mSearchListTileDataMap, searchPageTask);
            mSearchList.setAdapter(mSearchContentAdapter);

            // When the key is missing, the default "" fails the length check. setAdapter is then
            // skipped, the list stays empty and the visibility of both views is left untouched.
            String localDataString = getArguments().getString("search_multi_get_data", "");
            if (localDataString != null && localDataString.length() > 0) {
                SearchMultiGetResult localData = new Gson().fromJson(localDataString, SearchMultiGetResult.class);
                String contentType = getArguments().getString("contenttype", "all");
                boolean result = getArguments().getBoolean("search_result");
                // Passed as new data so the list scrolls to the top instead of checking for a next
                // page.
                setAdapter(localData, contentType, result, true);
            }


        return view;
    }

    /**
     * Resolves the tapped row first. A commentary row (1) or loader row (4) does nothing, and any
     * exception while reading the row, such as a position out of range, ends the tap silently.
     */
    private void onClick(int position) {

        Item searchItem;


        try {
            searchItem = mSearchListItems.get(position);
            //if search items are commentary or loader we dont show anything
            // so we are not providing onclick implementation for the same
            if((1 == searchItem.diplayItemType) || (4 == searchItem.diplayItemType))
            {
                LogUtils.d(TAG, " onClick - nothing to show " );
                return;
            }


        } catch (ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        String activityName = "";
        // Builds the 1-based result position reported to analytics. Without a commentary row, the
        // first row has position 0 and is reported as 1. With the commentary at 0, the first
        // result is already at position 1 and is reported as 1.
        int decidePosition = position;
        String searchType ="Text Search";
        if(searchRequest.isVoiceSearch())
        {
             searchType ="Voice Search";
        }
        if(!isCommentaryPresent){
            decidePosition = (position + 1);
        }

        // Fold rows branch on fold.type. A game opens the sports detail screen, a fold with a next
        // URL opens a new result screen, and any other fold logs and returns without tracking.
        if("fold".equals(searchItem.type)){
            LogUtils.d(TAG, "SEARCH_RESPONSE_TYPE_FOLD on click");

            if(searchItem.fold == null){
                LogUtils.e(TAG, "SEARCH_RESPONSE_TYPE_FOLD searchItem.fold is NULL ");
            } else {

                if("game".equalsIgnoreCase(searchItem.fold.type)){

                    // intent is to SportsCDP

                    GameData gameData = new GameData();
                    // Team details are looked up by team id. An id missing from the map yields
                    // null, the same as the branch that passes nulls.
                    if( searchItem.game  !=null && searchItem.game.home_team != null && searchItem.game.away_team != null) {

                        TileDetails homeTeamData = mSearchListTileDataMap.get(searchItem.game.home_team.id);
                        TileDetails awayTeamData = mSearchListTileDataMap.get(searchItem.game.away_team.id);
                        gameData.setGameInfo(searchItem.game, homeTeamData, awayTeamData, false, searchItem.fold.name);
                    } else {
                        gameData.setGameInfo(searchItem.game, null, null, false, searchItem.fold.name);
                    }

                    // Airing info is set only for future games. It prefers a positive epoch
                    // air_time and falls back to air_date. A conversion exception is caught and
                    // leaves the airing info unset.
                    if(gameData.getGameStatus() == GameData.Status.FUTURE_GAME){
                        if(searchItem.game != null ) {
                            try {
                                if (searchItem.game.air_time > 0L) {

                                    LiveTVUtil liveTVUtil = new LiveTVUtil();
                                    // for FUTURE_GAME - "air_time" is a epoc time
                                    gameData.setAiringInfo(liveTVUtil.getAiringTimeFromEpocTime(searchItem.game.air_time));

                                } else if (searchItem.game.air_date != null) {

                                    LiveTVUtil liveTVUtil = new LiveTVUtil();
                                    gameData.setAiringInfo(liveTVUtil.getAiringTimeFromDate(searchItem.game.air_date));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // GameData is passed as a JSON string extra, and SportsCDPActivity receives it
                    // under game_details.
                    String strJson = new Gson().toJson(gameData, GameData.class);

                    Intent intent = new Intent(getActivity(), SportsCDPActivity.class);
                    intent.putExtra("game_details", strJson);
                    intent.putExtra("set_background_bitmap", true);
                    startActivity(intent);

                } else if (searchItem.fold.next != null && searchItem.fold.next.length() > 0) {

                    // The follow-up search carries only the fold's next URL with an empty query
                    // and keeps the voice flag. Its NEXT_REQUEST type is what keeps setAdapter
                    // from adding the voice commentary row for it.
                    SearchRequest sRequest = new SearchRequest();
                    sRequest.setNext(searchItem.fold.next);
                    sRequest.setQuery("");
                    sRequest.setIsVoiceSearch(searchRequest.isVoiceSearch());
                    sRequest.setRequestType(SearchRequestType.NEXT_REQUEST);

                    Intent intent = new Intent(getActivity(), SearchResponseActivity.class);

                    intent.putExtra("set_background_bitmap", true);
                    intent.putExtra("search_request_data", new Gson().toJson(sRequest));

                    startActivity(intent);

                } else {
                    LogUtils.e(TAG, "SEARCH_RESPONSE_TYPE_FOLD searchItem.fold.next is NULL ");
                    return;
                }
                // fold response is contained the name, type, id attribute as a tiledetails tiledata attribute
                TileDetails tiledatadetails = new TileDetails();
                tiledatadetails.tileData = new TileData();
                tiledatadetails.tileData.title = searchItem.fold.name;
                tiledatadetails.tileData.id = -1;

                MixPanel.getsInstance().trackSearchResults(searchItem.fold.type, tiledatadetails, decidePosition,searchType);
            }
        } else {

            // All non-fold rows go through the tile map. A null id, an id missing from the map, or
            // a tile with null tileData returns without navigating or tracking.
            TileDetails tileDetailsDataClicked;

            try {
                tileDetailsDataClicked = mSearchListTileDataMap.get(searchItem.id.id);
                if (tileDetailsDataClicked.tileData == null)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Person rows open PDPActivity with the name, the first profile image path and the
            // person id.
            if ("person".equals(tileDetailsDataClicked.type)) {

                String streamUrlPerson = "";
                // Only a present, non-empty profileImages list supplies the
                // image path; otherwise an empty path is passed on.
                if (tileDetailsDataClicked.tileData.contentImages != null && tileDetailsDataClicked.tileData.contentImages.profileImages != null && tileDetailsDataClicked.tileData.contentImages.profileImages.size() > 0) {
                    streamUrlPerson = tileDetailsDataClicked.tileData.contentImages.profileImages.get(0);
                }
                activityName = "Person";
                Bundle mBundle = new Bundle();
                mBundle.putString("bundlePersonTitle", tileDetailsDataClicked.tileData.name);
                mBundle.putString("bundlePersonPath", streamUrlPerson);
                mBundle.putInt("PersonId", tileDetailsDataClicked.id);
                Intent intent = new Intent(getActivity(), PDPActivity.class);
                intent.putExtras(mBundle);
                // activity_to_start tells the target screen which search screen launched it. Only
                // SearchResponseActivity also passes the current request as sound_track_data.
                if (getActivity() instanceof SearchActivity) {
                    intent.putExtra("activity_to_start", "SearchActivity");
                }else if (getActivity() instanceof SearchResponseActivity) {
                    intent.putExtra("activity_to_start", "SearchResponseActivity");
                    intent.putExtra("sound_track_data", new Gson().toJson(searchRequest));
                }
                    startActivity(intent);
            } else if ("film".equals(tileDetailsDataClicked.type) ||
                    "tv/series".equals(tileDetailsDataClicked.type)) {

                // Films and series send the whole TileDetails as JSON to CDPActivity, and the type
                // picks the analytics name.
                Gson gson = new Gson();
                String objectString = gson.toJson(tileDetailsDataClicked, TileDetails.class);

                // get the activityName for Mixpanel
                if("film".equals(tileDetailsDataClicked.type)){
                    activityName = "Movie";
                }else{
                    activityName = "Series";
                }

                Intent intent = new Intent(getActivity(), CDPActivity.class);
                intent.putExtra("bundleTileData", objectString);
                if (getActivity() instanceof SearchActivity) {
                    intent.putExtra("activity_to_start", "SearchActivity");
                }else if (getActivity() instanceof SearchResponseActivity) {
                    intent.putExtra("activity_to_start", "SearchResponseActivity");
                    intent.putExtra("sound_track_data", new Gson().toJson(searchRequest));
                }
                    startActivity(intent);

            } else if ("tv/episode".equals(tileDetailsDataClicked.type)) {

                try {
                    // The series id is held as a string and parsed here. A parse failure or a null
                    // season or series is caught, and activityName stays empty, so tracking still
                    // runs with an empty name.
                    startEpisodeCDP(Integer.parseInt(tileDetailsDataClicked.tileData.season.series.id), tileDetailsDataClicked.id);
                    activityName = "Episode";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if("stub/channel".equals(tileDetailsDataClicked.type)
                    || "stub/tournament".equals(tileDetailsDataClicked.type)
                    || "stub/team".equals(tileDetailsDataClicked.type)) {


                // These names are used only for the analytics call at the end of onClick.
                switch (tileDetailsDataClicked.type) {
                    case "stub/channel":
                        activityName = "Channel";
                        break;
                    case "stub/tournament":
                        activityName = "Tournament";
                        break;
                    case "stub/team":
                        activityName = "Team";
                        break;
                    default:
                        break;
                }


                // Channel, tournament and team rows can only open a follow-up search. Without a
                // next URL the tap returns before the tracking call.
                if(searchItem.next == null || searchItem.next.length() == 0){
                    LogUtils.e(TAG, "tileDetails.type" + tileDetailsDataClicked.type + " searchItem.next = " + searchItem.next );
                    return;
                }

                SearchRequest sRequest = new SearchRequest();
                sRequest.setNext(searchItem.next);
                sRequest.setQuery("");
                sRequest.setIsVoiceSearch(searchRequest.isVoiceSearch());
                sRequest.setRequestType(SearchRequestType.NEXT_REQUEST);

                Intent intent = new Intent(getActivity(), SearchResponseActivity.class);

                intent.putExtra("set_background_bitmap", true);

                // adding search_request_data - because we have to prepare the search query and load the whole thing with loading symbol
                intent.putExtra("search_request_data", new Gson().toJson(sRequest));

                startActivity(intent);

            } else if("stub/live_tv_event".equals(tileDetailsDataClicked.type)) {

                // Live TV rows are first converted to an OnTvListItem, which supplies the title
                // and airing time for the game case.
                activityName = "Live TV Event";
                LiveTVUtil liveTVUtil = new LiveTVUtil();
                OnTvListItem onTvListItem = liveTVUtil.getLiveTVInfo(tileDetailsDataClicked.tileData);

                // A game detail type opens the sports screen with the live flag set to true, and
                // its airing time and description come from the listing.
                if("game".equalsIgnoreCase(searchItem.details_type) ){

                    // intent is to SportsCDP

                    GameData gameData = new GameData();
                    if( searchItem.game  !=null && searchItem.game.home_team != null && searchItem.game.away_team != null) {

                        TileDetails homeTeamData = mSearchListTileDataMap.get(searchItem.game.home_team.id);
                        TileDetails awayTeamData = mSearchListTileDataMap.get(searchItem.game.away_team.id);
                        gameData.setGameInfo(searchItem.game,  homeTeamData, awayTeamData, true, onTvListItem.title);

                    } else {
                        gameData.setGameInfo(searchItem.game,  null, null, true, onTvListItem.title);
                    }

                    gameData.setAiringInfo(onTvListItem.airingTime);
                    gameData.setDescription(tileDetailsDataClicked.tileData.program.description);

                    String strJson = new Gson().toJson(gameData, GameData.class);

                    Intent intent = new Intent(getActivity(), SportsCDPActivity.class);
                    intent.putExtra("game_details", strJson);
                    intent.putExtra("set_background_bitmap", true);
                    startActivity(intent);

                } else {

                    // Other live events route by the program's link. A film with a positive id
                    // loads its details and opens the CDP. A series with a positive id opens the
                    // episode screen when an episode link with a positive id exists, and the
                    // series CDP otherwise. Any other link type opens the generic CDP. With no
                    // program or link nothing opens, but tracking still runs.
                    if (tileDetailsDataClicked.tileData.program != null && tileDetailsDataClicked.tileData.program.fhLink != null) {

                        try {
                            if ("films".equals(tileDetailsDataClicked.tileData.program.fhLink.fhType) && tileDetailsDataClicked.tileData.program.fhLink.fhId > 0) {
                                // intent is for CDP
                                getCDPDetails(tileDetailsDataClicked.tileData.program.fhLink.fhType, tileDetailsDataClicked.tileData.program.fhLink.fhId);

                            }
                            else if ("tv/series".equals(tileDetailsDataClicked.tileData.program.fhLink.fhType) && tileDetailsDataClicked.tileData.program.fhLink.fhId > 0) {

                                // if the onEpisodeInfo is not null then show the episode details activity else we have to load the CDP
                                if(tileDetailsDataClicked.tileData.program.onEpisodeInfo != null && tileDetailsDataClicked.tileData.program.onEpisodeInfo.fhLink != null && tileDetailsDataClicked.tileData.program.onEpisodeInfo.fhLink.fhId > 0){
                                    startEpisodeCDP(tileDetailsDataClicked.tileData.program.fhLink.fhId, tileDetailsDataClicked.tileData.program.onEpisodeInfo.fhLink.fhId);
                                }else{
                                    getCDPDetails(tileDetailsDataClicked.tileData.program.fhLink.fhType, tileDetailsDataClicked.tileData.program.fhLink.fhId);
                                }

                            } else {
                                startGenericCDP(tileDetailsDataClicked);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Runs for every non-fold branch that did not return early, including types that
            // matched no branch. Those report an empty activity name.
            MixPanel.getsInstance().trackSearchResults(activityName, tileDetailsDataClicked, decidePosition,searchType);
        }

    }

    /**
     * Opens GenericCDPActivity with the whole tile serialized as JSON under tile_details.
     */
    private void startGenericCDP(TileDetails tileDetails){

        Gson gson = new Gson();
        String jsonString =  gson.toJson(tileDetails, TileDetails.class);
        Intent intent = new Intent(getActivity(), GenericCDPActivity.class);
        intent.putExtra("tile_details", jsonString);
        intent.putExtra("set_background_bitmap", true);
        startActivity(intent);
    }

    // isNewData is true when you are loading the first page and false when you are loading next page
    public void setAdapter(SearchMultiGetResult localData, String contentType, boolean result, boolean isNewData)
    {

        // Replaces the whole list rather than appending to it. Items, tiles and paging state are
        // reset in place so nothing from a previous query survives, and the adapter keeps its
        // references.
        mSearchListTileDataMap.clear();
        mSearchListItems.clear();
        // setting the variables to initial state, can be useful when new search is initiated
        searchRequest = null;
        nextPage = null;
        detailContext = null;
        loading = true;

        // With isNewData false, the host's earlier isLoadingNewQueryResults setting is kept.
        if(isNewData){
            isLoadingNewQueryResults = false;
        }

        if (localData != null) {

            // The request may be null, and the adapter is then told the search was not a voice
            // search.
            searchRequest = localData.getSearchRequest();
            SearchResult searchResult = localData.getSearchResult();

            if (searchRequest != null) {
                mSearchContentAdapter.isVoiceSearch(searchRequest.isVoiceSearch());
            } else {
                mSearchContentAdapter.isVoiceSearch(false);
            }

            if(searchResult != null ) {
                mSearchContentAdapter.setSearchIntent(searchResult.intent);

                // A null next leaves nextPage null, which disables the loader row and all further
                // paging for this result.
                nextPage = searchResult.next;
                detailContext = searchResult.detail_context;
                if(searchResult.items!=null) {
                    mSearchListItems.addAll(searchResult.items);
                }
            }
            if(localData.getTileDetails()!=null) {
                mSearchListTileDataMap.putAll(localData.getTileDetails());
            }

            // Index where hero tiles are inserted: 0 normally, or 1 to keep them after the
            // commentary row.
            int itemPositionStartIndex = 0;
            // The commentary row and the quoted query are shown only for a voice search that is
            // not a NEXT_REQUEST follow-up. Every other case hides the query and clears
            // isCommentaryPresent.
            if (searchRequest != null && searchRequest.isVoiceSearch() && !SearchRequestType.NEXT_REQUEST.equals(searchRequest.getRequestType()) ) {
                search_query.setText("\"" + searchRequest.getQuery() + "\"");
                search_query.setVisibility(View.VISIBLE);

                Item commentaryItem = new Item();
                // searchResult may be null here, in which case the commentary is left unset.
                if (searchResult != null) commentaryItem.commentary = searchResult.commentary;
                commentaryItem.diplayItemType = 1;
                mSearchListItems.add(0, commentaryItem);
                isCommentaryPresent = true;
                itemPositionStartIndex = 1;
            }
            else {
                search_query.setVisibility(View.GONE);
                isCommentaryPresent = false;
            }

            // for the hero tile design we need only the assets where item.type == "id" and with item.id.type is one of the (movie || TV Series || person)
            if(searchResult != null && searchResult.clusters != null && searchResult.clusters.size() > 0){
                // Walking the clusters backwards while always inserting at the same index keeps
                // their original order. With qualifying clusters A, B, C and a start index of 1, C
                // goes in at 1, then B, then A, which gives commentary, A, B, C, then the plain
                // items.
                for( int i = searchResult.clusters.size() - 1; i >= 0; i-- ){

                    // items of type id are passed for hero tile design - movie, Tv Series, people
                    if( "id".equals(searchResult.clusters.get(i).type) && ("film".equalsIgnoreCase(searchResult.clusters.get(i).id.type) || "tv/series".equalsIgnoreCase(searchResult.clusters.get(i).id.type) || "person".equalsIgnoreCase(searchResult.clusters.get(i).id.type ))){

                        Item heroItem = searchResult.clusters.get(i);
                        // The cluster object itself is retagged as a hero tile (2) and inserted.
                        // No copy is made.
                        heroItem.diplayItemType = 2;  // item type is assigned 2 for hero tile design
                        mSearchListItems.add(itemPositionStartIndex,  heroItem);
                    }

                }
            }


            // if there is nextPage url we add a loader item at the end of the list
            if(nextPage != null && !isLoadingNewQueryResults && !mSearchListItems.isEmpty()) {

                Item emptyItem = new Item();
                emptyItem.diplayItemType = 4;  // item type is assigned 4 for loader item image, no outside data is required
                mSearchListItems.add(emptyItem);
            }
        }

        // A non-empty list is shown. An empty list is hidden, and the no-data text appears only
        // when the caller passed result as true.
        if (!mSearchListItems.isEmpty()) {
            mSearchList.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
        } else {
            mSearchList.setVisibility(View.GONE);
            if (result)
            {
                mNoData.setVisibility(View.VISIBLE);
            }
            else
            {
                mNoData.setVisibility(View.GONE);
            }
        }

        // A full refresh is needed because the list was rebuilt from scratch.
        mSearchContentAdapter.notifyDataSetChanged();

        // for a new query we scroll to the top, otherwise we load the next page if the loader is visible
        if(isNewData) {
            // after loading the new query search results we scroll to the top of the list
            mSearchList.smoothScrollToPosition(0);
        } else if(nextPage != null && !isLoadingNewQueryResults) {

            // checking if the last loader item is being displayed
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
            if (loading) {
                if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                {
                    loading = false;
                    nextPageQuery();

                }
            }
        }
    }


    /**
     * Appends a page to the current list. nextPage is cleared first, so a null result, a null
     * search result or an empty list ends paging.
     */
    public void setNextPageData (SearchMultiGetResult localData){

        nextPage = null;

        if(mSearchListItems!= null && mSearchListItems.size() > 0){

            // remove the last loader item if present
            if(mSearchListItems.get(mSearchListItems.size() - 1).diplayItemType == 4) {
                mSearchListItems.remove(mSearchListItems.size() - 1);

                // notifying the search adapter for the removal of the item
                mSearchContentAdapter.notifyItemRemoved(mSearchListItems.size());
            }

            if(localData != null){
                SearchResult searchResult = localData.getSearchResult();

                if(searchResult != null ){
                    nextPage = searchResult.next;
                    if(searchResult.items != null ) {
                        // New items go after the existing ones. putAll replaces any tile that has
                        // the same id.
                        mSearchListItems.addAll(searchResult.items);
                    }

                    if(localData.getTileDetails()!=null) {
                        mSearchListTileDataMap.putAll(localData.getTileDetails());
                    }

                    // add one more loader view if needed
                    if(nextPage != null){

                        Item emptyItem = new Item();
                        emptyItem.diplayItemType = 4;  // item type is assigned 4 for loader item image, no outside data is required
                        mSearchListItems.add(emptyItem);
                    }
                }

            }
        }

        // Follows the earlier removal notice with a full refresh covering the appended rows.
        mSearchContentAdapter.notifyDataSetChanged();

        // making loading true, so that scrolling of the list may call for the next page load
        loading = true;

    }

    /**
     * Sends a NEXT_PAGE_REQUEST built from the next URL, the original query as an extra parameter,
     * the detail context and the voice flag. Voice searches use the voice search URL and others
     * the text URL. This method only sends the request, and nothing here consumes the response.
     */
    private void nextPageQuery(){
        SearchRequest sRequest = new SearchRequest();
        sRequest.setNext(nextPage);
        sRequest.setExtraParameterData(searchRequest.getQuery());
        sRequest.setDetailContext(detailContext);
        sRequest.setIsVoiceSearch(searchRequest.isVoiceSearch());
        sRequest.setRequestType(SearchRequestType.NEXT_PAGE_REQUEST);
        String urlComplete = Urls.getSearchUrlText();
        if(searchRequest.isVoiceSearch()){
            urlComplete = Urls.getSearchUrlVoice();
        }

        searchPageTask.getSearchQuery(urlComplete, sRequest);

    }

    // fetches the content details with the multi get request and opens the CDP
    private void getCDPDetails(String type, int id) {

        // The progress bar is shown first, and each callback path that navigates or fails hides
        // it. The request body is {"items":[{"type":type,"id":id}]}.
        showProgressBar();
        JSONObject requestParams = new JSONObject();
        JSONObject contentItem = new JSONObject();
        JSONArray requestItems = new JSONArray();

        try {
            contentItem.put("type", type );
            contentItem.put("id", id);

            requestItems.put(contentItem);

            requestParams.put("items", requestItems);

            String url = ResourceUtils.getBaseUrl() + "/content/multi/get";
            JsonArrayRequestHelper jsObjRequest = new JsonArrayRequestHelper(
                    Request.Method.POST, url, requestParams
                    , new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    try {
                        TileDetails tileDetails = null;
                        // Every element of the response is decoded into the same variable, so the
                        // last element decides the tile that is opened.
                        JSONArray Jarray = new JSONArray(response.toString());
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = Jarray.getJSONObject(i);
                            Type opObject = new TypeToken<TileDetails>() {
                            }.getType();
                            tileDetails = TileDataGsonUtil.getInstance().getTileDataGson().fromJson(object.toString(), opObject);
                        }

                        // By the time the response arrives the fragment may be detached or its
                        // activity closing, so navigation is dropped.
                        Activity activity = getActivity();
                        if ( activity == null || activity.isDestroyed() || activity.isFinishing() ){
                            LogUtils.d(TAG, " onResponse " + activity);
                            return;
                        }

                        // A host that is no longer visible also drops the navigation, after hiding
                        // the progress bar.
                        if(activity instanceof  SearchActivity){
                            if(!(((SearchActivity) activity).mIsActivityVisible())){
                                LogUtils.d(TAG, " onResponse mIsActivityVisible is false ");
                                hideProgressBar();
                                return;
                            }
                        }else if (activity instanceof SearchResponseActivity){
                            if(!(((SearchResponseActivity) activity).mIsActivityVisible())){
                                LogUtils.d(TAG, " onResponse mIsActivityVisible is false ");
                                hideProgressBar();
                                return;
                            }
                        }

                        String objectString = new Gson().toJson(tileDetails, TileDetails.class);

                        Intent intent = new Intent(getActivity(), CDPActivity.class);
                        intent.putExtra("bundleTileData", objectString);
                        if (getActivity() instanceof SearchActivity) {
                            intent.putExtra("activity_to_start", "SearchActivity");
                        }else if (getActivity() instanceof SearchResponseActivity) {
                            intent.putExtra("activity_to_start", "SearchResponseActivity");
                            intent.putExtra("sound_track_data", new Gson().toJson(searchRequest));
                        }

                        startActivity(intent);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    // Runs after both a started activity and a JSON parse failure.
                    hideProgressBar();

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only hides the progress bar, and no screen opens.
                    hideProgressBar();
                    // TODO handle failure case by using common error
                }
            });
            // Queued on the shared Volley queue. The callbacks run later, on the main thread,
            // after this method has returned.
            VolleyHelper.getInstance().getRequestQueue().add(jsObjRequest);
        } catch (Exception e) {e.printStackTrace();}
    }

    // the episode CDP needs the TV series details and its seasons, so we hit the multi get request
    private void startEpisodeCDP(int seriesId, int episodeId){

        // One POST asks for two things: the series itself and its seasons field, at up to 100
        // seasons per page.
        showProgressBar();

        JSONObject mainObject = new JSONObject();
        JSONArray requestItems = new JSONArray();

        try {
                JSONObject seriesItem = new JSONObject();
                seriesItem.put("id", seriesId);
                seriesItem.put("type", "tv/series");
                requestItems.put(seriesItem);

                JSONObject seasonsItem = new JSONObject();
                seasonsItem.put("type", "tv/series");
                seasonsItem.put("field", "seasons");
                seasonsItem.put("per_page", 100);
                seasonsItem.put("id", seriesId);
                requestItems.put(seasonsItem);



            mainObject.put("items", requestItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper jsonObjectRequest = new JsonArrayRequestHelper(Request.Method.POST, url, mainObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    TileDetails tileDetails = null;
                    MoreSeason moreSeason = null;

                    JSONArray Jarray= new JSONArray(response.toString());

                    for (int i = 0; i < Jarray.length(); i++) {

                        JSONObject object = Jarray.getJSONObject(i);
                        // Elements that carry a field key decode as the season list, and all
                        // others as the series tile. If several match, the last one of each kind
                        // wins.
                        if(object.has("field")) {
                            Type moreSeasonType = new TypeToken<MoreSeason>() {
                            }.getType();
                            moreSeason = new Gson().fromJson(object.toString(), moreSeasonType);
                        } else{
                            Type opObject = new TypeToken<TileDetails>() {}.getType();
                            tileDetails = TileDataGsonUtil.getInstance().getTileDataGson().fromJson(object.toString(), opObject);
                        }

                    }

                    // The episode id goes under the key episodeTitle details and the series id
                    // under content_position, which are the keys EpisodeDetailActivity receives.
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isfromSearchActivity",true);
                    bundle.putInt("episodeTitle details",episodeId);
                    bundle.putString("tile_details", new Gson().toJson(tileDetails, TileDetails.class));
                    bundle.putInt("content_position", seriesId);


                    // The seasons JSON is cached under the series id followed by more_season, so
                    // series 42 uses the key 42more_season. This happens before the visibility
                    // checks, so the cache is written even when navigation is dropped.
                    String objectString = new Gson().toJson(moreSeason, MoreSeason.class);
                    if (objectString != null) {
                        SharedPrefUtils.updateString(seriesId + "more_season", objectString);
                    }


                    // Same guard as in getCDPDetails: a detached fragment or a closing activity
                    // opens nothing.
                    Activity activity = getActivity();
                    if ( activity == null || activity.isDestroyed() || activity.isFinishing() ){
                        LogUtils.d(TAG, " onResponse " + activity);
                        return;
                    }

                    if(activity instanceof  SearchActivity){
                        if(!(((SearchActivity) activity).mIsActivityVisible())){
                            LogUtils.d(TAG, " onResponse mIsActivityVisible is false ");
                            hideProgressBar();
                            return;
                        }
                    }else if (activity instanceof SearchResponseActivity){
                        if(!(((SearchResponseActivity) activity).mIsActivityVisible())){
                            LogUtils.d(TAG, " onResponse mIsActivityVisible is false ");
                            hideProgressBar();
                            return;
                        }
                    }

                    // Opens the episode screen with the bundle built above, plus the launcher and
                    // request extras.
                    Intent intent = new Intent(getActivity(), EpisodeDetailActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("set_background_bitmap", true);
                    if (getActivity() instanceof SearchActivity) {
                        intent.putExtra("activity_to_start", "SearchActivity");
                    } else if (getActivity() instanceof SearchResponseActivity) {
                        intent.putExtra("activity_to_start", "SearchResponseActivity");
                        intent.putExtra("sound_track_data", new Gson().toJson(searchRequest));
                    }
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Hides the progress bar after navigation or after a JSON parse failure.
                hideProgressBar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the progress bar.
                hideProgressBar();
                //TODO Failure case . Handle using common error  function
            }
        });
        // Queued on the shared Volley queue, and the response is handled asynchronously by the
        // listeners above.
        VolleyHelper.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Passes the result straight to the adapter. The list and the tile map are left unchanged.
     */
    public void updateMultiFoldResult(SearchMultiGetResult searchMultiGetResult)
    {
        mSearchContentAdapter.updateMultiFoldResult(searchMultiGetResult);

    }

    /**
     * Passes the season data to the adapter so it can update the season image. The list itself is
     * left unchanged.
     */
    public void updateSeasonData(SeasonInfo  seasonData)
    {
        mSearchContentAdapter.updateSeasonImage(seasonData);
    }

    /**
     * Delegates to the host activity, and any other host makes this a no-op.
     */
    private void showProgressBar() {

        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity)getActivity()).showProgressbar();
        } else if (getActivity() instanceof SearchResponseActivity) {
            ((SearchResponseActivity)getActivity()).showProgressbar();
        }
    }

    /**
     * Delegates to the host activity, and any other host makes this a no-op.
     */
    private void hideProgressBar() {

        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity)getActivity()).hideProgressBar();
        } else if (getActivity() instanceof SearchResponseActivity) {
            ((SearchResponseActivity)getActivity()).hideProgressBar();
        }
    }

    /**
     * Called by the host. While true, setAdapter adds no loader row and does not fetch a page by
     * itself, until a setAdapter call with isNewData clears it.
     */
    public void isLoadingNewQueryResults(boolean loading){
        this.isLoadingNewQueryResults = loading;
    }


}
