/*
 * Binds a list of search result items to RecyclerView rows of four kinds (hero, commentary,
 * loading spinner and regular item rows), choosing the kind from each item's display type. Text
 * and image data for a row come from a map of TileDetails keyed by id, which is passed in with the
 * item list. Fold rows show a two-image stack and a count that are fetched on background threads
 * through SearchPageTask; updateMultiFoldResult and updateSeasonImage take those responses and
 * fill the views recorded for them. Fold results are cached per adapter by the fold's next token,
 * and season poster hashes in a static cache shared across adapters. setSearchIntent and
 * isVoiceSearch change later binds and fold requests, so they take effect for rows bound after
 * they are called.
 */
package tv.fan.mobile.adapters;

import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.SearchRequestType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.search.FoldStackInfo;
import tv.fan.mobile.models.search.GameData;
import tv.fan.mobile.models.search.IdData;
import tv.fan.mobile.models.search.ImageInfo;
import tv.fan.mobile.models.search.Item;
import tv.fan.mobile.models.search.SearchContentImageVisibility;
import tv.fan.mobile.models.search.SearchMultiGetResult;
import tv.fan.mobile.models.search.SearchRequest;
import tv.fan.mobile.models.search.SeasonInfo;
import tv.fan.mobile.servercommunication.tasks.SearchPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.RoundedImageView;
import tv.fan.mobile.views.TypefacedTextView;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SearchAdapter";

    // Season id -> poster image hash, shared by all adapter instances
    private static LruCache<Integer, String> seasonMap = new LruCache<>(50);
    /**
     * The caller's list reference, stored as given, so getItemCount, getItemViewType and binding
     * all read whatever the caller has put into it at that moment.
     */
    private ArrayList<Item> mSearchListItems;
    /**
     * One map serves every lookup in this adapter: item ids, team ids and airing ids are all
     * resolved against it, and a missing key yields null.
     */
    private HashMap<Integer, TileDetails> mSearchListTileDataMap;
    /**
     * Prefix joined to poster, profile and thumbnail hashes to form image URLs, for example this
     * prefix followed by "abc.jpg".
     */
    private String mImageBasePath = Urls.POSTER_THUMB_IMAGE_SIZE;
    /**
     * Prefix for TV still images, used for season posters and live event program logos rather than
     * regular posters.
     */
    private String mTVStillPath = Urls.TV_STILL_IMAGE_SIZE_WIDTH_184;
    /**
     * String format resources for the year line; mEndedShow takes two years (first and last air
     * year) and the other three take one.
     */
    private int mMovie = R.string.search_movie_only_year;
    private int mShow = R.string.search_show_only_year;
    private int mNormalShow = R.string.search_show_year;
    private int mEndedShow = R.string.search_show_year_ended;
    /**
     * A date string must be longer than this many characters before a year is extracted from it,
     * so a value of four characters or fewer counts as no date.
     */
    private int mYearLength = 4;

    /**
     * Per-adapter cache of up to 100 fold stacks keyed by the fold's next token. An entry is
     * stored before the request starts so the response can find the target views, and later holds
     * the item count and the thumbnail list so a rebind can show them without another request.
     */
    private LruCache<String, FoldStackInfo> foldStackInfoMap = new LruCache<>(100);
    /**
     * May be null; displayFoldStackImages then returns without requesting anything, and the fold
     * stack keeps its placeholders.
     */
    private SearchPageTask searchPageTask = null;
    /**
     * Compared ignoring case with "tvseries" when binding episodes; any other value, including
     * null, makes episode rows show the series title.
     */
    private String searchIntent = null;
    /**
     * Read by the fold request thread when the request is built, so it chooses both the voice flag
     * on the request and the voice search URL.
     */
    private boolean isVoiceSearch = false;

    /**
     * Single Volley image loader used for every setImageUrl call made by this adapter.
     */
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public SearchAdapter(ArrayList<Item> searchContentSearchInfo1, HashMap<Integer, TileDetails> searchContentTitleInfo, SearchPageTask searchPageTask) {
        mSearchListItems = searchContentSearchInfo1;
        mSearchListTileDataMap = searchContentTitleInfo;
        this.searchPageTask = searchPageTask;
    }

    @Override
    public int getItemViewType(int position) {
        // The display type of the item decides the holder class; 1, 2 and 4 have their own
        // layouts, and any other value, including 3, uses the regular item layout.
        return mSearchListItems.get(position).diplayItemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // This mapping must stay in step with the switch in onBindViewHolder, because the bind
        // step casts the holder to the class created here for the same type value; a mismatch
        // throws ClassCastException.
        switch (viewType) {

            case 2:
                viewHolder = new ViewHolderHero(ResourceUtils.getLayout(R.layout.view_search_content_hero, parent));
                break;

            case 1:
                viewHolder = new ViewHolderCommentary(ResourceUtils.getLayout(R.layout.view_search_content_commentary, parent));
                break;

            case 4:
                viewHolder = new ProgressViewHolder(ResourceUtils.getLayout(R.layout.view_search_loader, parent));
                break;

            default:
                viewHolder = new ViewHolderItem(ResourceUtils.getLayout(R.layout.view_search_content_item, parent));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding switches on the same field that getItemViewType returned, so each cast below
        // receives the holder class that onCreateViewHolder built for that type.
        Item searchItem = mSearchListItems.get(position);
        switch (searchItem.diplayItemType) {
            case 2:
                displayHero((ViewHolderHero) viewHolder, searchItem, position);
                break;

            case 1:
                displayCommentary((ViewHolderCommentary) viewHolder, searchItem);
                break;

            case 4:
                displayProgressBar((ProgressViewHolder) viewHolder);
                break;

            default:
                displayItem((ViewHolderItem) viewHolder, searchItem);
                break;
        }
    }

    /*
     * Total count of items in the list
     */
    @Override
    public int getItemCount() {
        return mSearchListItems.size();
    }


    /**
     * Visibility is set on each bind so a recycled spinner holder shows the bar again.
     */
    private void displayProgressBar(ProgressViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Commentary rows carry their own text on the item and need no tile lookup.
     */
    private void displayCommentary(ViewHolderCommentary viewHolderCommentary, Item searchItem) {
        viewHolderCommentary.mCommentary.setText(searchItem.commentary);
    }


    /**
     * Fills a hero row from the item's TileDetails: people get a round profile image with life
     * years and birthplace, films a poster with release year, and series a poster with year range
     * and season count. Missing details blank the row and show the movie placeholder.
     */
    private void displayHero(ViewHolderHero viewHolderHero, Item searchItem, int position) {
        // Any exception is printed and swallowed, so a failure part way through leaves the holder
        // with whatever the earlier steps had set.
        try {
            TileDetails searchItemTileDetails = mSearchListTileDataMap.get(searchItem.id.id);
            // Reset to visible first because holders are recycled; the separator is then hidden
            // when the next item has display type 3, and the size check keeps the last row from
            // reading past the list.
            viewHolderHero.mHeroSeparator.setVisibility(View.VISIBLE);

            if (position + 1 < mSearchListItems.size() && 3 == mSearchListItems.get(position + 1).diplayItemType) {
                viewHolderHero.mHeroSeparator.setVisibility(View.GONE);
            }

            if (searchItemTileDetails != null && searchItemTileDetails.tileData != null) {
                String searchType = searchItemTileDetails.type;
                TileData tileData = searchItemTileDetails.tileData;
                String url = null;
                // Year and subtitle are cleared up front because several branches below set only
                // one of them or neither.
                viewHolderHero.mHeroYear.setText("");
                viewHolderHero.mHeroSubTitle.setText("");

                // A person hero uses the round image view and hides the rectangular one; the film
                // and series branches do the opposite.
                if ("person".equals(searchType)) {
                    viewHolderHero.mHeroImageRound.setVisibility(View.VISIBLE);
                    viewHolderHero.mHeroImageRect.setVisibility(View.GONE);
                    viewHolderHero.mHeroImageRound.setDefaultImageResId(R.drawable.search_people);
                    viewHolderHero.mHeroImageRound.setErrorImageResId(R.drawable.search_people);

                    // With no profile image the URL stays null, and NetworkImageView given a null
                    // URL cancels any earlier request and shows the default image, here the people
                    // placeholder.
                    if (tileData.contentImages.profileImages != null && tileData.contentImages.profileImages.size() > 0) {
                        url = mImageBasePath + tileData.contentImages.profileImages.get(0);
                    }
                    viewHolderHero.mHeroImageRound.setImageUrl(url, mImageLoader);

                    viewHolderHero.mHeroTitle.setText(tileData.name);

                    String hero_sub_title = null;
                    // A usable death date gives the two-year text built from birthday and death
                    // day; otherwise a usable birthday gives the born text; with neither the
                    // subtitle stays null and only the birthplace can appear.
                    if (tileData.deathDay != null && tileData.deathDay.length() > mYearLength) {
                        hero_sub_title = ResourceUtils.getString(R.string.search_death_year_text, DateHelper.getSearchYear(tileData.birthday), DateHelper.getSearchYear(tileData.deathDay));
                    } else if (tileData.birthday != null && tileData.birthday.length() > mYearLength) {
                        hero_sub_title = ResourceUtils.getString(R.string.search_born_year_text, DateHelper.getSearchYear(tileData.birthday));
                    }

                    String mSubTitleTwo = tileData.placeOfBirth;

                    // Joins the life years and the birthplace with "・", or shows whichever one
                    // exists. If neither exists, the subtitle stays empty.
                    if (hero_sub_title != null && mSubTitleTwo != null) {
                        viewHolderHero.mHeroSubTitle.setText(hero_sub_title + "・" + mSubTitleTwo);
                    } else if (hero_sub_title != null) {
                        viewHolderHero.mHeroSubTitle.setText(hero_sub_title);
                    } else if (mSubTitleTwo != null) {
                        viewHolderHero.mHeroSubTitle.setText(mSubTitleTwo);
                    }

                } else {
                    viewHolderHero.mHeroImageRound.setVisibility(View.GONE);
                    viewHolderHero.mHeroImageRect.setVisibility(View.VISIBLE);

                    if ("film".equals(searchType)) {
                        viewHolderHero.mHeroImageRect.setDefaultImageResId(R.drawable.search_movie);
                        viewHolderHero.mHeroImageRect.setErrorImageResId(R.drawable.search_movie);

                        // The first poster hash is used; an empty or null list leaves the URL null
                        // so the movie placeholder is shown.
                        if (tileData.contentImages.posterImages != null && tileData.contentImages.posterImages.size() > 0) {
                            url = mImageBasePath + tileData.contentImages.posterImages.get(0);
                        }
                        viewHolderHero.mHeroImageRect.setImageUrl(url, mImageLoader);
                        viewHolderHero.mHeroTitle.setText(tileData.title);

                        // The subtitle line holds the release year for films, while the year view
                        // stays cleared.
                        if (tileData.releaseDate != null && tileData.releaseDate.length() > mYearLength) {
                            viewHolderHero.mHeroSubTitle.setText(ResourceUtils.getString(mMovie, DateHelper.getSearchYear(tileData.releaseDate)));
                        }

                    } else if ("tv/series".equals(searchType)) {
                        viewHolderHero.mHeroImageRect.setDefaultImageResId(R.drawable.search_show);
                        viewHolderHero.mHeroImageRect.setErrorImageResId(R.drawable.search_show);

                        if (tileData.contentImages.posterImages != null && tileData.contentImages.posterImages.size() > 0) {
                            url = mImageBasePath + tileData.contentImages.posterImages.get(0);
                        }

                        viewHolderHero.mHeroImageRect.setImageUrl(url, mImageLoader);

                        String hero_year = "";
                        // The year text needs both a year that getSearchYear can extract and a
                        // date longer than four characters.
                        if (DateHelper.getSearchYear(tileData.firstAirDate) != null && tileData.firstAirDate.length() > mYearLength) {
                            // An airing status containing "ended" anywhere picks the two-year
                            // format with the first and last air years; any other status, or none,
                            // shows the first year alone.
                            if (tileData.airingStatus != null && tileData.airingStatus.contains("ended")) {
                                hero_year = ResourceUtils.getString(mEndedShow, DateHelper.getSearchYear(tileData.firstAirDate), DateHelper.getSearchYear(tileData.lastAirDate));
                            } else {
                                hero_year = ResourceUtils.getString(mNormalShow, DateHelper.getSearchYear(tileData.firstAirDate));
                            }
                        }
                        viewHolderHero.mHeroTitle.setText(tileData.title);
                        viewHolderHero.mHeroYear.setText(hero_year);

                        // More than one season uses the plural string; 0 or 1 uses the singular,
                        // so 3 seasons gives "3 " followed by the plural text and 1 gives "1 "
                        // followed by the singular text.
                        if (tileData.noOfSeason > 1) {
                            viewHolderHero.mHeroSubTitle.setText(tileData.noOfSeason + " " + ResourceUtils.getString(R.string.seasons));
                        } else {
                            viewHolderHero.mHeroSubTitle.setText(tileData.noOfSeason + " " + ResourceUtils.getString(R.string.season));
                        }
                    }
                }
            } else {
                // With no details the row is blanked and the round image is made INVISIBLE,
                // keeping its space, rather than GONE as in the non-person branch.
                viewHolderHero.mHeroTitle.setText("");
                viewHolderHero.mHeroYear.setText("");
                viewHolderHero.mHeroSubTitle.setText("");
                viewHolderHero.mHeroImageRect.setVisibility(View.VISIBLE);
                viewHolderHero.mHeroImageRound.setVisibility(View.INVISIBLE);
                setImageResourceId(viewHolderHero.mHeroImageRect, R.drawable.search_movie, R.drawable.search_movie, null);
                // setImageResourceId does not touch the URL when given null, so this explicit null
                // URL is what drops an image left from an earlier bind and shows the movie
                // placeholder.
                viewHolderHero.mHeroImageRect.setImageUrl(null, mImageLoader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title, year and subtitle of a regular row plus a set of flags naming which image
     * container to show, then applies the flags at the end. Fold items are handled from the fold's
     * type and a background stack fetch; other items from their TileDetails type. Exceptions are
     * printed and swallowed like in displayHero.
     */
    private void displayItem(ViewHolderItem viewHolderItem, Item searchItem) {
        try {
            SHAPE shape = SHAPE.RECT;
            String title = null;
            String year = "";
            String subTitle = "";
            String url = "";
            String image_subTitle = null;
            // Stays -1 when no fold type below matches, including "Dynamic Fold", which sets a
            // shape but no placeholder.
            int placeHolderImage = -1;
            // A fresh flag object per bind: setSearchContentImageVisibility makes each image
            // container whose flag is not set INVISIBLE, so only the container chosen in this bind
            // shows.
            SearchContentImageVisibility searchContentImageVisibility = new SearchContentImageVisibility();

            // The info layout is restored and the score layout hidden because game rows swap them
            // and the holder may have shown a game before.
            viewHolderItem.searchInfoLayout.setVisibility(View.VISIBLE);
            viewHolderItem.gameInfoLayout.setVisibility(View.INVISIBLE);

            if ("fold".equals(searchItem.type)) {

                // Fold types are matched ignoring case; the shape stays RECT for movie
                // collections, decades, dynamic folds and any unmatched type, and SQUARE is picked
                // for the other listed types.
                if ("Movie Collection".equalsIgnoreCase(searchItem.fold.type) || "decade".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.RECT;
                    placeHolderImage = R.drawable.search_movie;
                } else if ("phrase".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.phrase;
                } else if ("sub Genre".equalsIgnoreCase(searchItem.fold.type)
                        || "genre".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.genre;
                } else if ("role".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.search_people;
                } else if ("channel collection".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.channel;
                } else if ("game".equalsIgnoreCase(searchItem.fold.type) ||
                        "stadium".equalsIgnoreCase(searchItem.fold.type) ||
                        "sportsgroup".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.team;
                } else if ("award".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.SQUARE;
                    placeHolderImage = R.drawable.award;
                } else if ("Dynamic Fold".equalsIgnoreCase(searchItem.fold.type)) {
                    shape = SHAPE.RECT;
                }


                // GAME TYPE
                if ("game".equalsIgnoreCase(searchItem.fold.type)) {

                    GameData gameData = new GameData();
                    // Team details are looked up only when the game and both teams exist;
                    // otherwise setGameInfo receives null details for both teams.
                    if (searchItem.game != null && searchItem.game.home_team != null && searchItem.game.away_team != null) {
                        TileDetails homeTeamTileDetails = mSearchListTileDataMap.get(searchItem.game.home_team.id);
                        TileDetails awayTeamTileDetails = mSearchListTileDataMap.get(searchItem.game.away_team.id);
                        gameData.setGameInfo(searchItem.game, homeTeamTileDetails, awayTeamTileDetails, false, searchItem.fold.name);
                    } else {
                        gameData.setGameInfo(searchItem.game, null, null, false, searchItem.fold.name);
                    }

                    // A past game with both team titles present switches to the score layout; a
                    // future game shows its title and airing time; anything else shows the title
                    // with empty subtitle and year.
                    if (gameData.getGameStatus() == GameData.Status.PAST_GAME &&
                            isHomeTeamAndAwayTeamTitlePresent(gameData)) {

                        viewHolderItem.searchInfoLayout.setVisibility(View.INVISIBLE);
                        viewHolderItem.gameInfoLayout.setVisibility(View.VISIBLE);
                        viewHolderItem.gameTitle.setText(gameData.getGameTitle());
                        viewHolderItem.homeTeamTitle.setText(gameData.getHomeTeamTitle());
                        viewHolderItem.homeTeamScore.setText("" + gameData.getHomeTeamScore());
                        viewHolderItem.awayTeamTitle.setText(gameData.getAwayTeamTitle());
                        viewHolderItem.awayTeamScore.setText("" + gameData.getAwayTeamScore());

                    } else if (gameData.getGameStatus() == GameData.Status.FUTURE_GAME) {
                        viewHolderItem.searchTitle.setText(gameData.getGameTitle());
                        viewHolderItem.subTitle.setText("");
                        viewHolderItem.year.setText("");
                        if (searchItem.game != null) {

                            try {
                                // An epoch air_time greater than zero wins over air_date; the
                                // inner catch means a conversion failure leaves the subtitle empty
                                // and the rest of the bind goes on.
                                if (searchItem.game.air_time > 0) {
                                    viewHolderItem.subTitle.setText(new LiveTVUtil().getAiringTimeFromEpocTime(searchItem.game.air_time));
                                } else if (searchItem.game.air_date != null) {
                                    viewHolderItem.subTitle.setText(new LiveTVUtil().getAiringTimeFromDate(searchItem.game.air_date));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        viewHolderItem.searchTitle.setText(gameData.getGameTitle());
                        viewHolderItem.subTitle.setText("");
                        viewHolderItem.year.setText("");
                    }

                    // A null thumbnail leaves the URL null, and setImageResourceId then sets only
                    // the placeholder and error resources.
                    String homeTeamThumbnailUrl = null;
                    if (gameData.getHomeTeamThumbnail() != null) {
                        homeTeamThumbnailUrl = mImageBasePath + gameData.getHomeTeamThumbnail();
                    }

                    String awayTeamThumbnailUrl = null;
                    if (gameData.getAwayTeamThumbnail() != null) {
                        awayTeamThumbnailUrl = mImageBasePath + gameData.getAwayTeamThumbnail();
                    }

                    // The two team images go to the game stack, home team top-left and away team
                    // bottom-right, both with the team placeholder chosen above.
                    searchContentImageVisibility.setSquareImageCollectionGameFrameLayout(true);
                    setImageResourceId(viewHolderItem.squareTopLeftGameImage, placeHolderImage, placeHolderImage, homeTeamThumbnailUrl);
                    setImageResourceId(viewHolderItem.squareBottomRightGameImage, placeHolderImage, placeHolderImage, awayTeamThumbnailUrl);

                } else {
                    viewHolderItem.year.setText("");
                    if ("channel collection".equalsIgnoreCase(searchItem.fold.type)) {
                        // The fold type is appended to the name, so a fold named Action of type
                        // "Movie Collection" is titled "Action Movie Collection".
                        viewHolderItem.searchTitle.setText(searchItem.fold.name + " " + searchItem.fold.type);
                        viewHolderItem.subTitle.setText("");
                    } else if ("Movie Collection".equalsIgnoreCase(searchItem.fold.type)) {
                        viewHolderItem.searchTitle.setText(searchItem.fold.name + " " + searchItem.fold.type);
                        viewHolderItem.subTitle.setText("");
                        // image_subTitle is the word shown after the item count, for example 12
                        // followed by the movies string, once displayFoldStackImages or
                        // updateMultiFoldResult knows the count.
                        image_subTitle = ResourceUtils.getString(R.string.movies);
                    } else if ("sportsgroup".equalsIgnoreCase(searchItem.fold.type)) {
                        viewHolderItem.searchTitle.setText(searchItem.fold.name);
                        viewHolderItem.subTitle.setText("");
                        image_subTitle = ResourceUtils.getString(R.string.upcoming_games);
                    } else {
                        viewHolderItem.searchTitle.setText(searchItem.fold.name);
                        // Folds without a special case show their type as the subtitle, and no
                        // count word is set for them.
                        viewHolderItem.subTitle.setText(searchItem.fold.type);
                    }

                    if (shape == SHAPE.RECT) {
                        // Collection of images
                        searchContentImageVisibility.setRectImageCollectionFrameLayout(true);
                        // Placeholder and error resources are set with no URL first;
                        // displayFoldStackImages then supplies URLs from the cache or starts a
                        // fetch whose result fills these same views.
                        setImageResourceId(viewHolderItem.rectBottomRightImage, placeHolderImage, placeHolderImage, null);
                        setImageResourceId(viewHolderItem.rectTopLeftImage, placeHolderImage, placeHolderImage, null);

                        // The subtitle view is passed along so the item count can replace the
                        // subtitle text once it is known.
                        displayFoldStackImages(searchItem.fold.next, viewHolderItem.rectTopLeftImage, viewHolderItem.rectBottomRightImage, viewHolderItem.subTitle, image_subTitle);

                    } else if (shape == SHAPE.SQUARE) {
                        // Collection of images
                        searchContentImageVisibility.setSquareImageCollectionFrameLayout(true);
                        setImageResourceId(viewHolderItem.squareBottomRightImage, placeHolderImage, placeHolderImage, null);
                        setImageResourceId(viewHolderItem.squareTopLeftImage, placeHolderImage, placeHolderImage, null);

                        displayFoldStackImages(searchItem.fold.next, viewHolderItem.squareTopLeftImage, viewHolderItem.squareBottomRightImage, viewHolderItem.subTitle, image_subTitle);
                    }
                }
            } else {
                // Non-fold items are resolved by their id in the tile map.
                TileDetails searchItemTileDetails = mSearchListTileDataMap.get(searchItem.id.id);
                if (searchItemTileDetails == null || searchItemTileDetails.tileData == null) {

                    viewHolderItem.searchTitle.setText("");
                    viewHolderItem.year.setText("");
                    viewHolderItem.subTitle.setText("");

                    // The flags are applied here before returning, because the early return skips
                    // the call at the end of the method.
                    searchContentImageVisibility.setSearchRectCenterImageView(true);
                    setImageResourceId(viewHolderItem.rectImage, R.drawable.search_movie, R.drawable.search_movie, null);
                    viewHolderItem.rectImage.setImageUrl(null, mImageLoader);
                    setSearchContentImageVisibility(viewHolderItem, searchContentImageVisibility);
                    return;
                }

                TileData tileData = searchItemTileDetails.tileData;
                // tileData.title is the default title; the person, stub and live event branches
                // replace it with other fields.
                title = tileData.title;

                if ("person".equals(searchItemTileDetails.type)) { // Person
                    title = tileData.name;

                    if (tileData.deathDay != null && tileData.deathDay.length() > mYearLength) {
                        subTitle = ResourceUtils.getString(R.string.search_death_year_text, DateHelper.getSearchYear(tileData.birthday), DateHelper.getSearchYear(tileData.deathDay));
                    } else if (tileData.birthday != null && tileData.birthday.length() > mYearLength) {
                        subTitle = ResourceUtils.getString(R.string.search_born_year_text, DateHelper.getSearchYear(tileData.birthday));
                    } else {
                        subTitle = "";
                    }

                    // With no profile image the path stays empty, so the URL becomes the base
                    // prefix alone.
                    String imagePath = "";
                    if (tileData.contentImages.profileImages != null && tileData.contentImages.profileImages.size() > 0) {
                        imagePath = tileData.contentImages.profileImages.get(0);
                    }
                    searchContentImageVisibility.setSearchRoundImageView(true);
                    setImageResourceId(viewHolderItem.roundImage, R.drawable.search_people, R.drawable.search_people, mImageBasePath + imagePath);

                } else if ("film".equals(searchItemTileDetails.type)) { // Movie
                    if (tileData.releaseDate != null && tileData.releaseDate.length() > mYearLength) {
                        year = ResourceUtils.getString(mMovie, DateHelper.getSearchYear(tileData.releaseDate));
                    } else {
                        year = "";
                    }

                    try {
                        // When the film has airings, the first airing's details are looked up in
                        // the same map and its airing time becomes the subtitle, replacing the run
                        // time.
                        if (searchItem.airings != null && searchItem.airings.size() > 0) {
                            IdData idData = searchItem.airings.get(0);
                            TileDetails sp = mSearchListTileDataMap.get(idData.id);
                            TileData tp = sp.tileData;

                            LiveTVUtil liveTVUtil = new LiveTVUtil();
                            OnTvListItem onTvListItemTemp = liveTVUtil.getLiveTVInfo(tp);

                            subTitle = onTvListItemTemp.airingTime;

                            // If the airing's program links to a different id than this item, the
                            // airing's own title is shown instead of the film's.
                            if (tp.program.fhLink.fhId != searchItem.id.id) {
                                title = onTvListItemTemp.title;
                            }

                        } else {
                            // Without airings, a run time greater than zero is formatted by
                            // TextUtils.getRunTime; zero or less gives an empty subtitle.
                            if (tileData.runTime > 0) {
                                subTitle = TextUtils.getRunTime(tileData.runTime);
                            } else {
                                subTitle = "";
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (tileData.contentImages.posterImages != null && tileData.contentImages.posterImages.size() > 0) {
                        url = mImageBasePath + tileData.contentImages.posterImages.get(0);
                    }

                    searchContentImageVisibility.setSearchRectCenterImageView(true);
                    setImageResourceId(viewHolderItem.rectImage, R.drawable.search_movie, R.drawable.search_movie, url);
                } else if ("tv/series".equals(searchItemTileDetails.type)) { // Shows
                    if (DateHelper.getSearchYear(tileData.firstAirDate) != null && tileData.firstAirDate.length() > mYearLength) {
                        if (tileData != null && tileData.airingStatus != null && tileData.airingStatus.contains("ended")) {
                            year = ResourceUtils.getString(mEndedShow, DateHelper.getSearchYear(tileData.firstAirDate), DateHelper.getSearchYear(tileData.lastAirDate));
                        } else {
                            year = ResourceUtils.getString(mNormalShow, DateHelper.getSearchYear(tileData.firstAirDate));
                        }
                    } else {
                        year = "";
                    }

                    if (tileData.noOfSeason > 1) {
                        subTitle = tileData.noOfSeason + " " + ResourceUtils.getString(R.string.seasons);
                    } else {
                        subTitle = tileData.noOfSeason + " " + ResourceUtils.getString(R.string.season);
                    }

                    if (tileData.contentImages.posterImages != null && tileData.contentImages.posterImages.size() > 0) {
                        url = mImageBasePath + tileData.contentImages.posterImages.get(0);
                    }

                    searchContentImageVisibility.setSearchRectCenterImageView(true);
                    setImageResourceId(viewHolderItem.rectImage, R.drawable.search_show, R.drawable.search_show, url);
                } else if ("tv/episode".equals(searchItemTileDetails.type)) { // Episodes
                    if (tileData.originalAirDate != null && tileData.originalAirDate.length() > mYearLength) {
                        // Episodes use the single-year show format built from the original air
                        // date.
                        year = ResourceUtils.getString(mShow, DateHelper.getSearchYear(tileData.originalAirDate));
                    } else {
                        year = "";
                    }

                    // Unless the search intent is "tvseries", the row is titled with the parent
                    // series title instead of the episode title.
                    if (!"tvseries".equalsIgnoreCase(searchIntent)) {
                        title = tileData.season.series.title;
                    }

                    // Season and episode numbers are strings and both must parse to values above
                    // zero; a non-numeric value throws NumberFormatException, which the inner
                    // NullPointerException catch does not cover, so the outer catch ends this
                    // bind.
                    if (tileData.season.seasonNumber != null && tileData.episodeNumber != null
                            && Integer.parseInt(tileData.season.seasonNumber) > 0 && Integer.parseInt(tileData.episodeNumber) > 0) {
                        subTitle = ResourceUtils.getString(R.string.season_episode_short, tileData.season.seasonNumber, tileData.episodeNumber);
                    }

                    try {
                        if (searchItem.airings != null && searchItem.airings.size() > 0) {
                            IdData idData = searchItem.airings.get(0);
                            TileDetails sp = mSearchListTileDataMap.get(idData.id);
                            TileData tp = sp.tileData;

                            LiveTVUtil liveTVUtil = new LiveTVUtil();
                            OnTvListItem onTvListItem = liveTVUtil.getLiveTVInfo(tp);

                            // The airing time is joined with "・" when a season and episode text
                            // exists, so subtitle X becomes X followed by "・" and the airing time.
                            if (subTitle != null && !subTitle.isEmpty()) {
                                subTitle = subTitle + "・" + onTvListItem.airingTime;
                            } else {
                                subTitle = onTvListItem.airingTime;
                            }

                            // Unlike the film branch, the link compared here is the episode link
                            // inside the program info.
                            if (tp.program.onEpisodeInfo.fhLink.fhId != searchItem.id.id) {
                                title = onTvListItem.title;
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // A cached season poster hash gives the still URL at once; otherwise a
                    // background thread requests the season tile and passes the image view along
                    // so updateSeasonImage can set it later.
                    if (seasonMap.get(tileData.season.id) != null) {
                        url = mTVStillPath + seasonMap.get(tileData.season.id);
                    } else {
                        // Each bind that misses the cache starts its own thread and request, so
                        // rebinding the same row before a response arrives requests the season
                        // again.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                searchPageTask.getMutiGetRequest("tv/season", tileData.season.id, viewHolderItem.rectImage);
                            }
                        });
                        thread.start();
                    }
                    searchContentImageVisibility.setSearchRectCenterImageView(true);
                    // While the season is being fetched the URL is still the empty string, which
                    // NetworkImageView treats like no URL and so shows the show placeholder.
                    setImageResourceId(viewHolderItem.rectImage, R.drawable.search_show, R.drawable.search_show, url);

                } else if ("stub/tournament".equals(searchItemTileDetails.type)) {
                    title = tileData.name;
                    subTitle = "";

                    // The first thumbnail hash is used, with ".jpg" appended when missing, so a
                    // hash abc becomes the base prefix plus "abc.jpg".
                    if (tileData.thumbImages != null && tileData.thumbImages.size() > 0) {
                        url = mImageBasePath + tileData.thumbImages.get(0);

                        if (!url.endsWith(".jpg")) {
                            url = url + ".jpg";
                        }
                    }
                    searchContentImageVisibility.setSearchSquareCenterImageView(true);
                    setImageResourceId(viewHolderItem.squareImage, R.drawable.team, R.drawable.team, url);

                } else if ("stub/team".equals(searchItemTileDetails.type)) {
                    title = tileData.name;
                    subTitle = "";

                    if (tileData.thumbImages != null && tileData.thumbImages.size() > 0) {

                        // Teams prefer the second thumbnail when there are at least two, and fall
                        // back to the first.
                        if (tileData.thumbImages.size() > 1) {
                            url = mImageBasePath + tileData.thumbImages.get(1);
                        } else {
                            url = mImageBasePath + tileData.thumbImages.get(0);
                        }

                        if (!url.endsWith(".jpg")) {
                            url = url + ".jpg";
                        }
                    }
                    searchContentImageVisibility.setSearchSquareCenterImageView(true);
                    setImageResourceId(viewHolderItem.squareImage, R.drawable.team, R.drawable.team, url);

                } else if ("stub/channel".equals(searchItemTileDetails.type)) {
                    // The subtitle is left at its initial empty value for channels.
                    title = tileData.name;

                    if (tileData.thumbImages != null && tileData.thumbImages.size() > 0) {
                        url = mImageBasePath + tileData.thumbImages.get(0);

                        if (!url.endsWith(".jpg")) {
                            url = url + ".jpg";
                        }
                    }
                    searchContentImageVisibility.setSearchSquareCenterImageView(true);
                    setImageResourceId(viewHolderItem.squareImage, R.drawable.channel, R.drawable.channel, url);

                } else if ("stub/live_tv_event".equals(searchItemTileDetails.type)) {
                    // LiveTVUtil turns the event tile into a list item whose title and airing time
                    // feed every branch below.
                    LiveTVUtil liveTVUtil = new LiveTVUtil();
                    OnTvListItem onTvListItem = liveTVUtil.getLiveTVInfo(tileData);

                    if ("game".equalsIgnoreCase(searchItem.details_type)) {
                        GameData gameData = new GameData();
                        // setGameInfo is called only when the game and both teams exist; otherwise
                        // gameData is used as constructed.
                        if (searchItem.game != null && searchItem.game.home_team != null && searchItem.game.away_team != null) {
                            TileDetails homeTeamTileDetails = mSearchListTileDataMap.get(searchItem.game.home_team.id);
                            TileDetails awayTeamTileDetails = mSearchListTileDataMap.get(searchItem.game.away_team.id);
                            gameData.setGameInfo(searchItem.game, homeTeamTileDetails, awayTeamTileDetails, true, onTvListItem.title);
                        }

                        if (gameData.getGameStatus() == GameData.Status.LIVE_GAME) {

                            // A live game with both team titles switches to the score layout,
                            // using the event title when it is not empty and otherwise a title
                            // such as "Lions at Bears" built from away and home team titles.
                            if (isHomeTeamAndAwayTeamTitlePresent(gameData)) {
                                viewHolderItem.searchInfoLayout.setVisibility(View.INVISIBLE);
                                viewHolderItem.gameInfoLayout.setVisibility(View.VISIBLE);
                                if(onTvListItem.title != null && !onTvListItem.title.isEmpty()) {
                                    viewHolderItem.gameTitle.setText(onTvListItem.title);
                                } else {
                                    viewHolderItem.gameTitle.setText(gameData.getAwayTeamTitle() + " at " + gameData.getHomeTeamTitle());
                                }
                                viewHolderItem.homeTeamTitle.setText(gameData.getHomeTeamTitle());
                                viewHolderItem.homeTeamScore.setText("" + gameData.getHomeTeamScore());
                                viewHolderItem.awayTeamTitle.setText(gameData.getAwayTeamTitle());
                                viewHolderItem.awayTeamScore.setText("" + gameData.getAwayTeamScore());
                            } else {
                                title = onTvListItem.title;
                            }

                        } else if (gameData.getGameStatus() == GameData.Status.FUTURE_GAME) {
                            // A future game with both teams is titled "away at home" the same way;
                            // without them the event title is used.
                            if (searchItem.game != null && searchItem.game.home_team != null && searchItem.game.away_team != null &&
                                    isHomeTeamAndAwayTeamTitlePresent(gameData)) {
                                title = gameData.getAwayTeamTitle() + " at " + gameData.getHomeTeamTitle();
                            } else {
                                title = onTvListItem.title;
                            }
                        }

                        String homeTeamThumbnailUrl = null;
                        if (gameData.getHomeTeamThumbnail() != null) {
                            homeTeamThumbnailUrl = mImageBasePath + gameData.getHomeTeamThumbnail();
                        }

                        String awayTeamThumbnailUrl = null;
                        if (gameData.getAwayTeamThumbnail() != null) {
                            awayTeamThumbnailUrl = mImageBasePath + gameData.getAwayTeamThumbnail();
                        }

                        // Game events show both team thumbnails in the game stack, falling back to
                        // the team placeholder.
                        searchContentImageVisibility.setSquareImageCollectionGameFrameLayout(true);
                        setImageResourceId(viewHolderItem.squareTopLeftGameImage, R.drawable.team, R.drawable.team, homeTeamThumbnailUrl);
                        setImageResourceId(viewHolderItem.squareBottomRightGameImage, R.drawable.team, R.drawable.team, awayTeamThumbnailUrl);
                    } else if (tileData.program != null && tileData.program.onEpisodeInfo != null &&
                            "tv/episode".equalsIgnoreCase(tileData.program.onEpisodeInfo.fhLink.fhType)) {

                        title = onTvListItem.title;
                        if (tileData.program.onEpisodeInfo != null &&
                                tileData.program.onEpisodeInfo.seasonNumber > 0 &&
                                tileData.program.onEpisodeInfo.episodeNumber > 0) {


                            subTitle = ResourceUtils.getString(R.string.season_episode_short, tileData.program.onEpisodeInfo.seasonNumber, tileData.program.onEpisodeInfo.episodeNumber);

                        }

                        // The program logo hash is joined to the still prefix, with ".jpg"
                        // appended when missing.
                        if (tileData.program != null && tileData.program.liveTvEventImages != null
                                && tileData.program.liveTvEventImages.program_logo != null) {
                            url = mTVStillPath + tileData.program.liveTvEventImages.program_logo.hash;
                            if (!url.endsWith(".jpg")) {
                                url = url + ".jpg";
                            }
                        }

                        searchContentImageVisibility.setSearchRectCenterImageView(true);
                        setImageResourceId(viewHolderItem.rectImage, R.drawable.search_show, R.drawable.search_show, url);

                    } else {
                        title = onTvListItem.title;
                        if (tileData.program != null && tileData.program.liveTvEventImages != null
                                && tileData.program.liveTvEventImages.program_logo != null) {
                            url = mTVStillPath + tileData.program.liveTvEventImages.program_logo.hash;
                            if (!url.endsWith(".jpg")) {
                                url = url + ".jpg";
                            }
                        }

                        searchContentImageVisibility.setSearchRectCenterImageView(true);
                        setImageResourceId(viewHolderItem.rectImage, R.drawable.search_show, R.drawable.search_show, url);
                    }

                    // Every live event branch ends by adding the airing time, joined with "・"
                    // after any season and episode text already in the subtitle.
                    if (subTitle != null && !subTitle.isEmpty()) {
                        subTitle = subTitle + "・" + onTvListItem.airingTime;
                    } else {
                        subTitle = onTvListItem.airingTime;
                    }
                }

                // These three views are set for every non-fold row that reaches here, including
                // game events whose info layout is hidden behind the score layout.
                viewHolderItem.searchTitle.setText(title);
                viewHolderItem.year.setText(year);
                viewHolderItem.subTitle.setText(subTitle);
            }

            // Applies the image container flags for every path that reaches the end of the try
            // block.
            setSearchContentImageVisibility(viewHolderItem, searchContentImageVisibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hero row views; both a rectangular and a round image view exist, and displayHero chooses
     * between them by visibility.
     */
    public class ViewHolderHero extends RecyclerView.ViewHolder {
        public TypefacedTextView mHeroTitle, mHeroSubTitle, mHeroYear;
        public NetworkImageView mHeroImageRect;
        public RoundedImageView mHeroImageRound;
        public RelativeLayout hero_profile;
        public View mHeroSeparator;

        public ViewHolderHero(View view) {
            super(view);
            // Rows are made clickable here; no click listener is set in this adapter.
            view.setClickable(true);
            mHeroTitle = (TypefacedTextView) view.findViewById(R.id.hero_title);
            mHeroSubTitle = (TypefacedTextView) view.findViewById(R.id.hero_sub_title);
            mHeroYear = (TypefacedTextView) view.findViewById(R.id.hero_year);
            mHeroImageRect = (NetworkImageView) view.findViewById(R.id.hero_profile_rect_image);
            mHeroImageRound = (RoundedImageView) view.findViewById(R.id.hero_profile_round_image);
            hero_profile = (RelativeLayout) view.findViewById(R.id.hero_profile);
            mHeroSeparator = view.findViewById(R.id.hero_separator);
        }
    }

    /**
     * Commentary row with one text view.
     */
    public class ViewHolderCommentary extends RecyclerView.ViewHolder {
        public TypefacedTextView mCommentary;

        public ViewHolderCommentary(View view) {
            super(view);
            view.setClickable(true);
            mCommentary = (TypefacedTextView) view.findViewById(R.id.commentary);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            // The spinner row is not clickable, unlike the other row kinds.
            view.setClickable(false);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Regular row views: a single rectangular, square or round image, rectangular and square
     * two-image stacks, a two-image game stack, and two overlaid text layouts, one for plain info
     * and one for game scores. setSearchContentImageVisibility decides which image container
     * shows, and displayItem decides which text layout shows.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public NetworkImageView rectImage, rectBottomRightImage, rectTopLeftImage;
        public FrameLayout rectImageCollection;
        public NetworkImageView squareImage, squareBottomRightImage, squareTopLeftImage;
        public FrameLayout squareImageCollection;

        public NetworkImageView squareBottomRightGameImage, squareTopLeftGameImage;
        public FrameLayout squareGameImageCollection;
        public RelativeLayout searchInfoLayout;
        public RelativeLayout gameInfoLayout;
        public TypefacedTextView gameTitle;
        public TypefacedTextView homeTeamTitle;
        public TypefacedTextView homeTeamScore;
        public TypefacedTextView awayTeamTitle;
        public TypefacedTextView awayTeamScore;
        public RoundedImageView roundImage;
        public TypefacedTextView searchTitle, year, subTitle;

        public ViewHolderItem(View view) {
            super(view);

            view.setClickable(true);

            rectImage = (NetworkImageView) view.findViewById(R.id.rect_image);
            rectBottomRightImage = (NetworkImageView) view.findViewById(R.id.rect_bottom_right_image);
            rectTopLeftImage = (NetworkImageView) view.findViewById(R.id.rect_top_left_image);
            rectImageCollection = (FrameLayout) view.findViewById(R.id.rect_image_collection);

            squareImage = (NetworkImageView) view.findViewById(R.id.square_image);
            squareBottomRightImage = (NetworkImageView) view.findViewById(R.id.square_bottom_right_image);
            squareTopLeftImage = (NetworkImageView) view.findViewById(R.id.square_top_left_image);
            squareImageCollection = (FrameLayout) view.findViewById(R.id.square_image_collection);

            squareBottomRightGameImage = (NetworkImageView) view.findViewById(R.id.square_bottom_right_game_image);
            squareTopLeftGameImage = (NetworkImageView) view.findViewById(R.id.square_top_left_game_image);
            squareGameImageCollection = (FrameLayout) view.findViewById(R.id.square_game_image_collection);

            searchInfoLayout = (RelativeLayout) view.findViewById(R.id.search_info_layout);
            gameInfoLayout = (RelativeLayout) view.findViewById(R.id.game_info_layout);
            gameTitle = (TypefacedTextView) view.findViewById(R.id.game_title_text);
            homeTeamTitle = (TypefacedTextView) view.findViewById(R.id.home_team_title);
            homeTeamScore = (TypefacedTextView) view.findViewById(R.id.home_team_score);
            awayTeamTitle = (TypefacedTextView) view.findViewById(R.id.away_team_title);
            awayTeamScore = (TypefacedTextView) view.findViewById(R.id.away_team_score);

            roundImage = (RoundedImageView) view.findViewById(R.id.round_image);
            searchTitle = (TypefacedTextView) view.findViewById(R.id.search_title_text);
            year = (TypefacedTextView) view.findViewById(R.id.year);
            subTitle = (TypefacedTextView) view.findViewById(R.id.sub_title);
        }
    }

    /**
     * Picks whether a fold row uses the rectangular or the square two-image stack.
     */
    private enum SHAPE {
        RECT, SQUARE
    }

    /**
     * True only when both team titles are non-null and non-empty; a null or empty title on either
     * side gives false.
     */
    private boolean isHomeTeamAndAwayTeamTitlePresent(GameData gameData) {
        if( gameData.getAwayTeamTitle() == null || gameData.getAwayTeamTitle().isEmpty() ||
                gameData.getHomeTeamTitle() == null || gameData.getHomeTeamTitle().isEmpty() ) {
            return false;
        }

        return true;
    }

    /**
     * Each of the six image views or containers becomes VISIBLE when its flag is set and INVISIBLE
     * otherwise, so hidden containers still keep their layout space.
     */
    private void setSearchContentImageVisibility(ViewHolderItem viewHolderItem, SearchContentImageVisibility searchContentImageVisibility) {
        viewHolderItem.roundImage.setVisibility(searchContentImageVisibility.isSearchRoundImageView() ? View.VISIBLE : View.INVISIBLE);
        viewHolderItem.rectImage.setVisibility(searchContentImageVisibility.isSearchRectCenterImageView() ? View.VISIBLE : View.INVISIBLE);
        viewHolderItem.rectImageCollection.setVisibility(searchContentImageVisibility.isRectImageCollectionFrameLayout() ? View.VISIBLE : View.INVISIBLE);
        viewHolderItem.squareImage.setVisibility(searchContentImageVisibility.isSearchSquareCenterImageView() ? View.VISIBLE : View.INVISIBLE);
        viewHolderItem.squareImageCollection.setVisibility(searchContentImageVisibility.isSquareImageCollectionFrameLayout() ? View.VISIBLE : View.INVISIBLE);
        viewHolderItem.squareGameImageCollection.setVisibility(searchContentImageVisibility.isSquareImageCollectionGameFrameLayout() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the placeholder and error resources; the URL is applied only when non-null, so a null
     * URL leaves the view's current URL and any request in flight untouched.
     */
    private void setImageResourceId(NetworkImageView networkImageView, int placeHolderImage, int errorImage, String url) {
        networkImageView.setDefaultImageResId(placeHolderImage);
        networkImageView.setErrorImageResId(errorImage);
        if (url != null) {
            networkImageView.setImageUrl(url, mImageLoader);
        }
    }

    /**
     * Fills a fold's two-image stack and count from foldStackInfoMap when the fold's next token is
     * cached with thumbnails; otherwise records the views in a new cache entry and starts a
     * background multi-fold search. Nothing happens when there is no SearchPageTask or the token
     * is null or empty.
     */
    private void displayFoldStackImages(String next, final NetworkImageView topLeftImage, final NetworkImageView bottomRightImage, final
    TypefacedTextView subTitleTextView, String image_subTitle) {
        // A final copy of the token lets the Runnable below read it.
        final String next_copy = next;

        if (searchPageTask == null || next == null || next.length() == 0) {
            LogUtils.d(TAG, " displayFoldStackImages : searchPageTask is " + searchPageTask + " next is " + next);
            return;
        }

        FoldStackInfo foldStackInfo = foldStackInfoMap.get(next);
        if (foldStackInfo != null) {
            // A count of -1 means the number of items is not known yet; a known count is shown
            // with the count word, for example 12 followed by the movies string.
            if (-1 != foldStackInfo.getNumOfPrograms() && image_subTitle != null) {
                subTitleTextView.setText(foldStackInfo.getNumOfPrograms() + " " + image_subTitle);
                if (topLeftImage == null || bottomRightImage == null) {
                    return;
                }
            }

            ArrayList<ImageInfo> imageList = foldStackInfo.getThumbnailUrlList();
            // Index 0 goes to the top-left view and index 1 to the bottom-right view; an entry
            // without a URL carries a season id that setSeasonImage resolves.
            if (imageList != null && imageList.size() > 0) {

                if (imageList.get(0).imageurl != null) {
                    topLeftImage.setImageUrl(imageList.get(0).imageurl, mImageLoader);
                } else {
                    setSeasonImage(imageList.get(0).seasonId, topLeftImage);
                }

                if (imageList.size() > 1) {
                    if (imageList.get(1).imageurl != null) {
                        bottomRightImage.setImageUrl(imageList.get(1).imageurl, mImageLoader);
                    } else {
                        setSeasonImage(imageList.get(1).seasonId, bottomRightImage);
                    }
                }
                return;
            }
        }

        // Reached when there is no entry or the entry has no thumbnails yet. The new entry
        // replaces the old one for this token, so the views from this bind are the ones
        // updateMultiFoldResult will fill.
        FoldStackInfo newFoldStackInfo = new FoldStackInfo();
        newFoldStackInfo.setTopLeftImage(topLeftImage);
        newFoldStackInfo.setBottomRightImage(bottomRightImage);
        newFoldStackInfo.setSubTitleTextView(subTitleTextView);
        newFoldStackInfo.setSubTitle(image_subTitle);
        foldStackInfoMap.put(next_copy, newFoldStackInfo);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request has an empty query, the fold's next token, the voice flag and the
                // multi-fold request type; the voice URL replaces the text URL when voice search
                // is on.
                SearchRequest searchRequest = new SearchRequest();
                searchRequest.setQuery("");
                searchRequest.setNext(next_copy);
                searchRequest.setIsVoiceSearch(isVoiceSearch);

                searchRequest.setRequestType(SearchRequestType.MULTI_FOLD_REQUEST);

                String url = Urls.getSearchUrlText();

                if (isVoiceSearch) {
                    url = Urls.getSearchUrlVoice();
                }

                searchPageTask.getSearchQuery(url, searchRequest);
            }
        });
        thread.start();
    }

    /**
     * Handles a multi-fold response by using its request's next token to find the cache entry,
     * then setting the item count and up to two thumbnails on the views stored there. Responses
     * without a search result, with no tile details or without a next token are ignored.
     */
    public void updateMultiFoldResult(SearchMultiGetResult searchMultiGetResult) {
        if (searchMultiGetResult == null || searchMultiGetResult.getSearchResult() == null ||
                searchMultiGetResult.getTileDetails() == null || searchMultiGetResult.getTileDetails().size() <= 0) {
            return;
        }

        SearchRequest searchRequest = searchMultiGetResult.getSearchRequest();

        if (searchRequest == null || searchRequest.getNext() == null || searchRequest.getNext().length() == 0) {
            return;
        }

        final int MAX_SIZE = 2;
        FoldStackInfo foldInfo = foldStackInfoMap.get(searchRequest.getNext());
        // Work is done only when the entry exists and holds fewer than two thumbnails, so a stack
        // that is already filled is not rebuilt by a later response.
        if (null != foldInfo &&
                (foldInfo.getThumbnailUrlList() == null || foldInfo.getThumbnailUrlList().size() < MAX_SIZE)) {

            if (searchMultiGetResult.getSearchResult().items != null && foldInfo.getSubTitle() != null) {
                // The count is the number of items in the result and is saved on the entry so
                // later binds can show it without a request.
                foldInfo.getSubTitleTextView().setText(searchMultiGetResult.getSearchResult().items.size() + " " + foldInfo.getSubTitle());
                foldInfo.setNumOfPrograms(searchMultiGetResult.getSearchResult().items.size());
                foldStackInfoMap.put(searchRequest.getNext(), foldInfo);
            }

            // With either image view missing, the count is the only thing updated.
            if (foldInfo.getTopLeftImage() == null || foldInfo.getBottomRightImage() == null) {
                return;
            }

            HashMap<Integer, TileDetails> tileDetailsMap = searchMultiGetResult.getTileDetails();
            ArrayList<ImageInfo> urlList = new ArrayList<ImageInfo>();

            // HashMap iteration order is not the order of the results, so which two images are
            // picked follows the map's iteration.
            for (Map.Entry<Integer, TileDetails> entry : tileDetailsMap.entrySet()) {
                TileDetails tileDetails = entry.getValue();

                if (tileDetails == null || tileDetails.tileData == null) {
                    continue;
                }

                // Films and series give a poster URL; episodes give a still URL from the season
                // cache or, when not cached, an entry holding only the season id.
                if ("film".equals(tileDetails.type) || "tv/series".equalsIgnoreCase(tileDetails.type)) {

                    if (tileDetails.tileData.contentImages.posterImages != null && tileDetails.tileData.contentImages.posterImages.size() > 0) {
                        urlList.add(new ImageInfo(mImageBasePath + tileDetails.tileData.contentImages.posterImages.get(0), -1));
                    }
                } else if ("tv/episode".equals(tileDetails.type)) {
                    if (seasonMap.get(tileDetails.tileData.season.id) != null) {
                        urlList.add(new ImageInfo(mTVStillPath + seasonMap.get(tileDetails.tileData.season.id), -1));
                    } else {
                        urlList.add(new ImageInfo(null, tileDetails.tileData.season.id));
                    }

                } else if ("stub/tournament".equals(tileDetails.type) || "stub/team".equalsIgnoreCase(tileDetails.type)
                        || "stub/channel".equalsIgnoreCase(tileDetails.type)) {
                    // Stub thumbnails get ".jpg" appended before the base prefix is added, and the
                    // first thumbnail is used for each stub type.
                    if (tileDetails.tileData.thumbImages != null && tileDetails.tileData.thumbImages.size() > 0) {
                        String url = tileDetails.tileData.thumbImages.get(0);

                        if (!url.endsWith(".jpg")) {
                            url = url + ".jpg";
                        }
                        urlList.add(new ImageInfo(mImageBasePath + url, -1));
                    }
                } else if ("stub/live_tv_event".equals(tileDetails.type)) {

                    if (tileDetails.tileData.program != null && tileDetails.tileData.program.liveTvEventImages != null
                            && tileDetails.tileData.program.liveTvEventImages.program_logo != null) {
                        String url = tileDetails.tileData.program.liveTvEventImages.program_logo.hash;
                        if (!url.endsWith(".jpg")) {
                            url = url + ".jpg";
                        }
                        urlList.add(new ImageInfo(mTVStillPath + url, -1));
                    }
                }

                // Collecting stops once two images are found, one per view in the stack.
                if (urlList.size() >= MAX_SIZE) {
                    break;
                }
            }

            // The list is stored only when it holds at least one image, so a response that yields
            // none leaves the entry open for another update.
            if (urlList.size() > 0) {

                if (urlList.get(0).imageurl != null) {
                    foldInfo.getTopLeftImage().setImageUrl(urlList.get(0).imageurl, mImageLoader);
                } else {
                    setSeasonImage(urlList.get(0).seasonId, foldInfo.getTopLeftImage());
                }

                if (urlList.size() > 1) {
                    if (urlList.get(1).imageurl != null) {
                        foldInfo.getBottomRightImage().setImageUrl(urlList.get(1).imageurl, mImageLoader);
                    } else {
                        setSeasonImage(urlList.get(1).seasonId, foldInfo.getBottomRightImage());
                    }
                }

                foldInfo.setThumbnailUrlList(urlList);
                foldStackInfoMap.put(searchRequest.getNext(), foldInfo);
            }
        }
    }

    /**
     * Handles a season response by caching the first tile's first poster hash under that tile's
     * id, then showing it on the image view that was passed as the request's objectData. The cast
     * expects that object to be a NetworkImageView. Responses with no tile or no poster are
     * ignored.
     */
    public void updateSeasonImage(SeasonInfo seasonInfo) {
        if (seasonInfo != null && seasonInfo.response != null && seasonInfo.response.size() > 0) {
            TileDetails seasonTileDetails = seasonInfo.response.get(0);

            if (seasonTileDetails != null && seasonTileDetails.tileData != null && seasonTileDetails.tileData.contentImages != null &&
                    seasonTileDetails.tileData.contentImages.posterImages != null && seasonTileDetails.tileData.contentImages.posterImages.size() > 0) {
                seasonMap.put(seasonTileDetails.id, seasonTileDetails.tileData.contentImages.posterImages.get(0));

                NetworkImageView networkImageView = (NetworkImageView) seasonInfo.objectData;
                networkImageView.setImageUrl(mTVStillPath + seasonTileDetails.tileData.contentImages.posterImages.get(0), mImageLoader);
            }
        }
    }

    /**
     * Season ids of zero or less are ignored, which covers the -1 stored with entries that already
     * have a URL. A cached hash is shown at once; otherwise a background thread requests the
     * season and updateSeasonImage finishes the job.
     */
    private void setSeasonImage(final int seasonId, final NetworkImageView seasonImageView) {
        if (seasonId > 0) {
            if (seasonMap.get(seasonId) != null) {
                seasonImageView.setImageUrl(mTVStillPath + seasonMap.get(seasonId), mImageLoader);
            } else {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        searchPageTask.getMutiGetRequest("tv/season", seasonId, seasonImageView);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Takes effect for episode rows bound after the call.
     */
    public void setSearchIntent(String mSearchIntent) {
        searchIntent = mSearchIntent;
    }

    /**
     * Takes effect for fold requests started after the call, since the background thread reads the
     * field when it builds the request.
     */
    public void isVoiceSearch(boolean isVoiceSearch) {
        this.isVoiceSearch = isVoiceSearch;
    }
}
