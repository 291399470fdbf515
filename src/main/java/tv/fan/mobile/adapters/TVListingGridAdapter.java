/*
 * Presents one TV listing section as a RecyclerView grid with an optional carousel row, an
 * optional watch-list row and then one row per section tile. The two flags isCarouselEnabled and
 * isWatchListEnabled set that layout, and getItemViewType, onBindViewHolder, getItemCount, onClick
 * and getExtraTilePosition all read them with the same offsets. A tile that has no events yet when
 * it is bound asks TVListingTask for data, and callHistoryForTiles records the request by tile
 * title. displayCarouselItem then builds up to five distinct events from the tiles in priority
 * order, and updateViewPagerTile either passes them to the ViewWithViewPager or removes the
 * carousel row when there are none. A click opens a category list, the watch list or a content
 * detail screen, and the episode screen opens only after its own Volley request returns.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.GenericCDPActivity;
import tv.fan.mobile.activities.TVListingCategoryDataActivity;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.TVListingGridFragment;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.CorouselPositionHandler;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.TVListing.TVListingCategoryInfo;
import tv.fan.mobile.models.ontv.TVListing.TVListingSection;
import tv.fan.mobile.models.ontv.TVListing.TVListingTile;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TileDataGsonUtil;
import tv.fan.mobile.views.TypefacedTextView;
import tv.fan.mobile.views.ViewWithViewPager;

public class TVListingGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CorouselPositionHandler {

    /**
     * Log tag used when a tile is bound but no TVListingTask was supplied.
     */
    private static final String TAG = "TVListingGridAdapter";
    /**
     * Upper bound on carousel events. When the carousel is shown before all its data has arrived,
     * placeholder events fill the list up to this count.
     */
    private final int CAROUSEL_SIZE = 5;
    /**
     * Number of leading section tiles that a Shows or Movies carousel build scans for events. The
     * list may be shorter, and one more tile is allowed when a for-you tile exists.
     */
    private final int MAX_TOP_GENRES_TO_BE_CHECKED = 6;
    /**
     * Position stored on the feature tile and the watch list tile, which have no grid row of their
     * own. Section tiles get real row positions from getExtraTilePosition instead.
     */
    private final int FEATURE_TILE_WATCHLIST_TILE_POSITION = -1;

    /**
     * Tiles whose title appears in the section's programOrderList, keyed by title. Each call to
     * createProgramTileTitleHashMap replaces the map.
     */
    private HashMap<String, TVListingTile> programTileTitleMap;
    /**
     * Request state per tile title. A missing key means no request has been made, so
     * loadDataFromServer sends one. Tiles that share a title share one entry, so only the first of
     * them is requested.
     */
    private HashMap<String, TileCallStatus> callHistoryForTiles;
    /**
     * Used as a set of tmsIds that are already in the carousel so that an event listed by several
     * tiles appears once. A new map is made on every carousel build.
     */
    private HashMap<String, String> tmsIdHashMap;
    private TVListingTask tvListingTask;
    private Context context;
    /**
     * Last carousel tile handed to the pager. onCreateViewHolder uses it when it has events, so a
     * recreated carousel row starts with the current events instead of placeholders.
     */
    private TVListingTile mCarouselTile;
    /**
     * Tile with five placeholder events whose program is null. It is shown before real data
     * arrives and supplies the padding entries.
     */
    private TVListingTile emptyTvListingTile;
    private TileDetailPageTask mTileDetailPageTask;
    private String imageBasePath = Urls.POSTER_MID_IMAGE_SIZE;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Holder of the most recently created carousel row. It stays null until onCreateViewHolder
     * builds a type 1 row, and every carousel update is skipped while it is null.
     */
    private ViewHolderCorousel viewHolderCorousel;
    private TVListingSection tvListingSection;
    private boolean isLandscapeMode;
    /**
     * Starts true and is turned off when a build finds no events at all. Changing it changes every
     * row index, so each change is followed by notifyDataSetChanged.
     */
    private boolean isCarouselEnabled = true;
    /**
     * False from the start for Sports. For other sections it is turned off and on together with
     * the carousel, and the watch list tile moves into or out of the tile list at the same time.
     */
    private boolean isWatchListEnabled = true;
    /**
     * Once true, displayCarouselItem does nothing. Only createProgramTileTitleHashMap and
     * updateCarouselForChangeInWatchList set it back to false.
     */
    private boolean finalCarouselListFound = false;
    private boolean isWatchListUsedForCarousel = false;
    private ProgressBar progressBar;
    /**
     * Carousel page index that the pager views store and read back through
     * CorouselPositionHandler.
     */
    private int corouselPosition = 0;
    private TVListingGridFragment holderFragment;

    public TVListingGridAdapter(TVListingSection tvListingSection, TVListingTask tvListingTask,
                                TileDetailPageTask mTileDetailPageTask, Context context, ProgressBar progressBar,
                                TVListingGridFragment holderFragment) {
        // The section must be non-null and must have a tile list, because the name check below and
        // every row count read them.
        this.tvListingSection = tvListingSection;
        this.tvListingTask = tvListingTask;
        this.mTileDetailPageTask = mTileDetailPageTask;
        this.context = context;
        this.progressBar = progressBar;
        this.holderFragment = holderFragment;
        if ("Sports".equalsIgnoreCase(this.tvListingSection.name)) {
            isWatchListEnabled = false;
        }
        // Runs before the maps are built so that the section's forYouTile is known to the first
        // carousel build. createProgramTileTitleHashMap then sets up the call history that binding
        // needs, and the placeholder tile must exist before a carousel row is created.
        findForYouTile();
        createProgramTileTitleHashMap();
        createEmptyTvListingTile();
    }


    /**
     * Swaps in new section data and resets the call history and the carousel. Every tile without
     * events is therefore requested again on its next bind, and the carousel is rebuilt from
     * scratch. The for-you tile search is not repeated here.
     */
    public void updateList(TVListingSection tvListingSection) {
        this.tvListingSection = tvListingSection;
        createProgramTileTitleHashMap();
        notifyDataSetChanged();
    }

    /**
     * Row types are 1 for the carousel, 2 for the watch list and 3 for a section tile. With both
     * header rows enabled, position 0 is the carousel, 1 is the watch list and 2 onward are tiles.
     * With only the watch list, position 0 is type 2. With neither, every row is a tile.
     */
    @Override
    public int getItemViewType(int position) {
        if (!isCarouselEnabled || !isWatchListEnabled) {
            if (isCarouselEnabled) {
                switch (position) {
                    case 0:
                        return 1;

                    default:
                        return 3;
                }
            } else if (isWatchListEnabled) {
                switch (position) {
                    case 0:
                        return 2;

                    default:
                        return 3;
                }
            } else {
                return 3;
            }
        } else {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                default:
                    return 3;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                final ViewHolderWatchList mWatchListHolder = new ViewHolderWatchList(
                        ResourceUtils.getLayout(R.layout.view_tv_listing_grid_watchlist, parent));
                return mWatchListHolder;

            case 1:
                // Shows the stored carousel events when a build has already produced some.
                // Otherwise the five placeholders are shown until displayCarouselItem supplies
                // data.
                if (mCarouselTile != null && mCarouselTile.getOnTvEventsList() != null &&
                        mCarouselTile.getOnTvEventsList().size() > 0) {
                    mCarouselTile.setSectionName(tvListingSection.name);
                    viewHolderCorousel = new ViewHolderCorousel(new ViewWithViewPager(parent.getContext(),
                            mCarouselTile, isLandscapeMode, this, 8));
                } else {
                    emptyTvListingTile.setSectionName(tvListingSection.name);
                    viewHolderCorousel = new ViewHolderCorousel(new ViewWithViewPager(parent.getContext(),
                            emptyTvListingTile, isLandscapeMode, this, 0));
                }
                return viewHolderCorousel;

            case 3:
            default:
                return new ViewHolderTVListing(ResourceUtils
                        .getLayout(R.layout.view_tv_listing_grid_item, parent));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isCarouselEnabled || !isWatchListEnabled) {
            if (isCarouselEnabled) {
                switch (position) {
                    case 0:
                        // The carousel binding ignores the holder passed in and rebuilds from
                        // current tile data through viewHolderCorousel. Each rebind is therefore
                        // another chance to complete the list.
                        displayCarouselItem(null);
                        break;

                    default:
                        displayTVListingItem((ViewHolderTVListing) holder, tvListingSection.tiles.get(position - 1),
                                position);
                        break;
                }
            } else if (isWatchListEnabled) {
                switch (position) {
                    case 0:
                        displayWatchlist((ViewHolderWatchList) holder);
                        break;

                    default:
                        displayTVListingItem((ViewHolderTVListing) holder, tvListingSection.tiles.get(position - 1),
                                position);
                        break;
                }
            } else {
                this.displayTVListingItem((ViewHolderTVListing) holder, tvListingSection.tiles.get(position), position);
            }
        } else {
            switch (position) {
                case 0:
                    displayCarouselItem(null);
                    break;
                case 1:
                    displayWatchlist((ViewHolderWatchList) holder);
                    break;
                default:
                    displayTVListingItem((ViewHolderTVListing) holder, tvListingSection.tiles.get(position - 2),
                            position);
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // Tile count plus one row for each enabled header. With 10 tiles that gives 12 rows with
        // both headers, 11 with one and 10 with none.
        return isCarouselEnabled && isWatchListEnabled ? tvListingSection.tiles.size() + 2
                : !isCarouselEnabled && !isWatchListEnabled ? tvListingSection.tiles.size()
                : tvListingSection.tiles.size() + 1;
    }

    /**
     * Handles a tap on the row at the given adapter position, chosen by its view type. It then
     * reports the tap to MixPanel unless the episode path reports it later.
     */
    public void onClick(int position) {
        String tileTitle = null;
        int tilePosition = -1;
        int type = getItemViewType(position);
        String eventName = "List Select";
        boolean sendMixPanelEvent = true;
        OnTvEvents mixPanelOnTvEvent = null;

        switch (type) {
            case 1:
                try {
                    // Reads the carousel page currently on screen. Any exception here, such as a
                    // missing fhLink, is caught below, and the tap is still reported.
                    OnTvEvents onTvEvent = viewHolderCorousel.viewWithViewPager.getCurrentCarouselItem();
                    mixPanelOnTvEvent = onTvEvent;
                    if (onTvEvent != null) {
                        // Films with a positive id and series without an episode link are looked
                        // up by type and id through TileDetailPageTask. Any other event opens the
                        // generic detail screen straight from the event data.
                        if ("films".equals(onTvEvent.program.fhLink.fhType) &&
                                onTvEvent.program.fhLink.fhId > 0) {
                            getCDPDetails(onTvEvent.program.fhLink.fhType, onTvEvent.program.fhLink.fhId);
                        } else if ("tv/series".equals(onTvEvent.program.fhLink.fhType) &&
                                onTvEvent.program.fhLink.fhId > 0) {

                            //If program type is tv/series and and episode fhlink is available then
                            // episode CDP should be opened directly, no need to extract type and
                            // id of the episode to get details in getCDPDetails
                            if (onTvEvent.program.onEpisodeInfo != null &&
                                    onTvEvent.program.onEpisodeInfo.fhLink != null &&
                                    onTvEvent.program.onEpisodeInfo.fhLink.fhId > 0) {
                                //Program type = tv/series
                                //Program id = series id
                                //fhlink[episode][fh_id]
                                sendMixPanelEvent = false;
                                // startEpisodeCDP sends its own "Item Select" event after its
                                // response arrives, so the report at the end of this method is
                                // suppressed to avoid a duplicate.
                                startEpisodeCDP(onTvEvent.program.fhLink.fhId, onTvEvent.program.onEpisodeInfo.fhLink.fhId,
                                        onTvEvent);
                            } else {
                                //If no fhlinks to episode available then get details from server to get program type and id
                                getCDPDetails(onTvEvent.program.fhLink.fhType, onTvEvent.program.fhLink.fhId);
                            }
                        } else {
                            startGenericCDP(onTvEvent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eventName = "Item Select";
                break;

            case 2:
                // Builds a user_list category for the watch list. content_type is set only for
                // Shows and Movies and stays unset for any other section name.
                TVListingCategoryInfo categoryInfoWatchList = new TVListingCategoryInfo();
                categoryInfoWatchList.browseType = tvListingSection.name;
                categoryInfoWatchList.title = "Watch List";
                categoryInfoWatchList.type = "user_list";
                if ("Shows".equalsIgnoreCase(tvListingSection.name)) {
                    categoryInfoWatchList.content_type = "tv/series";
                } else if ("Movies".equalsIgnoreCase(tvListingSection.name)) {
                    categoryInfoWatchList.content_type = "films";
                }

                String dataStringWatchList = new Gson().toJson(categoryInfoWatchList, TVListingCategoryInfo.class);
                Intent intentWatchList = new Intent(context, TVListingCategoryDataActivity.class);
                // TVListingCategoryDataActivity receives the category as JSON under the
                // "sound_track_data" extra.
                intentWatchList.putExtra("sound_track_data", dataStringWatchList);
                context.startActivity(intentWatchList);
                tileTitle = categoryInfoWatchList.title;
                // The reported position counts the carousel row even when it is hidden. With the
                // carousel off, the watch list at position 0 is reported as 1.
                if (!isCarouselEnabled) {
                    tilePosition = position + 1;
                } else {
                    tilePosition = position;
                }
                break;

            case 3:
                // Offset equals the number of header rows. With both enabled, offset is 2 and a
                // tap at position 4 opens tiles.get(2).
                int offset = getItemCount() - tvListingSection.tiles.size();
                TVListingCategoryInfo categoryInfo = new TVListingCategoryInfo();
                categoryInfo.browseType = tvListingSection.name;
                categoryInfo.title = tvListingSection.tiles.get(position - offset).title;
                categoryInfo.type = tvListingSection.tiles.get(position - offset).type;
                categoryInfo.collection_id = tvListingSection.tiles.get(position - offset).collection_id;
                categoryInfo.list_id = tvListingSection.tiles.get(position - offset).list_id;
                categoryInfo.classifiers = tvListingSection.tiles.get(position - offset).classifiers;
                categoryInfo.content_type = tvListingSection.tiles.get(position - offset).content_type;

                String dataString = new Gson().toJson(categoryInfo, TVListingCategoryInfo.class);
                Intent intent = new Intent(context, TVListingCategoryDataActivity.class);
                intent.putExtra("sound_track_data", dataString);
                context.startActivity(intent);
                tileTitle = categoryInfo.title;
                // Both branches that have the carousel off add one, so the reported position again
                // counts a carousel row that is not shown.
                if (!isCarouselEnabled && !isWatchListEnabled) {
                    tilePosition = position + 1;
                } else if (!isCarouselEnabled) {
                    tilePosition = position + 1;
                } else {
                    tilePosition = position;
                }
                break;

            default:
                //Nothing to be done
        }
        // The carousel reports "Item Select" with its event. Other rows report "List Select" with
        // a null event and their tile title passed through the CDN string lookup.
        if (sendMixPanelEvent) {
            MixPanel.getsInstance().trackTVListingEvent(eventName, tvListingSection.name, mixPanelOnTvEvent,
                    ResourceUtils.getStringFromCDN(tileTitle, "TVListing"),
                    tilePosition, null);
        }
    }

    private void displayWatchlist(ViewHolderWatchList holder) {
        // Appends a right-pointing double angle quote after the localized label.
        holder.mWatchList.setText(ResourceUtils.getString(R.string.from_your_watchlist) + " \u00bb");
    }


    /**
     * Fills one tile row in one of three states: no upcoming programs, an event to show, or no
     * data yet. In the last state it starts a load. Any exception is printed, and the row keeps
     * whatever was set before the failure.
     */
    private void displayTVListingItem(ViewHolderTVListing holder, TVListingTile tvListingTile, int position) {
        try {
            holder.title.setText(ResourceUtils.getStringFromCDN(tvListingTile.title,
                    "TVListing"));
            // The font size comes from the tile itself and depends on the current orientation.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tvListingTile.fontSizeForPortrait);
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tvListingTile.fontSizeForLandscape);
            }
            // Each section name has its own placeholder artwork. For any other name the value
            // stays -1.
            int drawable = -1;
            if ("Movies".equalsIgnoreCase(tvListingSection.name)) {
                drawable = R.drawable.browse_movie_thumbnail;
            } else if ("Shows".equalsIgnoreCase(tvListingSection.name)) {
                drawable = R.drawable.browse_show_thumbnail;
            } else if ("Sports".equalsIgnoreCase(tvListingSection.name)) {
                drawable = R.drawable.browse_sports_thumbnail;
            }
            holder.tileListImage.setDefaultImageResId(drawable);
            holder.tileListImage.setErrorImageResId(drawable);
            if (tvListingTile.isNoUpcomingPrograms()) {
                holder.subTitle.setText(ResourceUtils.getString(R.string.no_upcoming_programs));
                // With a null URL, NetworkImageView stops any pending load and shows the default
                // image set above.
                holder.tileListImage.setImageUrl(null, mImageLoader);
            } else if (tvListingTile.getUniqueOnTvEvent() != null) {

                OnTvProgram program = tvListingTile.getUniqueOnTvEvent().program;
                if (tvListingTile.isHasMoreElements()) {
                    // The "more" suffix tells the user that the tile holds more programs than the
                    // one shown.
                    holder.subTitle.setText(program.title + " " +
                            ResourceUtils.getString(R.string.tv_listing_more));
                } else {
                    holder.subTitle.setText(program.title);
                }

                if (program.liveTvEventImages != null &&
                        program.liveTvEventImages.program_logo != null &&
                        program.liveTvEventImages.program_logo.hash != null) {

                    // The logo URL is the poster base path followed by the image hash, with ".jpg"
                    // added when the hash lacks it.
                    String urlPath = imageBasePath + program.liveTvEventImages.program_logo.hash;
                    if (!urlPath.endsWith(".jpg")) {
                        urlPath = urlPath + ".jpg";
                    }
                    holder.tileListImage.setImageUrl(urlPath, mImageLoader);
                } else {
                    holder.tileListImage.setImageUrl(null, mImageLoader);
                }
            } else {
                holder.subTitle.setText("");
                holder.tileListImage.setImageUrl(null, mImageLoader);
                if (tvListingTask == null) {
                    LogUtils.d(TAG, " tvListingTask is NULL");
                } else {
                    // The row position is stored on the tile before the request so that the result
                    // can be tied back to this row.
                    tvListingTile.setPosition(position);
                    loadDataFromServer(tvListingTile, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a tile's events at most once per title. The REQUEST_SENT mark goes in before the
     * request is sent, so rebinding the same row while the request is pending does not send it
     * again.
     */
    private void loadDataFromServer(TVListingTile tvListingTile, boolean isFeatureTile) {
        if (callHistoryForTiles.get(tvListingTile.title) == null) {
            tvListingTile.setSectionName(tvListingSection.name);
            callHistoryForTiles.put(tvListingTile.title, TileCallStatus.REQUEST_SENT);
            if ("user_list".equalsIgnoreCase(tvListingTile.type)) {
                int id;
                // The feature or for-you tile may carry its own list_id. Other user lists,
                // including the watch list tile, use the signed-in user's watch list id.
                if (isFeatureTile && tvListingTile.list_id != null) {
                    id = tvListingTile.list_id;
                } else {
                    id = MyListPageTask.getWatchListId();
                }
                tvListingTask.getUserListContents(tvListingTile.content_type,
                        id, DateHelper.getTVListingCurrentSlotTime(), 1209600, 0,
                        100, 1, tvListingTile, false);
            } else if ("collection".equalsIgnoreCase(tvListingTile.type)) {
                int id;
                if (isFeatureTile && tvListingTile.list_id != null) {
                    id = tvListingTile.list_id;
                } else {
                    id = tvListingTile.collection_id;
                }
                tvListingTask.getCollectionContents(id, DateHelper.getTVListingCurrentSlotTime(), 1209600, 0,
                        100, 1, tvListingTile, false);
            } else if ("category".equalsIgnoreCase(tvListingTile.type)) {
                // An on-now or for-you category tile requests a much shorter time window than
                // other categories, unless it is the section's feature tile.
                if (tvListingTile != tvListingSection.feature_tile &&
                        LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingSection.name, tvListingTile.classifiers)) {
                    tvListingTask.getBrowseCategoryContents(tvListingSection.name, DateHelper.getTVListingCurrentSlotTime(), 1800, 0,
                            100, 1, tvListingTile.classifiers, tvListingTile, false);
                } else {
                    tvListingTask.getBrowseCategoryContents(tvListingSection.name, DateHelper.getTVListingCurrentSlotTime(), 1209600, 0,
                            100, 1, tvListingTile.classifiers, tvListingTile, false);
                }
            } else if ("genre".equalsIgnoreCase(tvListingTile.type)) {
                tvListingTask.getTMSGenreContents(DateHelper.getTVListingCurrentSlotTime(), 1209600, 0,
                        100, 1, tvListingTile.classifiers, tvListingTile, false);
            } else if ("recommended".equalsIgnoreCase(tvListingTile.type) &&
                    LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingSection.name, tvListingTile.classifiers)) {
                tvListingTask.getForYouData(DateHelper.getTVListingCurrentSlotTime(), 86400,
                        tvListingSection.name, 10, null, tvListingTile, true);
            }
        }
    }

    /**
     * Stored for the carousel views created later and compared in updateCarouselOrientation. The
     * stored value is not changed when the device rotates.
     */
    public void setIsLandscapeMode(boolean isLandscapeMode) {
        this.isLandscapeMode = isLandscapeMode;
    }

    /**
     * Holds the image, title and subtitle views of one section tile row.
     */
    public class ViewHolderTVListing extends RecyclerView.ViewHolder {
        public TypefacedTextView title;
        public TypefacedTextView subTitle;
        public NetworkImageView tileListImage;

        public ViewHolderTVListing(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            tileListImage = (NetworkImageView) itemView.findViewById(R.id.list_image);
            title = (TypefacedTextView) itemView.findViewById(R.id.list_title);
            subTitle = (TypefacedTextView) itemView.findViewById(R.id.list_sub_title);
        }
    }

    public class ViewHolderWatchList extends RecyclerView.ViewHolder {
        public TypefacedTextView mWatchList;

        public ViewHolderWatchList(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            mWatchList = (TypefacedTextView) itemView.findViewById(R.id.watchlist);
        }
    }

    /**
     * The row view must be a ViewWithViewPager because the constructor casts the item view to that
     * type.
     */
    public class ViewHolderCorousel extends RecyclerView.ViewHolder {
        public ViewWithViewPager viewWithViewPager;

        public ViewHolderCorousel(View itemView) {
            super(itemView);
            viewWithViewPager = (ViewWithViewPager) itemView;
        }
    }

    @Override
    public void saveCorouselPosition(int position) {
        corouselPosition = position;
    }

    @Override
    public int getCorouselPosition() {
        return corouselPosition;
    }

    /**
     * Also the reset point for a new section. It clears the call history and the carousel tile,
     * and it allows a new final carousel list.
     */
    public void createProgramTileTitleHashMap() {
        programTileTitleMap = new HashMap<String, TVListingTile>();
        for (int i = 0; i < tvListingSection.tiles.size(); i++) {
            TVListingTile tile = tvListingSection.tiles.get(i);
            // Tiles whose title is not in programOrderList are left out of the map.
            if (tvListingSection.programOrderList.contains(tile.title)) {
                programTileTitleMap.put(tile.title, tile);
            }
        }

        callHistoryForTiles = new HashMap<String, TVListingGridAdapter.TileCallStatus>();
        mCarouselTile = new TVListingTile();
        mCarouselTile.setOnTvEventsList(new ArrayList<OnTvEvents>());
        finalCarouselListFound = false;
    }

    /**
     * Adds the same placeholder event five times, matching CAROUSEL_SIZE. A null program is what
     * marks an event as a placeholder.
     */
    public void createEmptyTvListingTile() {
        emptyTvListingTile = new TVListingTile();
        ArrayList<OnTvEvents> onTvEventsEmptyArray = new ArrayList<OnTvEvents>();
        OnTvEvents onTvEvent = new OnTvEvents();
        onTvEvent.program = null;
        onTvEventsEmptyArray.add(onTvEvent);
        onTvEventsEmptyArray.add(onTvEvent);
        onTvEventsEmptyArray.add(onTvEvent);
        onTvEventsEmptyArray.add(onTvEvent);
        onTvEventsEmptyArray.add(onTvEvent);
        emptyTvListingTile.setOnTvEventsList(onTvEventsEmptyArray);
    }


    /**
     * Rebuilds the carousel list from current tile data. A non-null tileTitle marks that tile's
     * response as received. orderViolationFound becomes true when a higher-priority tile in scan
     * order has a request still pending or sent now, because its events might displace those
     * already chosen.
     */
    public void displayCarouselItem(String tileTitle) {
        boolean orderViolationFound = false;

        if (tileTitle != null) {
            callHistoryForTiles.put(tileTitle, TileCallStatus.RESPONSE_RECEIVED);
        }
        if (!finalCarouselListFound) {

            TVListingTile carouselTile = new TVListingTile();
            TVListingTile extraTile;
            carouselTile.setOnTvEventsList(new ArrayList<OnTvEvents>());
            carouselTile.setSectionName(tvListingSection.name);

            tmsIdHashMap = new HashMap<String, String>();

            // Sports uses the feature tile and then the section tiles, and it accepts only events
            // tagged "New".
            if (tvListingSection.name.equalsIgnoreCase("Sports")) {

                TVListingTile featureTile = tvListingSection.feature_tile;
                OnTvEvents onTvEvents;
                // featureTile is null for a Sports section without feature_tile.
                if (featureTile != null) {
                    featureTile.setPosition(FEATURE_TILE_WATCHLIST_TILE_POSITION);
                }
                String title;
                int tileAddCount = 0;

                if (featureTile != null) {
                    title = featureTile.title;

                    if (featureTile.getOnTvEventsList() != null &&
                            featureTile.getOnTvEventsList().size() > 0) {
                        for (int i = 0; i < featureTile.getOnTvEventsList().size() &&
                                tileAddCount < CAROUSEL_SIZE; i++) {
                            onTvEvents = featureTile.getOnTvEventsList().get(i);
                            // An event qualifies when it has a program and a non-empty tmsId not
                            // yet used, and its qualifiers contain "New" in any letter case.
                            if (onTvEvents != null &&
                                    onTvEvents.program != null &&
                                    onTvEvents.tmsId != null && !onTvEvents.tmsId.isEmpty() &&
                                    tmsIdHashMap.get(onTvEvents.tmsId) == null &&
                                    onTvEvents.qualifiers != null &&
                                    onTvEvents.qualifiers.size() > 0 &&
                                    isGivenTagPresentInQualifier("New",
                                            onTvEvents.qualifiers)) {
                                // Records which tile supplied the event, for display and for
                                // tracking.
                                onTvEvents.tileTitle = featureTile.title;
                                carouselTile.getOnTvEventsList().add(onTvEvents);
                                tmsIdHashMap.put(onTvEvents.tmsId, onTvEvents.tmsId);
                                tileAddCount++;
                            }
                        }
                    } else {
                        // A feature tile with no events is handled in one of three ways. A pending
                        // request blocks a final list. A received response with no events is
                        // skipped. A tile never requested is requested now and also blocks a final
                        // list.
                        if (callHistoryForTiles.get(title) != null &&
                                callHistoryForTiles.get(title) == TileCallStatus.REQUEST_SENT) {
                            orderViolationFound = true;
                            // order validated request for carousel item sent to server
                        } else if (callHistoryForTiles.get(title) != null &&
                                callHistoryForTiles.get(title) == TileCallStatus.RESPONSE_RECEIVED) {
                            // order validated order changed
                        } else if (callHistoryForTiles.get(title) == null) {
                            orderViolationFound = true;
                            loadDataFromServer(featureTile, true);
                        }
                    }
                }

                if (tvListingSection.tiles != null && tvListingSection.tiles.size() > 0) {
                    for (int i = 0; i < tvListingSection.tiles.size() &&
                            tileAddCount < CAROUSEL_SIZE; i++) {
                        extraTile = tvListingSection.tiles.get(i);
                        // Sets the tile's real grid row, as given by getExtraTilePosition.
                        extraTile.setPosition(getExtraTilePosition(i));
                        if (extraTile != null &&
                                extraTile.title != null &&
                                !extraTile.title.isEmpty()) {

                            title = extraTile.title;
                            if (extraTile.getOnTvEventsList() != null &&
                                    extraTile.getOnTvEventsList().size() > 0) {
                                for (int j = 0; j < extraTile.getOnTvEventsList().size() &&
                                        tileAddCount < CAROUSEL_SIZE; j++) {
                                    onTvEvents = extraTile.getOnTvEventsList().get(j);

                                    if (onTvEvents != null &&
                                            onTvEvents.program != null &&
                                            onTvEvents.tmsId != null && !onTvEvents.tmsId.isEmpty() &&
                                            tmsIdHashMap.get(onTvEvents.tmsId) == null &&
                                            onTvEvents.qualifiers != null &&
                                            onTvEvents.qualifiers.size() > 0 &&
                                            isGivenTagPresentInQualifier("New",
                                                    onTvEvents.qualifiers)) {

                                        onTvEvents.tileTitle = extraTile.title;
                                        carouselTile.getOnTvEventsList().add(onTvEvents);
                                        tmsIdHashMap.put(onTvEvents.tmsId, onTvEvents.tmsId);
                                        tileAddCount++;
                                    }
                                }
                            } else {
                                if (callHistoryForTiles.get(title) != null &&
                                        callHistoryForTiles.get(title) == TileCallStatus.REQUEST_SENT) {
                                    orderViolationFound = true;
                                    // order validated request for carousel item sent to server
                                } else if (callHistoryForTiles.get(title) != null &&
                                        callHistoryForTiles.get(title) == TileCallStatus.RESPONSE_RECEIVED) {
                                    // order validated order changed
                                } else if (callHistoryForTiles.get(title) == null) {
                                    orderViolationFound = true;
                                    loadDataFromServer(extraTile, false);
                                }
                            }
                        }
                    }
                }

            } else { // Shows and Movies
                // Shows and Movies take the for-you tile first, then the watch list tile, then
                // leading section tiles, and they need no "New" tag.
                isWatchListUsedForCarousel = false;

                TVListingTile userListTvListingTile;
                int tileAddCount = 0;

                for (int j = 0; j < 2 && tileAddCount < CAROUSEL_SIZE; j++) {

                    if (j == 0) {
                        userListTvListingTile = tvListingSection.forYouTile;
                    } else {
                        userListTvListingTile = tvListingSection.watchListTile;
                        // watchListTile may be null, like forYouTile.
                        if (userListTvListingTile != null) {
                            userListTvListingTile.setPosition(FEATURE_TILE_WATCHLIST_TILE_POSITION);
                        }
                    }

                    String title;
                    if (userListTvListingTile != null &&
                            userListTvListingTile.title != null &&
                            !userListTvListingTile.title.isEmpty()) {
                        title = userListTvListingTile.title;

                        if (userListTvListingTile.getOnTvEventsList() != null &&
                                userListTvListingTile.getOnTvEventsList().size() > 0) {
                            for (int i = 0; i < userListTvListingTile.getOnTvEventsList().size() &&
                                    tileAddCount < CAROUSEL_SIZE; i++) {
                                OnTvEvents onTvEvents = userListTvListingTile.getOnTvEventsList().get(i);

                                if (onTvEvents != null &&
                                        onTvEvents.program != null &&
                                        onTvEvents.tmsId != null && !onTvEvents.tmsId.isEmpty() &&
                                        tmsIdHashMap.get(onTvEvents.tmsId) == null) {
                                    onTvEvents.tileTitle = userListTvListingTile.title;
                                    carouselTile.getOnTvEventsList().add(onTvEvents);
                                    tmsIdHashMap.put(onTvEvents.tmsId, onTvEvents.tmsId);
                                    tileAddCount++;
                                    if (userListTvListingTile == tvListingSection.watchListTile) {
                                        isWatchListUsedForCarousel = true;
                                    }
                                }
                            }
                        } else {
                            if (callHistoryForTiles.get(title) != null &&
                                    callHistoryForTiles.get(title) == TileCallStatus.REQUEST_SENT) {
                                orderViolationFound = true;
                                // order validated request for carousel item sent to server
                            } else if (callHistoryForTiles.get(title) != null &&
                                    callHistoryForTiles.get(title) == TileCallStatus.RESPONSE_RECEIVED) {
                                // order validated order changed
                            } else if (callHistoryForTiles.get(title) == null) {
                                orderViolationFound = true;
                                // The for-you tile is loaded as a feature tile, so its own list_id
                                // is used if present. The watch list tile is not, so a user_list
                                // watch list uses MyListPageTask's id.
                                if (j == 0) {
                                    loadDataFromServer(userListTvListingTile, true);
                                } else {
                                    loadDataFromServer(userListTvListingTile, false);
                                }
                            }
                        }
                    }
                }

                if (tvListingSection.tiles != null && tvListingSection.tiles.size() > 0) {

                    // Only the first MAX_TOP_GENRES_TO_BE_CHECKED tiles are scanned. One extra
                    // tile is allowed when a for-you tile exists and the list has one more,
                    // because that tile sits in the list and is skipped below.
                    int maxTile = tvListingSection.tiles.size() < MAX_TOP_GENRES_TO_BE_CHECKED ?
                            tvListingSection.tiles.size() : MAX_TOP_GENRES_TO_BE_CHECKED;
                    // With 10 tiles and a for-you tile, maxTile is 6 + 1 = 7. With 4 tiles it
                    // stays 4, because the list has no further tile to add.
                    if (tvListingSection.forYouTile != null && maxTile < tvListingSection.tiles.size()) {
                        maxTile++;
                    }

                    for (int i = 0; i < maxTile && tileAddCount < CAROUSEL_SIZE; i++) {
                        extraTile = tvListingSection.tiles.get(i);
                        extraTile.setPosition(getExtraTilePosition(i));

                        // Skips the for-you tile, which the loop above has already used.
                        if (!"recommended".equalsIgnoreCase(extraTile.type) ||
                                !LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingSection.name, extraTile.classifiers)) {

                            if (extraTile != null &&
                                    extraTile.title != null &&
                                    !extraTile.title.isEmpty()) {

                                String title = extraTile.title;
                                if (extraTile.getOnTvEventsList() != null &&
                                        extraTile.getOnTvEventsList().size() > 0) {
                                    for (int j = 0; j < extraTile.getOnTvEventsList().size() &&
                                            tileAddCount < CAROUSEL_SIZE; j++) {
                                        OnTvEvents onTvEvents = extraTile.getOnTvEventsList().get(j);

                                        if (onTvEvents != null &&
                                                onTvEvents.program != null &&
                                                onTvEvents.tmsId != null && !onTvEvents.tmsId.isEmpty() &&
                                                tmsIdHashMap.get(onTvEvents.tmsId) == null) {

                                            onTvEvents.tileTitle = extraTile.title;
                                            carouselTile.getOnTvEventsList().add(onTvEvents);
                                            tmsIdHashMap.put(onTvEvents.tmsId, onTvEvents.tmsId);
                                            tileAddCount++;
                                            // Set for any section tile event as well, so the flag
                                            // is true whenever the watch list or a section tile
                                            // supplied an event.
                                            isWatchListUsedForCarousel = true;
                                        }
                                    }
                                } else {
                                    if (callHistoryForTiles.get(title) != null &&
                                            callHistoryForTiles.get(title) == TileCallStatus.REQUEST_SENT) {
                                        orderViolationFound = true;
                                        // order validated request for carousel item sent to server
                                    } else if (callHistoryForTiles.get(title) != null &&
                                            callHistoryForTiles.get(title) == TileCallStatus.RESPONSE_RECEIVED) {
                                        // order validated order changed
                                    } else if (callHistoryForTiles.get(title) == null) {
                                        orderViolationFound = true;
                                        loadDataFromServer(extraTile, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // With nothing pending and some events, the list is final and later calls return at
            // once. With a request pending and some events, the list is shown padded. With nothing
            // pending and no events, updateViewPagerTile removes the carousel. With a request
            // pending and no events, nothing changes until the next call.
            if (orderViolationFound == false && carouselTile.getOnTvEventsList().size() > 0) {
                finalCarouselListFound = true;
                updateViewPagerTile(carouselTile);
            } else if (orderViolationFound && carouselTile.getOnTvEventsList().size() > 0) {
                if (carouselTile.getOnTvEventsList().size() < CAROUSEL_SIZE) {
                    // Pads with the placeholder event. For example, 3 real events while a request
                    // is pending gain 2 placeholders to reach 5.
                    for (int i = carouselTile.getOnTvEventsList().size(); i < CAROUSEL_SIZE; i++) {
                        carouselTile.getOnTvEventsList().add(emptyTvListingTile.getOnTvEventsList().get(0));
                    }
                }
                updateViewPagerTile(carouselTile);
            } else if (orderViolationFound == false && carouselTile.getOnTvEventsList().size() == 0) {
                updateViewPagerTile(carouselTile);
            }
        }
    }

    /**
     * Does nothing until a carousel holder exists. An empty tile switches the carousel off. A tile
     * with events updates the pager, and if the carousel was off it switches the carousel and the
     * watch list row back on first.
     */
    public void updateViewPagerTile(TVListingTile carouselTile) {

        if (viewHolderCorousel != null && viewHolderCorousel.viewWithViewPager != null) {

            if (carouselTile.getOnTvEventsList() != null && carouselTile.getOnTvEventsList().size() > 0) {

                carouselTile.setSectionName(tvListingSection.name);
                viewHolderCorousel.viewWithViewPager.setProgressBarVisibility(View.GONE);
                mCarouselTile = carouselTile;

                if (isCarouselEnabled) {
                    viewHolderCorousel.viewWithViewPager.updateTVListingTileData(carouselTile, finalCarouselListFound);
                } else {
                    isCarouselEnabled = true;

                    // Undoes the insertion made when the carousel was removed. The watch list tile
                    // leaves the tile list only if it is still first.
                    if (!"Sports".equalsIgnoreCase(tvListingSection.name) &&
                            tvListingSection.tiles != null && tvListingSection.tiles.size() > 0 &&
                            tvListingSection.tiles.get(0) == tvListingSection.watchListTile) {
                        isWatchListEnabled = true;
                        tvListingSection.tiles.remove(0);
                    }

                    try {
                        notifyDataSetChanged();
                        // mCarouselTile was set above, so a carousel row created by the new layout
                        // starts with these events as well.
                        if (viewHolderCorousel != null && viewHolderCorousel.viewWithViewPager != null) {
                            viewHolderCorousel.viewWithViewPager.updateTVListingTileData(carouselTile, finalCarouselListFound);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Removing the carousel also hides the watch list row outside Sports. The watch
                // list tile then moves to the front of the tiles as an ordinary row. For example,
                // Shows with 8 tiles and both headers goes from 10 rows to 9 tile rows.
                if (isCarouselEnabled) {
                    viewHolderCorousel.viewWithViewPager.clearAnimation();
                    isCarouselEnabled = false;
                    if (!"Sports".equalsIgnoreCase(tvListingSection.name)) {
                        isWatchListEnabled = false;
                        tvListingSection.tiles.add(0, tvListingSection.watchListTile);
                    }
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive search for a tag. Callers first check that the qualifiers are not null and
     * not empty.
     */
    public boolean isGivenTagPresentInQualifier(String tag, ArrayList<String> qualifiers) {
        for (int i = 0; i < qualifiers.size(); i++) {
            if (qualifiers.get(i).equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing while the carousel is off or before its row has been created.
     */
    public void clearAnimationAndSavePosition() {
        if (isCarouselEnabled) {
            if (viewHolderCorousel != null && viewHolderCorousel.viewWithViewPager != null) {
                viewHolderCorousel.viewWithViewPager.clearAnimationAndSaveCarouselPosition();
            }
        }
    }

    public void startAnimation() {
        if (isCarouselEnabled) {
            if (viewHolderCorousel != null && viewHolderCorousel.viewWithViewPager != null) {
                viewHolderCorousel.viewWithViewPager.startCarouselAnimation();
            }
        }
    }

    /**
     * For example, with both header rows enabled, tile index 0 maps to grid row 2. With one header
     * it maps to row 1, and with none it stays 0.
     */
    public int getExtraTilePosition(int position) {
        // Shift by the number of header rows (carousel and/or watch list) shown above the tiles
        if (!isCarouselEnabled || !isWatchListEnabled) {
            if (isCarouselEnabled || isWatchListEnabled) {
                position = position + 1;
            }
        } else {
            position = position + 2;
        }
        return position;
    }

    public void updateCarouselOrientation() {
        // The pager is told only when the current orientation differs from the stored
        // isLandscapeMode. The stored value must be updated separately through setIsLandscapeMode.
        int orientation = context.getResources().getConfiguration().orientation;
        //No need to update orientation if the carousel view pager is not created
        if (isCarouselEnabled) {
            if (viewHolderCorousel != null && viewHolderCorousel.viewWithViewPager != null) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT &&
                        isLandscapeMode) {
                    viewHolderCorousel.viewWithViewPager.updateCarouselOrientation(false);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        !isLandscapeMode) {
                    viewHolderCorousel.viewWithViewPager.updateCarouselOrientation(true);
                }
            }
        }
    }

    /**
     * Shows the progress bar and sends a one-item request {"items":[{"type","id"}]} through
     * TileDetailPageTask. This method does not hide the bar.
     */
    private void getCDPDetails(String fhType, int fhId) {
        showProgressbar();
        JSONObject requestJsonObject = new JSONObject();
        JSONObject clickedObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            clickedObject.put("type", fhType);
            clickedObject.put("id", fhId);
            requestItems.put(clickedObject);
            requestJsonObject.put("items", requestItems);

            mTileDetailPageTask.getTileDetails(requestJsonObject, 3, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one multi-get for the series details and its seasons list, with up to 100 per page. On
     * success it stores the seasons, reports the tap and opens the episode screen for the given
     * episode id.
     */
    private void startEpisodeCDP(final int seriesId, final int episodeId, final OnTvEvents onTvEvent) {
        showProgressbar();
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();

        try {
            //1. series CDP items
            JSONObject seriesItem = new JSONObject();
            seriesItem.put("id", seriesId);
            seriesItem.put("type", "tv/series");
            requestItems.put(seriesItem);

            //2. call to get mixpanel season details
            final JSONObject seasonsItem = new JSONObject();
            seasonsItem.put("type", "tv/series");
            seasonsItem.put("field", "seasons");
            seasonsItem.put("per_page", 100);
            seasonsItem.put("id", seriesId);
            requestItems.put(seasonsItem);

            requestJsonObject.put("items", requestItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        JsonArrayRequestHelper episodeContentDetails = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailsUrl, requestJsonObject, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                TileDetails tileDetails = null;
                MoreSeason moreSeason = null;
                try {

                    // Elements that carry a "field" key are read as the seasons answer, and all
                    // others as tile details. If several elements of one kind come back, the last
                    // one is kept.
                    JSONArray mainArray = new JSONArray(response.toString());
                    for (int i = 0; i < mainArray.length(); i++) {
                        final JSONObject jsonObject = mainArray.getJSONObject(i);

                        if (jsonObject.has("field")) {
                            Type type = new TypeToken<MoreSeason>() {
                            }.getType();
                            moreSeason = new Gson().fromJson(jsonObject.toString(), type);
                        } else {
                            Type type = new TypeToken<TileDetails>() {
                            }.getType();
                            tileDetails = TileDataGsonUtil.getInstance().
                                    getTileDataGson().fromJson(jsonObject.toString(), type);
                        }
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("isfromSearchActivity", true);
                    bundle.putInt("episodeTitle details", episodeId);
                    bundle.putString("tile_details", new Gson().toJson(tileDetails, TileDetails.class));
                    // The series id is passed under "content_position", and the episode id under
                    // the "episodeTitle details" key.
                    bundle.putInt("content_position", seriesId);

                    // moreSeason is null if no element had "field"; the season id is then null.
                    MixPanel.getsInstance().trackTVListingEvent("Item Select",
                            null, onTvEvent, null, -1, moreSeason != null ? moreSeason.id : null);

                    //saving updated morseason info in shared prefrences.
                    final String deepLinkMoreSeason = new Gson().toJson(moreSeason, MoreSeason.class);
                    if (deepLinkMoreSeason != null) {
                        // The preference key is the series id followed by "more_season".
                        SharedPrefUtils.updateString(seriesId + "more_season", deepLinkMoreSeason);
                    }
                    // The response arrives after the tap, so the screen opens only if the fragment
                    // is still added, not detached or removing, and visible.
                    if (holderFragment.isAdded() && !holderFragment.isDetached() &&
                            !holderFragment.isRemoving() && holderFragment.isVisible()) {
                        final Intent intent = new Intent(context, EpisodeDetailActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("set_background_bitmap", true);
                        intent.putExtra("activity_to_start", "HomeActivity");
                        intent.putExtra("fragment_to_start", "TVListingsFragment");
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a JSON parse failure. The error listener below
                // also hides the bar, so the bar never stays up once a response or error comes
                // back.
                hideProgressBar();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
            }
        });
        // High priority lets this request run ahead of the image and listing requests queued on
        // the same Volley queue.
        episodeContentDetails.setPriority(Request.Priority.HIGH);
        VolleyHelper.getInstance().getRequestQueue().add(episodeContentDetails);
    }

    /**
     * Copies the event into TileData with a JSON round trip, so fields with matching JSON names
     * carry over. It then opens the generic detail screen, and the progress bar is hidden again as
     * soon as the activity is started.
     */
    private void startGenericCDP(OnTvEvents onTvEvent) {
        showProgressbar();
        String onTVEvt = new Gson().toJson(onTvEvent, OnTvEvents.class);
        TileDetails tileDetails = new TileDetails();
        tileDetails.type = onTvEvent.program.fhLink.fhType;
        tileDetails.tileData = new Gson().fromJson(onTVEvt, TileData.class);
        final String tileDataString = new Gson().toJson(tileDetails, TileDetails.class);
        Intent intent = new Intent(context, GenericCDPActivity.class);
        intent.putExtra("tile_details", tileDataString);
        intent.putExtra("set_background_bitmap", true);
        context.startActivity(intent);
        hideProgressBar();
    }

    private void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean isWatchListUsedForCarousel() {
        return isWatchListUsedForCarousel;
    }

    /**
     * Removes the watch list's call entry and events, so the next build requests the watch list
     * again. Rebuilding at once shows the other tiles' events while that request is pending.
     */
    public void updateCarouselForChangeInWatchList() {
        finalCarouselListFound = false;
        if (tvListingSection.watchListTile != null &&
                tvListingSection.watchListTile.title != null) {
            callHistoryForTiles.remove(tvListingSection.watchListTile.title);
            tvListingSection.watchListTile.setOnTvEventsList(null);
        }
        displayCarouselItem(null);
    }

    /**
     * Picks the first recommended tile that is an on-now or for-you tile. If none matches, any
     * earlier forYouTile value is left as it was.
     */
    public void findForYouTile() {
        if (tvListingSection != null && tvListingSection.tiles != null) {
            for (int i = 0; i < tvListingSection.tiles.size(); i++) {
                TVListingTile tvListingTile = tvListingSection.tiles.get(i);
                if ("recommended".equalsIgnoreCase(tvListingTile.type) &&
                        LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingSection.name, tvListingTile.classifiers)) {
                    tvListingSection.forYouTile = tvListingSection.tiles.get(i);
                    return;
                }
            }
        }
    }

    /**
     * Request state per tile title. A title absent from the map has never been requested.
     */
    private enum TileCallStatus {
        REQUEST_SENT, RESPONSE_RECEIVED;
    }
}
