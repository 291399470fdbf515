/*
 * Shows the detail page for one movie or TV title, starting from a TileDetails JSON passed in the
 * intent, and links out to people, clips, reviews, episodes, lists and playback. onCreate parses
 * the extras and binds views, then posts mRunnable, which adds the review, detail, episode guide,
 * watch-now and on-TV fragments and asks CDPDetailPageTask for the page data. Each result comes
 * back through onTaskSucceeded by task id, fills a card or the shared mCdpObject, and forwards
 * data to the fragments; those fragments get JSON snapshots of mCdpObject taken when they are
 * added. The cover buttons run their action only when a shrink-then-grow touch animation finishes.
 * Sign-in state is recorded in onPause and onActivityResult and compared in onResume, so
 * updatePage can refresh the watch list, seen and watch-now state after a change.
 */
package tv.fan.mobile.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.AddToListAdapter;
import tv.fan.mobile.adapters.BackDropsAdapter;
import tv.fan.mobile.adapters.CastAndCrewCardAdapter;
import tv.fan.mobile.adapters.SimilarContentAdapter;
import tv.fan.mobile.adapters.VideoClipsAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.CDPReviewFragment;
import tv.fan.mobile.fragments.CDPWatchNowFragment;
import tv.fan.mobile.fragments.ContentDetailFragment;
import tv.fan.mobile.fragments.EpisodeGuideFragment;
import tv.fan.mobile.fragments.OnTVFragment;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.BackDropImages;
import tv.fan.mobile.models.cdp.CDPDetails;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.cdp.CdpObject;
import tv.fan.mobile.models.cdp.ClipDeepLink;
import tv.fan.mobile.models.cdp.Clips;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.cdp.SimilarMovies;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.SeenTask;
import tv.fan.mobile.utils.DataTypeConverter;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.ShareUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.utils.WatchNowUtils;
import tv.fan.mobile.views.BlurScrollView;
import tv.fan.mobile.views.LinearRecyclerLayoutManager;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.ShareActionProvider;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Listens for card clicks, for scroll changes of the blur scroll view, and for the up button,
 * which goes to the screen recorded in mParentInfo.
 */
public class CDPActivity extends BaseActivity implements View.OnClickListener,
		BlurScrollView.OnScrollChangedListener, IUPButtonHandler {
	public static final String TAG = CDPActivity.class.getSimpleName();
	/**
	 * Multiplier in setBlurViewAlpha that makes the gradient fade faster than the blur appears.
	 * The gradient alpha is 1 - 20 * blur alpha, so it reaches 0 at blur alpha 0.05, which is 0.05
	 * * 512 = 25.6 px of scroll.
	 */
	private static final int  GRADIENT_END = 20;
	/**
	 * Scroll offset in pixels at which the blur is fully opaque. onScrollChanged compares against
	 * this value but divides by a literal 512, so the two numbers go together.
	 */
	private static final float MAX_BLUR_END = 512f;
	private static final float DEFAULT_BLUR_START = 1f;
	/**
	 * Applied in onCreate so the page starts unblurred, with the full content transparent and the
	 * gradient fully visible.
	 */
	private static final int DEFAULT_BLUR_ALPHA = 0;
	/**
	 * Set only on the blur view once the scroll has passed MAX_BLUR_END and is still moving down.
	 */
	private static final int MAX_BLUR_ALPHA = 1;
	/**
	 * Delay in milliseconds before mRunnable adds the fragments and starts the data fetch; it is
	 * posted to mHandler, so it runs after onCreate has returned.
	 */
	private static final int LOAD_DELAY = 10;
	/**
	 * Set by task 16 from a trailer whose source name matches. While it is null, tapping the
	 * trailer button does nothing.
	 */
	private String mTrailerUrl;
	/**
	 * Taken from the tile type, with any type containing "movie" turned into "film". Later
	 * branches test contains("tv"), "film" or "tv/series", so the exact string matters.
	 */
	private String mContentType;
	/**
	 * Id of the shown title. It is compared with list items, used as a key for stored preferences,
	 * and returned to the caller as "id".
	 */
	private int mContentId;
	/**
	 * 1 for any type that does not contain "tv" and 2 for TV. The same value goes to the
	 * similar-content adapter, to the converter and to each similar-content request.
	 */
	private int mFanTVDataType;
	private View mCdpFullContent;
	private BlurScrollView mScrollView;
	/**
	 * When true, list results (tasks 28 and 70) open or refresh the add-to-list dialog. It is set
	 * by the add button and by sign-in result 7, and most other results clear it.
	 */
	private boolean mIsCustomList = false;
	/**
	 * Recomputed in showListItem as "the list with id mDataTitle no longer holds this title", and
	 * set by task 21 when the removal came from the watch list; returned to the caller as
	 * "is_added".
	 */
	private boolean mIsUserEditItem = false; //to handle edit user list
	/**
	 * List id from the "data_title" extra, 0 when absent. It is compared with the watch list id
	 * and with list slugs, and returned as "data".
	 */
	private int mDataTitle;
	/**
	 * True while another page of similar content may be requested. The scroll listener and task 67
	 * clear it when a request goes out; task 10 sets it again when a page arrives.
	 */
	private boolean isSimilarLoading = true;
	/**
	 * Offset into similarContentId. It starts at 0 for the first request and grows by 30 for each
	 * further page.
	 */
	private int mSimilarCurrentItem = 0;

	/**
	 * Chooses the watch list icon and decides whether a tap on that button adds the title or
	 * removes it.
	 */
	private boolean mIsAddedToWatchList = false;
	/**
	 * Local seen flag toggled by addSeen and flipped back by a failed task 34.
	 */
	private boolean mSeenStatus = false;
	/**
	 * Cast and crew paging runs only while both of these are true. Each is cleared or restored by
	 * the task results below.
	 */
	private boolean mCastLoading = true;
	private boolean mCrewLoading = true;

	/**
	 * Created only while signed in, so showListItem does nothing and returns early while this is
	 * null.
	 */
	private Dialog mCreateCustomDialog;
	private TypefacedTextView mCustomDialogTitle;
	private TypefacedTextView mCustomDialogDone;
	private LinearLayout mAddCustomLayout;
	private ListView mCustomListView;
	private TypefacedTextView mCustomDialogCreateNew;
	private ImageView mPlayLiveStreamBtn;


	//image View
	private ImageView mBlurView;
	private ImageView mBackGroundView;

	// Text view
	private TypefacedTextView mNoWatchNowSource;
	private TypefacedTextView mTomattoText;
	private TypefacedTextView mMerticText;
	private TypefacedTextView mContentTitle;
	// Image Button
	private ImageView mUserWatchBtn;
	private ImageView mUserEpisodeBtn;
	private ImageView mUserPlayTrailer;
	private ImageView mTomattoImageBtn;
	private ImageView mCustomList;

	//Layout
	private RelativeLayout mContentLayout; //full layout
	private RelativeLayout mCastAndCrewHeader; //cast crew header
	private LinearLayout mRottenLayout;
	private LinearLayout mMerticLayout;
	private LinearLayout mWatchNowCover;

	//Card Views
	private CardView mCastAndCrewCards; //cast crew card layout
	private CardView mBackDropCard;// back drop layout
	private CardView mSimilarMovie; //similar Movies card layout
	private CardView mClipCard; //clip view card layout
	private CardView mRelatedAppCard;
	private View mGradientContent;

	/**
	 * Kept when the tile has no title. It feeds the action bar title, the coloured heading,
	 * reviews, photos and sharing.
	 */
	private String mTitle = "Untitled";
	private String mReleaseDate = "";
	private String mBackImageName = "";
	/**
	 * Shared model for the page. Task results are stored here, and the fragments and child screens
	 * receive JSON copies of it.
	 */
	private CdpObject mCdpObject = new CdpObject();
	/**
	 * Handler created on the main thread during construction, so mRunnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private String mTileData = "";
	/**
	 * Where the up button should lead. It is forwarded to most child screens so that their up
	 * navigation reaches the same origin.
	 */
	private LogicalParentInfo mParentInfo = null;
	/**
	 * Stops a second episode list launch while one is pending; onResume clears it.
	 */
	private boolean isEpisodeListClicked = false;

	private ContentDetailFragment mContentDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdp);
		setNavigationIndicator(false);
		setUPButtonHandlerListener(this);

		// Restores the options list so that a request-29 result delivered after recreation can
		// still be looked up by index.
		mPlaybackOptionItems = restorePlaybackOptions(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Collects the activity name, fragment name and extra data of the origin screen from
			// three extras.
			mParentInfo = new LogicalParentInfo(b.getString("activity_to_start", null), b.getString("fragment_to_start", null), b.getString("sound_track_data", null));
            LogUtils.d(TAG," UP cdp = " + mParentInfo.getString());
			mTileData = b.getString("bundleTileData", "");
			// Gson parses the tile JSON directly. The following lines read id, tileData and type
			// without null checks, and later onCreate code reads tileDetails even when there are
			// no extras, so callers must supply "bundleTileData".
			mCdpObject.tileDetails = mGson.fromJson(mTileData, TileDetails.class);
			mDataTitle = b.getInt("data_title", 0);
			if(b.getBoolean("isfromdeeplink", false)) {
				mIsDeepLink = true;
			} else {
				mIsDeepLink = false;
			}
			mContentId = mCdpObject.tileDetails.id;
			if (mCdpObject.tileDetails.tileData.title != null) {
				mTitle = mCdpObject.tileDetails.tileData.title;
			}
			mContentType = mCdpObject.tileDetails.type;

			// Movies are handled as films
			if (mCdpObject.tileDetails.type.contains("movie")){
				mContentType = "film";
			}
			// For example, "tv/series" gives data type 2, and "movie" (already turned into "film")
			// gives 1.
			if (!mContentType.contains("tv")){
				mFanTVDataType = 1;
			}else {
				mFanTVDataType = 2;
			}
		}

		// CDP animations
		scaleAnimBigToSmall = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.scale_animation_big_to_small);
		scaleAnimSmallToBig = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.scale_animation_small_to_big);

		genericOnTouchListener = new AnimationOnTouchListener();
		setTitle(mTitle);

		// Initialize the CDP views
		setUpCdpViews();
		enableClickListeners();
		// On touch listeners
		setOnTouchListener();
		//animation
		setAnimationListener();
		hidePlayLiveStreamBtnVisibility();

		// The starting orientation picks both the top margin of the play button and the backdrop
		// image size.
		int currentOrientation = DeviceUtils.getCurrentOrientation(this);
		// Buttons
		setPlayLiveStreamBtnPosition(currentOrientation);

		//cdp task
		mCdpDetailPageTask = new CDPDetailPageTask(this, mCdpObject.tileDetails);
		//Run the task to get CDP Details.
		mHandler.postDelayed(mRunnable, LOAD_DELAY);
		mCastAndCrewHeader.setTag(R.id.view_parent, "cast_and_crew");
		mReleaseDate = mCdpObject.tileDetails.tileData.releaseDate;
		// Heading text is the title plus the release year, with the content type and title passed
		// in to choose the coloured span.
		mContentTitle.setText(TextUtils.setSpanColor(mTitle + " "
				+ DateHelper.getReleaseYearFromDate(mReleaseDate), mContentType, mTitle));
		//Set the background image.
		setBackgroundImage(currentOrientation);

		mSimilarLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		// Cast and crew card
		mCastAndCrew.setLayoutManager(mLayoutManager);
		// A view cache of 0 means off-screen cards are rebound each time they scroll back into
		// view.
		mCastAndCrew.setItemViewCacheSize(0);

		// Similar content
		mSimilarContent.setLayoutManager(mSimilarLayoutManager);
		mSimilarContent.setItemViewCacheSize(0);

		// The adapter is built on mCdpObject.castData itself. Tasks 4, 5, 68 and 69 append to that
		// same list and then call notifyDataSetChanged.
		mCastAndCrewAdapter = new CastAndCrewCardAdapter(mCdpObject.castData);
		mCastAndCrew.setAdapter(mCastAndCrewAdapter);
		mCastAndCrew.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mVisibleItemCount = mLayoutManager.getChildCount();
				// The threshold sits 10 items before the end. With 25 items, 4 visible and the
				// first visible at 12, 4 + 12 = 16 >= 15, so the next page is requested.
				mTotalItemCount    = mLayoutManager.getItemCount() - 10;
				mPastVisibleItems  = mLayoutManager.findFirstVisibleItemPosition();

				// Requires more than 10 items in total, so short lists never page. Both loading
				// flags must be true, which allows only one outstanding request.
				if (mCastLoading && mCrewLoading && (mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount
						&& mLayoutManager.getItemCount() > 10) {
					// Passes cdpDetails, whose cast and crew lists grow with each page, so the
					// task can work out which page comes next.
					mCdpDetailPageTask.getCastAndCrew(mCdpObject.cdpDetails);
					mCastLoading = false;
				}
			}
		});
		mCastAndCrew.addOnItemTouchListener(new RecyclerItemClickListener(this,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override public void onItemClick(View view, int position) {
						// castData holds cast and crew entries in the order they arrived, so the
						// tapped position maps straight to a person.
						CastCrew person = mCdpObject.castData.get(position);
						Intent intent = new Intent(CDPActivity.this, PDPActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("bundlePersonTitle", person.personName);
						bundle.putString("bundlePersonPath", person.imageName); //thumbnail icon
						bundle.putInt("PersonId", person.personId);
						intent.putExtras(bundle);
						if (mParentInfo != null) {
							intent.putExtra("activity_to_start", mParentInfo.getActivityName());
							intent.putExtra("fragment_to_start", mParentInfo.getFragment());
							intent.putExtra("sound_track_data",mParentInfo.getExtraData());
						}

						// Request code 6: when it returns RESULT_OK, onActivityResult refreshes
						// the page.
						startActivityForResult(intent, 6);
						MixPanel.getsInstance().trackPerson(person, position, "CDP");
					}
				}));

		//backdrop card
		mBackDrop.setLayoutManager(new LinearRecyclerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mBackDrop.setItemViewCacheSize(0);

		mRelatedAppView.setLayoutManager(new LinearRecyclerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mClipView.setLayoutManager(new LinearRecyclerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		mDeviceDetails = DeviceUtils.getInstance();
		// Sizes the front layout to the visible screen height before any content is shown.
		orientationChange();
		// TV pages hide the score text and image; other pages hide the episodes button.
		if (mContentType.contains("tv")){
			mTomattoText.setVisibility(View.GONE);
			mTomattoImageBtn.setVisibility(View.GONE);
		}else {
			mUserEpisodeBtn.setVisibility(View.GONE);
		}
		// Requested here directly, apart from the delayed runnable, so clip results (task 15) can
		// arrive before the other page data.
		mCdpDetailPageTask.getClipDetails(mContentType, mContentId);

		setBlurViewAlpha(DEFAULT_BLUR_ALPHA);

		//it is used for watch list
		myListPageTask = new MyListPageTask(this);
		// Only signed-in users get the list dialog. Signed-out users see the add icon until
		// sign-in results rebuild the page.
		if (AuthenticationTask.isSignIn(this)) {
			mCreateCustomDialog = new Dialog(this);
			mCreateCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			previousSignInStatus = true;
		} else {
			mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
			previousSignInStatus = false;
		}

		//similar content
		mSimilarMoviesAdapter = new SimilarContentAdapter(mFanTVDataType, mCdpObject.similarData);
		mSimilarContent.setAdapter(mSimilarMoviesAdapter);
		mSimilarContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mSimilarVisibleCount = mSimilarLayoutManager.getChildCount();
				mSimilarTotalCount    = mSimilarLayoutManager.getItemCount() - 10;
				mSimilarPastItems  = mSimilarLayoutManager.findFirstVisibleItemPosition();

				// Stops when the offset has passed the id count, when the last page is flagged, or
				// after a failed call. With 75 ids, task 67 requests offset 0, and scrolling then
				// requests 30, 60 and 90; after 90 the last-page flag is set because 90 >= 75.
				if (isSimilarLoading && (mSimilarCurrentItem < mCdpObject.similarContentId.size())
						&& !isLastPageForSimilarContent && !isSimilarContentCallFailed
						&& (mSimilarVisibleCount + mSimilarPastItems) >= mSimilarTotalCount) {

					mSimilarCurrentItem = mSimilarCurrentItem + 30;
					mCdpDetailPageTask.getSimilarContentData(mFanTVDataType, mSimilarCurrentItem, mCdpObject.similarContentId);
					// Stays false until task 10 delivers the page, so scrolling cannot send
					// overlapping requests.
					isSimilarLoading = false;
					if (mSimilarCurrentItem >= mCdpObject.similarContentId.size()){
						isLastPageForSimilarContent = true;
					}
				}
			}
		});
		mSimilarContent.addOnItemTouchListener(new RecyclerItemClickListener(this,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override public void onItemClick(View view, int position) {
						// similarData holds raw items. The converter maps the tapped item to
						// TileDetails by data type, and a null result ignores the tap.
						Object object = mCdpObject.similarData.get(position);
						DataTypeConverter converter = new DataTypeConverter();
						TileDetails tileDetails = converter.convertMetadataItemToTileDetails(mFanTVDataType, object);
						if (tileDetails != null) {
							// Opens a new instance of this activity for the similar title and
							// forwards the parent info, so up navigation still reaches the
							// original origin.
							Intent intent = new Intent(CDPActivity.this, CDPActivity.class);
							String tileData = mGson.toJson(tileDetails, TileDetails.class);
							intent.putExtra("bundleTileData", tileData);
							if (mParentInfo != null) {
								intent.putExtra("activity_to_start", mParentInfo.getActivityName());
								intent.putExtra("fragment_to_start", mParentInfo.getFragment());
								intent.putExtra("sound_track_data",mParentInfo.getExtraData());
							}
							startActivity(intent);
							MixPanel.getsInstance().trackSimilarContent(tileDetails, position);
						}
					}
				}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the guard so the episode list can be opened again after returning.
		isEpisodeListClicked = false;
		boolean isSignInResult = false;

		if (AuthenticationTask.isSignIn(this)) {
			// Task id 22 reports a match in the watch list, and its handler switches the icon to
			// "remove".
			mCdpDetailPageTask.searchInWatchList(mContentId, 22);
			isSignInResult = true;
		} else {
			// Signed out: resets the watch list icon and seen marks, but leaves watch-now alone;
			// the play button and its data are cleared.
			updatePage(false);
			isSignInResult = false;
			hidePlayLiveStreamBtnVisibility();
		}

		// Detects a sign-in change since onPause or onActivityResult. For example, signed out at
		// pause and signed in now gives false != true, so updatePage(true) also rebuilds
		// watch-now.
		if (isSignInResult != previousSignInStatus) {
			previousSignInStatus = isSignInResult;
			updatePage(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the state at pause so onResume can compare against it.
		if (AuthenticationTask.isSignIn(this)) {
			previousSignInStatus = true;
		} else {
			previousSignInStatus = false;
		}
	}
	/**
	 * Add review fragment
	 */
	private void addReviewFragment() {
		//Initialize the review fragment
		if(mIsActivityVisible) {
			mReviewFragment = new CDPReviewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content_type", mContentType);
			bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
			mReviewFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.review_container, mReviewFragment).commitAllowingStateLoss();
		}
	}
    /**
     * Add content detail fragment
     */
    private void addContentDetailFragment() {
		//Initialize the content detail fragment
		if(mIsActivityVisible) {
			// Rebuilt by task 12 once the director name arrives, because the arguments carry only
			// the snapshot taken here.
			mContentDetailFragment = new ContentDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content_type", mContentType);
			bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));

			mContentDetailFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_detail_container, mContentDetailFragment).commitAllowingStateLoss();
		}
    }
	/**
	 * Add episode guide fragment
	 */
	private void addEpisodeGuideFragment() {
		//Initialize the episode guide fragment
		if(mIsActivityVisible) {
			mEpisodeGuideFragment = new EpisodeGuideFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content_type", mContentType);
			bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
			if (mParentInfo != null) {
				bundle.putString("activity_to_start", mParentInfo.getActivityName());
				bundle.putString("fragment_to_start", mParentInfo.getFragment());
				bundle.putString("sound_track_data", mParentInfo.getExtraData());
			}
			mEpisodeGuideFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.episode_guide_container, mEpisodeGuideFragment).commitAllowingStateLoss();
			// For TV, a seen change in the episode guide makes the content detail fragment recount
			// seen episodes; the listener is set right after the commit.
			mEpisodeGuideFragment.setUpdateSourceListener(new EpisodeGuideFragment.UpdateSeenListener() {
				@Override
				public void onUpdateStart() {
					if (mContentType.contains("tv")) {
						if (mContentDetailFragment != null) {
							mContentDetailFragment.refreshSeenCount();
						}
					}
				}
			});
		}
	}
	/**
	 * Add watch now fragment
	 */
	private void addWatchNowFragment() {
		//Initialize the watch now fragment
		if(mIsActivityVisible) {
			mWatchNowFragment = new CDPWatchNowFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content_type", mContentType);
			bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
			bundle.putString("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
			mWatchNowFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().replace(R.id.watch_now_container, mWatchNowFragment).commitAllowingStateLoss();
			// Drives the watch-now cover and the play button from the fragment's source lookups.
			mWatchNowFragment.setUpdateSourceListener(new CDPWatchNowFragment.UpdateSourceListener() {
				@Override
				public void onUpdateStart() {
					mWatchNowCover.setVisibility(View.GONE);
				}

				@Override
				public void onEmptySources() {
					mNoWatchNowSource.setVisibility(View.VISIBLE);
					mWatchNowCover.setVisibility(View.GONE);
				}

				@Override
				public void onUpdateSources(int minimum, int all, String imageUrl, ArrayList<WatchNowData> groupArrayList) {
					NetworkImageView imageView = (NetworkImageView) findViewById(R.id.watch_now_cover_logo);
					TypefacedTextView textView = (TypefacedTextView) findViewById(R.id.watch_now_cover_count);
					// With minimum 0 the logo is cleared, and all = 3 shows "+3 others" while all
					// <= 1 shows "+1 other". With minimum > 0 the logo is shown, all = 3 shows
					// "+2" and all = 1 shows nothing. A negative minimum changes neither view.
					if (minimum == 0) {
						if (all > 1) {
							textView.setText(String.format("+%s others", all));
						} else {
							textView.setText("+1 other");
						}
						imageView.setImageUrl("", VolleyHelper.getInstance().getImageLoader());
					} else if (minimum > 0) {
						//cover
						imageView.setImageUrl(imageUrl, VolleyHelper.getInstance().getImageLoader());
						if (all > 1) {
							textView.setText("+" + (all - 1));
						} else {
							textView.setText("");
						}
					}
					// The cover only becomes clickable once sources exist; onClick handles it by
					// id.
					mWatchNowCover.setOnClickListener(CDPActivity.this);

					mWatchNowCover.setVisibility(View.VISIBLE);
					mNoWatchNowSource.setVisibility(View.GONE);

					// The count is passed to isSeriesWithNoEpisodes together with playButtonData
					// when the cover or episode actions decide where to go.
					totalWatchNowCount = 0;
					if (groupArrayList != null) {
						totalWatchNowCount = groupArrayList.size();
						// Takes the first source whose display type is "Internal" as the play
						// button target. Films always show the button; TV series show it only when
						// isSeriesWithNoEpisodes agrees.
						for (WatchNowData data : groupArrayList) {
							if ("Internal".equalsIgnoreCase(data.displayType)) {
								playButtonData = data;
								if (mContentType.contains("film")) {
									mPlayLiveStreamBtn.setVisibility(View.VISIBLE);
                                }else if (mContentType.contains("tv/series")) {
									if (WatchNowUtils.isSeriesWithNoEpisodes(data,groupArrayList.size())) {
										mPlayLiveStreamBtn.setVisibility(View.VISIBLE);
									}
								}
								break;
							}
						}
					}
				}
			});
			//on playback listener
			mWatchNowFragment.setPlaybackHandler(new CDPWatchNowFragment.PlaybackHandler() {
				@Override
				public void handlePlaybackItems(WatchNowData watchNowData) {
					// Recorded for the tracking call made when playback starts, here or in the
					// request-29 result.
					location = "CDP WatchNow Panel";
					playVodOrLiveTV(watchNowData);
				}
			});
		}
	}
	private OnTVFragment mOnTVFragment;
	/**
	 * Add onTV fragment
	 */
	private void addOnTVFragment() {
		//Initialize the on tv fragment
		if(mIsActivityVisible) {
			mOnTVFragment = new OnTVFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content_type", mContentType);
			bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
			if (mParentInfo != null) {
				bundle.putString("activity_to_start", mParentInfo.getActivityName());
				bundle.putString("fragment_to_start", mParentInfo.getFragment());
				bundle.putString("sound_track_data",mParentInfo.getExtraData());
			}
			mOnTVFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().replace(R.id.on_tv_container, mOnTVFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the playback options that onCreate restores, so a later request-29 result can
		// still index them.
		savePlaybackOptions(outState, mPlaybackOptionItems);
	}

	private void setBackgroundImage(int currentOrientation){
		// Clears both images first so an earlier backdrop does not stay on screen while the new
		// size loads.
		mBlurView.setImageBitmap(null);
		mBackGroundView.setImageBitmap(null);
		if(mCdpObject.tileDetails.tileData.contentImages != null) {
			mCdpObject.backDropImage = mCdpObject.tileDetails.tileData.contentImages.backDropImages;
			if (mCdpObject.backDropImage != null && mCdpObject.backDropImage.size() >0) {
				// Only the first backdrop name is used. Orientations other than landscape and
				// portrait, and an empty size prefix, fall back to the generic size.
				mBackImageName = mCdpObject.backDropImage.get(0);
				String url = null;
				if (currentOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
					url = Urls.BACKDROP_CDP_IMAGE_SIZE_LANDSCAPE;
				} else if (currentOrientation ==Configuration.ORIENTATION_PORTRAIT){
					url = Urls.BACKDROP_CDP_IMAGE_SIZE_PORTRAIT;
				}
				if (url == null || url.isEmpty()) {
					url = Urls.BACKDROP_CDP_IMAGE_SIZE;
				}
				setBackgroundImage(url + mBackImageName);
			}
		}
	}
	private void setBackgroundImage(String url) {
		//load background image
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				// Drops the bitmap if the activity has gone invisible. Otherwise it shows the
				// image, hides the loading icon, saves the image as "activity_background.jpg" and
				// blurs it with radius 25 into the blur view.
				if (response != null && mIsActivityVisible) {
					mBackGroundView.setImageBitmap(response);
					findViewById(R.id.cdp_loading_icon).setVisibility(View.GONE);
					//store background image
					ImageUtils imageUtils = ImageUtils.getInstance();
					imageUtils.storeImage(CDPActivity.this, response, "activity_background.jpg");
					imageUtils.blurBitmap(response, 25f, new ImageUtils.BlurListener() {
						@Override
						public void onComplete(Bitmap blurredImage) {
							mBlurView.setImageBitmap(blurredImage);
						}
					});
				}
			}
		}, mBackGroundView.getWidth(), mBackGroundView.getHeight(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
		// Queued on the shared Volley request queue, so the response arrives later on Volley's
		// delivery thread.
		VolleyHelper.getInstance().getRequestQueue().add(imageRequest);
	}

	@Override
	public void onPortraitMode() {
		super.onPortraitMode();
		// Resizes the front layout, resizes the list dialog and reloads the backdrop at the
		// portrait size.
		orientationChange();
		changeDialog();
		setBackgroundImage(Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onLandscapeMode() {
		super.onLandscapeMode();
		orientationChange();
		changeDialog();
		setBackgroundImage(Configuration.ORIENTATION_LANDSCAPE);
	}

	private void changeDialog() {
		// mAddCustomLayout is set only once the dialog has been shown, so before that this does
		// nothing. Four or more lists get the fixed dimen height so the dialog scrolls; fewer use
		// wrap content.
		if (mAddCustomLayout != null) {
			int height;
			if (mCustomListView.getAdapter().getCount() >= 4) {
				height = (int)ResourceUtils.getDimension(R.dimen.dialog_list_height);
			} else {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			//got the listview
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCustomListView.getLayoutParams();
			layoutParams.height = height;
			mCustomListView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Size the content layout to the screen height below the action bar and status bar
	 */
	private void orientationChange() {
		// For example, a height of 1920 with a 168 action bar and a 72 status bar gives a front
		// layout 1680 tall.
		int paddingHeight = DeviceUtils.getInstance().getHeight() - DeviceUtils.getInstance().getActionBarHeight()
				- DeviceUtils.getInstance().getStatusBarHeight();
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, paddingHeight);
		mContentLayout.setLayoutParams(layoutParams1);
	}

	/**
	 * Refresh the seen status in the episode guide (tv) or content detail fragment
	 */
	private void doSeenStatus() {
		// Signed-out users are skipped. TV pages refresh the episode guide; other pages refresh
		// the content detail fragment.
		if (AuthenticationTask.isSignIn(this)) {
			if (mContentType.contains("tv")) {
				if (mEpisodeGuideFragment != null) {
					mEpisodeGuideFragment.doSeenStatus();
				}
			} else {
				if (mContentDetailFragment != null) {
					mContentDetailFragment.doSeenStatus();
				}
			}
		}
	}

	private void showListItem(ArrayList<UserList> userList, Set<Integer> slugs, boolean showDialog) {
		// Before sign-in has created a dialog there is nothing to show, so the call is only
		// logged.
		if (mCreateCustomDialog == null) {
			LogUtils.d(TAG, "showListItem mCreateCustomDialog is " + mCreateCustomDialog);
			return;
		}
		//got the add to list adapter
		AddToListAdapter addCustomListAdapter = new AddToListAdapter(userList, slugs, myListPageTask, mCdpObject.tileDetails, this);
		if (showDialog) {
			//custom dialog box for add item to list.
			mCreateCustomDialog.setContentView(R.layout.dialog_add_list_item);
			mAddCustomLayout = (LinearLayout)mCreateCustomDialog.findViewById(R.id.add_list_layout);
			mCustomListView = (ListView)mCreateCustomDialog.findViewById(R.id.add_item_to_list);
			mCustomDialogTitle = (TypefacedTextView) mCreateCustomDialog.findViewById(R.id.my_list_create_title_count);
			mCustomDialogDone = (TypefacedTextView)mCreateCustomDialog.findViewById(R.id.list_creation_done);
			mCustomDialogCreateNew = (TypefacedTextView)mCreateCustomDialog.findViewById(R.id.list_creation_new);

			// Copies the current window attributes, then widens the dialog to the full width and
			// centres it over a transparent background.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			mCreateCustomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			wmlp.copyFrom(mCreateCustomDialog.getWindow().getAttributes());
			wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wmlp.gravity = Gravity.CENTER;
			mCreateCustomDialog.getWindow().setAttributes(wmlp);
			mCreateCustomDialog.show();

			mCustomListView.setAdapter(addCustomListAdapter);
			// Runs after the adapter is set, because changeDialog sizes the list from the
			// adapter's count.
			changeDialog();
		} else {
			((AddToListAdapter) mCustomListView.getAdapter()).refreshList(userList, slugs);
		}
		// add or remove from watch list.
		if (slugs.contains(MyListPageTask.getWatchListId())) {
			mIsAddedToWatchList = true;
			mUserWatchBtn.setImageResource(R.drawable.watch_list_remove);
		} else {
			mIsAddedToWatchList = false;
			mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
		}
		// For example, opened from list 12 with slugs {3, 12} gives false; after removal from list
		// 12 the slugs {3} give true.
		mIsUserEditItem = !slugs.contains(mDataTitle) ;
		// The title shows how many lists hold this title, taken from the size of the slug set.
		mCustomDialogTitle.setText(ResourceUtils.getString(R.string.custom_list, slugs.size()));
		mCustomDialogDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCreateCustomDialog.dismiss();
			}
		});

		mCustomDialogCreateNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 18 refreshes the page on return when still signed in.
				Intent intent = new Intent(CDPActivity.this, CreateListActivity.class);
				intent.putExtra("set_background_bitmap", true);
				intent.putExtra("cdp_page", true);
				intent.putExtra("content_title", "new");
				intent.putExtra("id", mContentId);
				intent.putExtra("type", mContentType);

				startActivityForResult(intent, 18);
				mCreateCustomDialog.dismiss();
			}
		});
	}
	/**
	 * Scratch values for the cast and crew scroll listener, recomputed on every scroll.
	 */
	private int mPastVisibleItems;
	private int mVisibleItemCount;
	private int mTotalItemCount;

	/**
	 * Scratch values for the similar-content scroll listener.
	 */
	private int mSimilarVisibleCount;
	private int mSimilarTotalCount;
	private int mSimilarPastItems;

	private CastAndCrewCardAdapter mCastAndCrewAdapter;


	private LinearLayoutManager mSimilarLayoutManager;
	private RecyclerView mBackDrop;
	private BackDropsAdapter mBackDropsAdapter;
	private RecyclerView mCastAndCrew;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRelatedAppView;
	private RecyclerView mClipView;
	private VideoClipsAdapter mClipsAdapter;
	private RecyclerView mSimilarContent;
	private SimilarContentAdapter mSimilarMoviesAdapter;
	private LinearLayout mNoScoreText;
	private RelativeLayout mReviewTextLayout;

	private AnimationOnTouchListener genericOnTouchListener;

	/**
	 * Set once the offset covers every similar id, or by task 67 when there are 30 ids or fewer.
	 */
	private boolean isLastPageForSimilarContent = false;
	/**
	 * Set when a similar page after the first fails; scrolling then stops requesting pages.
	 */
	private boolean isSimilarContentCallFailed = false;

	@Override
	public void onTaskSucceeded(int taskId, Object object) {
		// Each case casts the object to the type that task returns. The progress bar is hidden
		// after every result at the end of the switch.
		super.onTaskSucceeded(taskId, object);
		switch (taskId) {

			case 4: {
				// A first page of cast. It shows the card, adds the people to cdpDetails.cast for
				// the next page request and to castData for display, and re-enables cast paging.
				ArrayList<CastCrew> castData = (ArrayList<CastCrew>)object;
				if (castData.size() > 0) {
					mCastAndCrewCards.setVisibility(View.VISIBLE);
					((TypefacedTextView) mCastAndCrewCards.findViewById(R.id.title)).setText(ResourceUtils.getString(R.string.cast_and_crew));
					mCdpObject.cdpDetails.cast.addAll(castData);
					mCastLoading = true;

					mCdpObject.castData.addAll(castData);
					mCastAndCrewAdapter.notifyDataSetChanged();
				}
			}
			break;

			case 5: {
				// Crew entries go after the cast in the same display list, and crew paging is
				// re-enabled.
				ArrayList<CastCrew> crewData = (ArrayList<CastCrew>)object;
				if (crewData.size() > 0) {
					mCastAndCrewCards.setVisibility(View.VISIBLE);
					((TypefacedTextView) mCastAndCrewCards.findViewById(R.id.title)).setText(ResourceUtils.getString(R.string.cast_and_crew));
					mCdpObject.cdpDetails.crew.addAll(crewData);
					mCdpObject.castData.addAll(crewData);
					mCastAndCrewAdapter.notifyDataSetChanged();
					mCrewLoading = true;
				}
			}
			break;

			case 68: {
				// Same as task 4 but without touching the card's visibility or title.
				ArrayList<CastCrew> castData = (ArrayList<CastCrew>)object;
				if (castData.size() > 0) {
					mCdpObject.cdpDetails.cast.addAll(castData);
					mCastLoading = true;
					mCdpObject.castData.addAll(castData);
					mCastAndCrewAdapter.notifyDataSetChanged();
				}
			}
			break;

			case 69: {
				ArrayList<CastCrew> crewData = (ArrayList<CastCrew>)object;
				if (crewData.size() > 0) {
					mCdpObject.cdpDetails.crew.addAll(crewData);
					// Cast and crew pages are requested together, so this unblocks the next request
					mCastLoading = true;
					mCdpObject.castData.addAll(crewData);
					mCastAndCrewAdapter.notifyDataSetChanged();
				}
			}
			break;

			case 15: {
				// More than one clip gives the plural title. A touch listener is added each time
				// this result arrives.
				final ArrayList<Clips> clipsList = (ArrayList<Clips>)object;
				if (clipsList.size() >0) {
					if (clipsList.size() >1){
						TextView title = (TextView)findViewById(R.id.video_clip_title);
						title.setText(ResourceUtils.getString(R.string.video_clips));
					}
					mClipCard.setVisibility(View.VISIBLE);
					mClipsAdapter = new VideoClipsAdapter(clipsList);
					mClipView.setAdapter(mClipsAdapter);
					mClipView.addOnItemTouchListener(new RecyclerItemClickListener(this,
							new RecyclerItemClickListener.OnItemClickListener() {
						@Override public void onItemClick(View view, int position) {
							// Plays the clip's first deep link with player type 1. The media type
							// is 1 for film and 4 for tv/series; any other type leaves it unset.
							ClipDeepLink clipDeepLink = clipsList.get(position).clipDeepLink.get(0);

							if (clipDeepLink != null) {
								String url = clipDeepLink.value;
								Intent intent = new Intent(CDPActivity.this, ExoPlayerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putInt("PlayerType", 1);
								if (mContentType.contains("film")) {
									bundle.putInt("MediaType", 1);
								}else if (mContentType.contains("tv/series")) {
									bundle.putInt("MediaType", 4);
								}
								bundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
								bundle.putString("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
								bundle.putString("more_season_details", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
								intent.putExtras(bundle);
								startActivity(intent);
								MixPanel.getsInstance().trackClips(clipsList.get(position), position);
							}
						}
					}));
				}
			}
			break;
			case 20:{
				// The add to the watch list succeeded: the icon switches to "remove" and the
				// caller's result is updated.
				mProgressBar.setVisibility(View.GONE);
				mIsAddedToWatchList = true;
				mUserWatchBtn.setImageResource(R.drawable.watch_list_remove);
				setActivityResult();
			}
			break;

			case 21:{
				mProgressBar.setVisibility(View.GONE);
				mIsAddedToWatchList = false;
				mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
				// When the page was opened from the watch list itself, the removal is reported
				// back as an edit.
				if (mDataTitle == MyListPageTask.getWatchListId()){
					mIsUserEditItem = true;
				}
				setActivityResult();
			}
			break;
			case 16: {
				ArrayList<Clips> trailerList = (ArrayList<Clips>)object;
				// Only non-TV pages show the trailer button. The loop does not break, so the last
				// matching source wins; with no match the button shows but mTrailerUrl stays null.
				if (!mContentType.contains("tv") && trailerList.size() >0) {
					mUserPlayTrailer.setVisibility(View.VISIBLE);
					for (int i = 0; i < trailerList.size(); i++) {
						if (trailerList.get(i).sourceName.equalsIgnoreCase("iva-android") || trailerList.get(i).sourceName.equalsIgnoreCase("iva-mobile")) {
							mTrailerUrl = trailerList.get(i).clipDeepLink.get(0).value;
							mCdpObject.clips = trailerList.get(i);
						}
					}
				}

			}
			break;

			case 6:
			case 79: {
				// Stores the reviews, passes them to watch-now, and rebuilds the review fragment
				// so its snapshot includes them.
				ReviewObject reviewObject = (ReviewObject) object;
				mCdpObject.reviewObject = reviewObject;
				//for watch now
				if (mCdpObject.reviewObject != null && mWatchNowFragment != null) {
					mWatchNowFragment.updateReviewObjectDetail(mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
				}
				addReviewFragment();
				// Each disabled score hides its layout and the separator. When both are disabled,
				// the review area stops taking taps and the no-score text is shown.
				if (reviewObject.isMetaEnabled) {
					mMerticText.setVisibility(View.VISIBLE);
					mMerticText.setText(reviewObject.metaText);
					mMerticText.setBackgroundColor(reviewObject.metaImageColor);
				} else {
					mMerticText.setVisibility(View.GONE);
					findViewById(R.id.score_separator).setVisibility(View.GONE);
					mMerticLayout.setVisibility(View.GONE);
				}
				if (reviewObject.isRottenEnabled) {
					mTomattoText.setText(reviewObject.rottenText);
					mTomattoImageBtn.setVisibility(View.VISIBLE);
					mTomattoImageBtn.setBackgroundResource(reviewObject.rottenImage);
				} else {
					mTomattoText.setVisibility(View.GONE);
					mRottenLayout.setVisibility(View.GONE);
					findViewById(R.id.score_separator).setVisibility(View.GONE);
				}
				// The front layout appears once reviews are in; a failed task 6 also reveals it.
				mContentLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				if (!reviewObject.isRottenEnabled && !reviewObject.isMetaEnabled){
					mReviewTextLayout.setClickable(false);
					mNoScoreText.setVisibility(View.VISIBLE);
					mNoScoreText.setClickable(false);
				}
			}
			break;
			case 7: {
				BackDropImages backDropImages = (BackDropImages) object;
				// A single backdrop gets the singular title. With no backdrops the card is hidden.
				if (backDropImages.backdrops != null && backDropImages.backdrops.size() > 0) {
					final ArrayList<String> backdrops = backDropImages.backdrops;
					mBackDropsAdapter = new BackDropsAdapter(backdrops);
					mBackDrop.setAdapter(mBackDropsAdapter);
					if (backDropImages.backdrops.size() == 1) {
						TextView title = (TextView)findViewById(R.id.backdrops_title);
						title.setText(ResourceUtils.getString(R.string.backdrop));
					}
					mBackDrop.addOnItemTouchListener(new RecyclerItemClickListener(this,
							new RecyclerItemClickListener.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									Intent intent = new Intent(CDPActivity.this, PhotoViewerActivity.class);
									// The viewer gets the full name list, the tapped index and the
									// original-size prefix, and returns with request code 18.
									intent.putStringArrayListExtra("content_data", backdrops);
									intent.putExtra("content_position", position);
									intent.putExtra("content_title", mTitle);
									intent.putExtra("content_prefix", Urls.BACKDROP_ORIGINAL_IMAGE_SIZE);
									startActivityForResult(intent, 18);
									MixPanel.getsInstance().trackBackdrops(position, mCdpObject.tileDetails);
								}
							}));
				} else {
					mBackDropCard.setVisibility(View.GONE);
				}
			}
			break;
			case 67:{
				SimilarMovies similarMovies = (SimilarMovies)object;
				// Ids of all similar titles. For example, 20 ids flag the last page at once, so
				// only the offset-0 request is made; 75 ids leave paging on.
				mCdpObject.similarContentId = similarMovies.items;
				if (mCdpObject.similarContentId != null && mCdpObject.similarContentId.size()>0) {
					isSimilarLoading = false;
					mSimilarMoviesAdapter.setTotalNumberOfCreditItems(mCdpObject.similarContentId.size());
					// Paging stays blocked until task 10 returns this first page.
					if (mCdpObject.similarContentId.size()<= 30){ //Only one REST call.
						isLastPageForSimilarContent = true;
					}
					mCdpDetailPageTask.getSimilarContentData(mFanTVDataType, mSimilarCurrentItem, mCdpObject.similarContentId);
				} else {
					mSimilarMovie.setVisibility(View.GONE);
				}
			}
			break;
			case 10:{
				ArrayList<Object> similarData = (ArrayList<Object>)object;
				// Each page is appended, and the singular or plural title is chosen from the
				// running total: for example, 1 gives "similar show" on TV and 2 gives "similar
				// movies" elsewhere.
				mCdpObject.similarData.addAll(similarData);
				int similarListSize = mCdpObject.similarData.size();
				isSimilarLoading = true;
				if (similarListSize > 0) {
					TypefacedTextView title= (TypefacedTextView) mSimilarMovie.findViewById(R.id.similar_movies_card_title);
					if (mContentType.contains("tv")) {
						if (similarListSize == 1) {
							title.setText(ResourceUtils.getString(R.string.similar_show).toUpperCase());
						} else {
							title.setText(ResourceUtils.getString(R.string.similar_shows).toUpperCase());
						}
					} else {
						if (similarListSize == 1) {
							title.setText(ResourceUtils.getString(R.string.similar_movie).toUpperCase());
						} else {
							title.setText(ResourceUtils.getString(R.string.similar_movies).toUpperCase());
						}
					}
					mSimilarMovie.setVisibility(View.VISIBLE);
					mSimilarMoviesAdapter.notifyDataSetChanged();
				} else {
					mSimilarMovie.setVisibility(View.GONE);
				}
			}
			break;
			case 11: {
				// Season data goes to both copies in mCdpObject, to watch-now and to the episode
				// guide.
				mCdpObject.moreSeason = (MoreSeason) object;
				mCdpObject.cdpDetails.moreSeason = mCdpObject.moreSeason;
				//for watch now
				if (mCdpObject.moreSeason != null && mWatchNowFragment != null) {
					mWatchNowFragment.updateMoreSeasonDetail(mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
				}
				if (mEpisodeGuideFragment != null){
					mEpisodeGuideFragment.updateMoreSearsons(object);
				}
				TileData tileData = mCdpObject.tileDetails.tileData;
				// A title with no next episode and an airing status that does not contain "ended"
				// also gets its last season fetched.
				if (tileData != null && tileData.nextAirEpisode == null && tileData.airingStatus != null
						&& !tileData.airingStatus.contains("ended")) {
					// Get last season details
					mCdpDetailPageTask.getLastSeasonDetails(mCdpObject.cdpDetails.moreSeason.data);
				}
				// The episodes button is hidden when there is no season data.
				if (mCdpObject.moreSeason == null || mCdpObject.moreSeason.data == null || mCdpObject.moreSeason.data.isEmpty()) {
					mUserEpisodeBtn.setVisibility(View.GONE);
				}
			}
			break;
			case 12: {
				String name = (String)object;
				// Formats the director string into the tile, then replaces the detail fragment so
				// it sees the change.
				if (name != null) {
					String directorName = ResourceUtils.getString(R.string.director_name, name);
					mCdpObject.tileDetails.directorName = directorName;
					// rebuild the content detail fragment with the director name
					addContentDetailFragment();
				}
			}
			break;

			case 72: {
				if (mEpisodeGuideFragment != null) {
					mEpisodeGuideFragment.updateNextEpisodeImage(object);
				}
			}
			break;

			case 22:{
				// A watch list match was found, so the icon becomes "remove". Only a match flips
				// the flag here; updatePage has already reset it to false.
				mIsAddedToWatchList = true;
				mProgressBar.setVisibility(View.GONE);
				mUserWatchBtn.setImageResource(R.drawable.watch_list_remove);
			}
			break;

			case 73: {
				if (mEpisodeGuideFragment != null) {
					// Unlike task 13, this result also refreshes the seen state after updating the
					// image.
					mEpisodeGuideFragment.updateLastImage(object);
					mEpisodeGuideFragment.doSeenStatus();
				}

			}
			break;

			case 13: {
				if (mEpisodeGuideFragment != null) {
					mEpisodeGuideFragment.updateLastImage(object);
				}

			}
			break;

			// The same list processing as task 70, except this one opens the dialog while task 70
			// only refreshes an open one.
			case 28:{
				mProgressBar.setVisibility(View.GONE);
				ArrayList<MyListItem> items = (ArrayList<MyListItem>)object;
				doCustomListProcess(items, true);
			}
			break;

			case 70: {
				mProgressBar.setVisibility(View.GONE);
				ArrayList<MyListItem> items = (ArrayList<MyListItem>)object;
				doCustomListProcess(items, false);

			}
			break;

			case 57: {
				// Reached from sign-in result 8 when the watch list id was not yet known: the
				// lists are stored in preferences and flagged for a check, then the title is
				// added.
				Type type = new TypeToken<ArrayList<MyListItem>>(){}.getType();
				ArrayList<MyListItem> items = (ArrayList<MyListItem>)object;
				String data = mGson.toJson(items, type);
				SharedPrefUtils.updateString("custom_data", data);
				SharedPrefUtils.updateBool("custom_data_check", false);
				mCdpDetailPageTask.addToWatchList(mContentId, mContentType);
			}
			break;
			case 31: {
				ArrayList<MyListItem> items = (ArrayList<MyListItem>)object;
				updateNavigationView(items, true);
				mProgressBar.setVisibility(View.GONE);
			}
			break;

			case 45:
				// Signed out: clears the play button and resets the page to its signed-out look.
				hidePlayLiveStreamBtnVisibility();
				doSignOutView();
				break;
		}
		mProgressBar.setVisibility(View.GONE);

	}
	/**
	 * Result extras read by the caller: list id, content id, type and whether the list was edited.
	 */
	private void setActivityResult () {
		Intent intent = new Intent();
		intent.putExtra("data", mDataTitle);
		intent.putExtra("id", mContentId);
		intent.putExtra("item_type", mContentType);
		intent.putExtra("is_added", mIsUserEditItem);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Builds one UserList per list and gathers the slugs of the lists that already hold this
	 * title. For example, lists 3 and 7 with only list 7 holding mContentId give the slug set {7}.
	 */
	private void doCustomListProcess(ArrayList<MyListItem> items, boolean showDialog) {
		ArrayList<UserList> userLists = new ArrayList<>();
		//slugs of the lists that already contain this content
		Set<Integer> allReadyAddedList = new HashSet<>();
		for(int i =0 ; i<items.size(); i++) {
			MyListItem listItem = items.get(i);
			UserList userList = new UserList();
			userList.mParameterName = listItem.parameterizedName;
			userList.mTitle = listItem.name;
			userList.mTileId = mContentId;
			userList.mTileType =mContentType;
			userList.mSlug = listItem.slug;
			List<ParameterizedListItem> myListItems = listItem.items;
			for (int j = 0 ; j<myListItems.size(); j++) {
				ParameterizedListItem item = myListItems.get(j);
				if (mContentId == item.id) {
					allReadyAddedList.add(listItem.slug);
				}
			}
			userLists.add(userList);
		}
		// The navigation view is updated for every list result; the dialog appears only after an
		// add-to-list tap while the activity is visible.
		updateNavigationView(items, true);
		if (mIsCustomList) {
			if (mIsActivityVisible) {
				showListItem(userLists, allReadyAddedList, showDialog);
				setActivityResult();
			}
		}
		mProgressBar.setVisibility(View.GONE);
	}


	private void doSignOutView() {
		if (mWatchNowFragment != null) {
			// Resets watch-now, play button, icon, seen marks and the on-TV view, then reports
			// RESULT_OK so the caller can refresh.
			mWatchNowFragment.setUpWatchNow();
		}
		hidePlayLiveStreamBtnVisibility();
		mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
		showSeen(false);
        if (mContentDetailFragment != null) {
	        mContentDetailFragment.showHideSeenCount(View.GONE);
        }
		if (mOnTVFragment != null) {
			mOnTVFragment.showSignOutView();
		}
		setResult(RESULT_OK);
    }

	private void hidePlayLiveStreamBtnVisibility() {
		// Also clears playButtonData, so the play action cannot start a source from before
		// sign-out.
		mPlayLiveStreamBtn.clearAnimation();
		mPlayLiveStreamBtn.setVisibility(View.GONE);
		playButtonData = null;
	}

	@Override
	public void onTaskFailed(int taskId, Object object) {
		// Every failure hides the progress bar.
		mProgressBar.setVisibility(View.GONE);
		if (taskId == 34) {
			// The seen request failed, so the flag goes back to the value it had.
			mSeenStatus = !mSeenStatus;
		} else if (taskId == 6) {
			// Shows the front layout even without reviews, so the page does not stay blank.
			mContentLayout.setVisibility(View.VISIBLE);
		} else if (taskId==10) {
			// A failure on the first page is ignored. A later one stops paging and caps the
			// adapter's total at the item count minus one: for example, 31 items give 30.
			if (mSimilarCurrentItem != 0) {
				isSimilarContentCallFailed = true;
				mSimilarCurrentItem = mSimilarLayoutManager.getItemCount() - 1;
				mSimilarMoviesAdapter.setTotalNumberOfCreditItems(mSimilarCurrentItem);
				mSimilarMoviesAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

			case R.id.tomatto_text_layout:
				MixPanel.getsInstance().trackCDPEvents("Reviews Details", "CDP Cover Page", mCdpObject.tileDetails);
				// The tomatto layout opens the review list with false, and the metric layout with
				// true.
				startReviewActivity(false);
				break;
			case R.id.metric_text_layout:
				MixPanel.getsInstance().trackCDPEvents("Reviews Details", "CDP Cover Page", mCdpObject.tileDetails);
				startReviewActivity(true);
				//METACRITIC
				break;
			case R.id.watch_now_cover:
				// On TV, a series with no episodes goes to watch-now and any other series goes to
				// the episode list; films always go to watch-now.
				if(mContentType.contains("tv")) {
					if (WatchNowUtils.isSeriesWithNoEpisodes(playButtonData, totalWatchNowCount)) {
						startWatchNowActivity();
						MixPanel.getsInstance().trackCDPEvents("WatchNow Details", "CDP Cover Page", mCdpObject.tileDetails);
					}else {
						startEpisodeListActivity();
						MixPanel.getsInstance().trackCDPEvents("Episode Guide Details", "CDP Cover Page", mCdpObject.tileDetails);
					}

                } else {
					startWatchNowActivity();
					MixPanel.getsInstance().trackCDPEvents("WatchNow Details", "CDP Cover Page", mCdpObject.tileDetails);
				}
				break;
			case R.id.header_view:
				// Passes the tile and the current cast and crew details so the full list can start
				// from what has loaded; request code 18.
				mStartActivity = new Intent(this, CastAndCrewListActivity.class);
				mStartActivity.putExtra("content_data", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
				mStartActivity.putExtra("cdp_data", mGson.toJson(mCdpObject.cdpDetails, CDPDetails.class));
				mStartActivity.putExtra("set_background_bitmap", true);
				if (mParentInfo != null) {
					mStartActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
					mStartActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
					mStartActivity.putExtra("sound_track_data",mParentInfo.getExtraData());
				}
				startActivityForResult(mStartActivity, 18);
				MixPanel.getsInstance().trackCDPEvents("Cast & Crew Detail", null, mCdpObject.tileDetails);
				break;

			case R.id.linear:
				// Rows are tagged with their index into the on-TV event list. An episode id of -1,
				// or a non-TV page, ignores the tap.
				int position = Integer.parseInt("" + view.getTag());
				OnTvListItem onTvListItem = mCdpObject.onTvList.eventList.get(position);
				if ( onTvListItem.episodeId != -1 && mContentType.contains("tv")) {
					startEpisodeDetailActivity(onTvListItem.episodeId, onTvListItem.originalAirDate);
				}
				break;
		}
	}

	public void startWatchNowOrEpisodeList() {
		// Same decision as the cover tap for TV, without the type check.
		if (WatchNowUtils.isSeriesWithNoEpisodes(playButtonData,totalWatchNowCount)) {
			startWatchNowActivity();
			MixPanel.getsInstance().trackCDPEvents("WatchNow Details", "CDP Cover Page", mCdpObject.tileDetails);
		}else {
			startEpisodeListActivity();
		}
	}

	/**
	 * Toggle the seen status of the content
	 */
	private void addSeen(String type, int id) {
		// Toggles the local flag first and then sends the new value. The flag starts as false and
		// is changed here and undone by a failed request, so repeated calls alternate between
		// seen and unseen.
		mSeenStatus = !mSeenStatus;
		SeenTask addSeen = new SeenTask(this);
		// -1 is sent as the run time when the tile has no data.
		int runTime = -1;
		if (mCdpObject.tileDetails != null && mCdpObject.tileDetails.tileData != null) {
			runTime = mCdpObject.tileDetails.tileData.runTime;
		}
		addSeen.addSeenStatus(id, type, mSeenStatus, runTime);
	}

	//blur image
	public void setBlurViewAlpha(float alpha) {
		// Blur and full content share one alpha. For example, blur alpha 0.025 leaves the gradient
		// at 1 - 0.5 = 0.5.
		mBlurView.setAlpha(alpha);
		mCdpFullContent.setAlpha(alpha);
		mGradientContent.setAlpha(1.0f - GRADIENT_END * alpha);
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		// Below 512 px the alpha is t / 512, so t = 256 gives 0.5. Past that, and only while
		// scrolling down, just the blur view is set to 1.
		if (t >= 0) {
			if (t < MAX_BLUR_END) {
				setBlurViewAlpha(t * (1f/(float)512));
			} else if (t > oldt) {
				mBlurView.setAlpha(MAX_BLUR_ALPHA);
			}
		}
	}
	public void startReviewActivity(boolean isMetaCritic) {
		// Does nothing until reviews have loaded. Otherwise it writes the title and type into the
		// review object before sending it, and returns with request code 18.
		if (mCdpObject !=null && mCdpObject.reviewObject != null) {
			mStartActivity = new Intent(this, ReviewActivity.class);
			mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mCdpObject.reviewObject.title = mTitle;
			mCdpObject.reviewObject.contentType = mContentType;
			if (isMetaCritic) {
				mStartActivity.putExtra("list_type", "meta_critic");
			}
			mStartActivity.putExtra("content_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
			mStartActivity.putExtra("set_background_bitmap", true);
			startActivityForResult(mStartActivity, 18);
		}
	}

	private void startWatchNowActivity() {
		// "Mine" sources come from preferences keyed by the content id, and "all" from the
		// watch-now fragment, which must already exist.
		Type type = new TypeToken<LinkedHashMap<String, ArrayList<WatchNowData>>>(){}.getType();

		mCdpObject.cdpGroupMapMine = (LinkedHashMap<String, ArrayList<WatchNowData>>)mGson.fromJson(SharedPrefUtils.getWatchNowString("my_program_links" + mContentId, ""), type);
		mCdpObject.cdpGroupMapAll = mWatchNowFragment.getGroupMapAll();
		mStartActivity = new Intent(this, WatchNowActivity.class);
		mStartActivity.putExtra("content_all", mGson.toJson(mCdpObject.cdpGroupMapAll, type));
		mStartActivity.putExtra("content_mine", mGson.toJson(mCdpObject.cdpGroupMapMine, type));
		mStartActivity.putExtra("content_data", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
		mStartActivity.putExtra("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
		mStartActivity.putExtra("more_season_details", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
		mStartActivity.putExtra("content_type", mContentType);
		mStartActivity.putExtra("set_background_bitmap", true);
		startActivityForResult(mStartActivity, 18);
	}

	public void startSignInActivity(int requestCode, String triggerSource) {
		// The request code decides what onActivityResult does after sign-in: 7 opens the lists and
		// 8 adds to the watch list.
		mStartActivity = new Intent(this, SignInActivity.class);
		mStartActivity.putExtra("set_background_bitmap", true);
		mStartActivity.putExtra("Trigger", triggerSource);
		startActivityForResult(mStartActivity, requestCode);

	}
	private void startEpisodeDetailActivity(int episodeTitle, String airDate) {
		Bundle mSendDataBundle = new Bundle();
		// The episode id goes under the key "episodeTitle details" with the air date; request code
		// 18.
		mSendDataBundle.putInt("episodeTitle details", episodeTitle);
		mSendDataBundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
		mSendDataBundle.putString("date", airDate);
		mStartActivity = new Intent(this, EpisodeDetailActivity.class);
		mStartActivity.putExtras(mSendDataBundle);
		mStartActivity.putExtra("set_background_bitmap", true);
		if (mParentInfo != null) {
			mStartActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
			mStartActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
			mStartActivity.putExtra("sound_track_data",mParentInfo.getExtraData());
		}
		startActivityForResult(mStartActivity, 18);
	}

	public synchronized void startEpisodeListActivity() {
		// synchronized plus the flag turns repeated taps into one launch. If no season data
		// exists, nothing starts and the flag stays set until onResume.
		if (!isEpisodeListClicked) {
			isEpisodeListClicked = true;
			new StartEpisodeListActivity().execute();
		} else {
			LogUtils.d(TAG,"startEpisodeListActivity called again .. ignore ");
		}
	}

	private class StartEpisodeListActivity extends AsyncTask<Integer, String, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Writes the seasons and tile to preferences off the main thread, keyed by content id.
			// The list screen then needs only the id, which goes under "content_position".
			MoreSeason moreSeason = mCdpObject.moreSeason;
			Boolean result = false;
			if (moreSeason != null) {
				SharedPrefUtils.updateString(mContentId + "more_season", mGson.toJson(moreSeason, MoreSeason.class));
				SharedPrefUtils.updateString(mContentId + "tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				Bundle mSendDataBundle = new Bundle();
				mSendDataBundle.putInt("content_position", mContentId);
				Intent intent = new Intent(CDPActivity.this, EpisodeListActivity.class);
				intent.putExtra("set_background_bitmap", true);
				intent.putExtras(mSendDataBundle);
				if (mParentInfo != null) {
					intent.putExtra("activity_to_start", mParentInfo.getActivityName());
					intent.putExtra("fragment_to_start", mParentInfo.getFragment());
					intent.putExtra("sound_track_data",mParentInfo.getExtraData());
				}
				// Request code 12 refreshes the page when it returns RESULT_OK.
				startActivityForResult(intent, 12);
			}
		}
	}
	/**
	 * Lets other code start screens with its own intent and request code, so their results arrive
	 * in onActivityResult here.
	 */
	public void startWatchNowActivity (Intent intent, int requestStart) {
		startActivityForResult(intent, requestStart);
	}
	public void startContentOverviewActivity() {
		mStartActivity = new Intent(this, ContentOverviewActivity.class);
		mStartActivity.putExtra("bundleTileData", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
		mStartActivity.putExtra("set_background_bitmap", true);
		startActivityForResult(mStartActivity, 12);
	}
	public void startEpisodeDetailActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
	public void startOnTvActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
	public void startMyTVProviderActivity () {
		mStartActivity = new Intent(this, MyTvProviderActivity.class);
		mStartActivity.putExtra("set_background_bitmap", true);
		startActivityForResult(mStartActivity, 19);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The sign-in state is recorded before any branch runs, so onResume does not refresh the
		// page a second time for a change already handled here.
		super.onActivityResult(requestCode, resultCode, data);
		// Remember the sign-in state so that onResume can detect changes
		if (AuthenticationTask.isSignIn(this)) {
			previousSignInStatus = true;
		} else {
			previousSignInStatus = false;
		}
		// Plain refresh results. 7 is sign-in from the add-to-list button, so it also reloads the
		// lists to show the dialog.
		if ((requestCode == 4 || requestCode == 10) && resultCode == RESULT_OK) {
			mIsCustomList = false;
			updatePage(true);
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			mIsCustomList = true;
			updatePage(true);
			String userConfigJson = SharedPrefUtils.getString("user_configuration", "");
			// publicId comes from the stored user configuration JSON.
			UserConfiguration userConfig = mGson.fromJson(userConfigJson, UserConfiguration.class);
			myListPageTask.getAllList(Urls.getAllListIdUrl(userConfig.publicId));
		} else if (requestCode == 8 && resultCode == RESULT_OK) {
			int watchListId = MyListPageTask.getWatchListId();
			// A watch list id of 0 means the lists are not yet loaded, so they are fetched as task
			// 57, which adds the title once they arrive.
			if (watchListId == 0) {
				String userId = SharedPrefUtils.getString("user_public_id", "");
				myListPageTask.customListProcess(Urls.getAllListIdUrl(userId), 57);
			} else {
				mCdpDetailPageTask.addToWatchList(mContentId, mContentType);
			}
			mIsCustomList = false;
			updatePage(true);
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			mIsCustomList = false;
			updatePage(true);

		} else if (requestCode == 14 && resultCode == RESULT_OK) {
			mIsCustomList = false;
			updatePage(true);
			// When the on-TV setting is stored as false, the TV provider screen opens next.
			if (!SharedPrefUtils.getBool("device_configuration_on_tv_setting", true)) {
				startMyTVProviderActivity();
			}
			if (mOnTVFragment != null) {
				mOnTVFragment.enableNoSourcesVisibilty();
			}
		} else if (requestCode == 24 && resultCode == RESULT_OK) {
			// Toggles the local seen flag and sends it for the title, then rebuilds the watch
			// list, dialog and fragments the same way updatePage does.
			addSeen("film", mContentId);
			mIsCustomList = false;
			mIsAddedToWatchList = false;
			mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
			mCreateCustomDialog = new Dialog(this);
			mCreateCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCdpDetailPageTask.searchInWatchList(mContentId, 22);
			if (mOnTVFragment != null) {
				mOnTVFragment.checkOnTv();
			}
			if (mContentDetailFragment != null) {
				mContentDetailFragment.addSeen();
			}
			if (mWatchNowFragment != null) {
				mWatchNowFragment.setUpWatchNow();
			}
		} else if (requestCode == 23 && resultCode == RESULT_OK) {
			if (mEpisodeGuideFragment != null) {
				// Episode screen results mark the next (23) or last (17) episode seen before
				// refreshing.
				mEpisodeGuideFragment.addNextEpisodeSeen(true);
			}
			updatePage(true);
		} else if (requestCode == 17 && resultCode == RESULT_OK) {
			mIsCustomList = false;
			if (mEpisodeGuideFragment != null) {
				mEpisodeGuideFragment.addLastEpisodeSeen(true);
			}
			updatePage(true);
		} else if (requestCode == 19 && resultCode == RESULT_OK) {
			updatePage(true);
		} else if ( requestCode == 18 && resultCode == RESULT_OK) {
			// Results from the child screens that use code 18 either refresh the page or, after a
			// sign-out elsewhere, reset it.
			if(AuthenticationTask.isSignIn(this)) {
				mIsCustomList = false;
				updatePage(true);
				if( data !=null ) {
					String seasonTitle = data.getStringExtra("seasontitle");
					if (!android.text.TextUtils.isEmpty(seasonTitle)) {
						MixPanel.getsInstance().trackWatchListChange("Add To List", seasonTitle, "CDP","CDP Cover Page", mCdpObject.tileDetails);
					}
				}
			} else {
				doSignOutView();
			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			mIsCustomList = false;
			updatePage(true);
		} else if (requestCode == 29 && resultCode == RESULT_OK) {
			// play the option picked in the playback options screen
			int playbackitem = data.getIntExtra("playback_items_position", -1);
			if (playbackitem != -1) {
				WatchNowData data2 = mPlaybackOptionItems.get(playbackitem);
				if (data2.onTvListItem != null) {
					// An on-TV item plays its station URL with player type 3; any other item plays
					// the VoD URL with type 2.
					launchExoPlayer(data2.onTvListItem.onTvStation.playBackUrl, 3, data2.onTvListItem);
				} else {
					launchExoPlayer(WatchNowUtils.getVoDUrl(data2), 2, null);
				}
				MixPanel.getsInstance().trackWatchNow(data2, mCdpObject.tileDetails, "CDP", location);
			}

		}
	}
	//After sign in, watch list status should be reflected.
	private boolean previousSignInStatus;


	/**
	 * Update page after sign in
	 */
	private void updatePage(boolean updateWatchNow){
		// The icon is reset to "add" first, and task 22 switches it back when the title is found
		// in the watch list.
		mIsAddedToWatchList = false;
		mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
		if (AuthenticationTask.isSignIn(this)) {
			// A new dialog replaces any earlier one, so the next list result builds fresh views.
			mCreateCustomDialog = new Dialog(this);
			mCreateCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCdpDetailPageTask.searchInWatchList(mContentId, 22);
			if (mOnTVFragment != null) {
				mOnTVFragment.checkOnTv();
			}
			if (mContentDetailFragment != null) {
				mContentDetailFragment.refreshSeenCount();
			}
			doSeenStatus();
		} else {
			if (mOnTVFragment != null) {
				mOnTVFragment.showSignOutView();
			}
			mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
			showSeen(false);
			if (mContentDetailFragment != null) {
			   mContentDetailFragment.showHideSeenCount(View.GONE);
		   }
	   }
		// onResume passes false for a signed-out page, so watch-now is rebuilt only when a change
		// calls for it.
		if (mWatchNowFragment != null && updateWatchNow) {
			mWatchNowFragment.setUpWatchNow();
		}
	}

	/**
	 * Show seen/unseen item
	 * @param seenStatus seen status
	 */
	private void showSeen(boolean seenStatus) {
		// TV pages mark the last and next episodes; other pages mark the title itself.
		if (mContentType.contains("tv")) {
			if ( mEpisodeGuideFragment != null) {
				mEpisodeGuideFragment.setLastEpisodeSeen(seenStatus);
				mEpisodeGuideFragment.setNextEpisodeSeen(seenStatus);
			}
		} else {
			if (mContentDetailFragment != null) {
				mContentDetailFragment.setSeenTV(seenStatus);
			}
		}
	}

	private void setUpCdpViews() {
		mScrollView = (BlurScrollView) findViewById(R.id.content_scroll_page);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mCastAndCrewCards = (CardView) findViewById(R.id.cast_and_crew_card_id);
		mBackDropCard = (CardView) findViewById(R.id.back_drop_card_id);
		mSimilarMovie = (CardView) findViewById(R.id.similar_movies_card_id);
		mClipCard = (CardView) findViewById(R.id.clips_card_id);
		mRelatedAppCard = (CardView) findViewById(R.id.related_apps);
		mGradientContent = (View)findViewById(R.id.shadow_view);
		mCdpFullContent = (View) findViewById(R.id.cdp_full_view);

		mContentLayout = (RelativeLayout) findViewById(R.id.content_front_layout);
		// The header and the cast list are looked up inside the cast card, and the related-app
		// list inside its own card, because they share ids with other views.
		mCastAndCrewHeader = (RelativeLayout) mCastAndCrewCards.findViewById(R.id.header_view);
		mRottenLayout = (LinearLayout) findViewById(R.id.tomatto_text_layout);
		mMerticLayout = (LinearLayout) findViewById(R.id.metric_text_layout);

		mTomattoText = (TypefacedTextView) findViewById(R.id.review_tomatto_text);
		mMerticText = (TypefacedTextView) findViewById(R.id.review_ratting_text);
		mContentTitle = (TypefacedTextView) findViewById(R.id.content_details_title);
		mUserWatchBtn = (ImageView)findViewById(R.id.user_watch_list_id);
		mUserEpisodeBtn = (ImageView) findViewById(R.id.user_watch_episode_id);
		this.mUserPlayTrailer =  (ImageView) findViewById(R.id.user_play_trailer_id);
		mTomattoImageBtn = (ImageView) findViewById(R.id.review_tomatto);
		mCustomList =(ImageView)findViewById(R.id.add_custom_list);

		mWatchNowCover = (LinearLayout) findViewById(R.id.watch_now_cover);
		mPlayLiveStreamBtn = (ImageView)findViewById(R.id.play_live_stream);
		mBlurView = (ImageView)findViewById(R.id.content_blur_image);
		mBackGroundView = (ImageView)findViewById(R.id.content_image);
		mNoWatchNowSource =(TypefacedTextView)findViewById(R.id.no_watch_now_source);
		mReviewTextLayout = (RelativeLayout) findViewById(R.id.bottom_description);
		mNoScoreText = (LinearLayout)findViewById(R.id.no_score_text);

		mBackDrop = (RecyclerView) findViewById(R.id.back_drop_list);
		mCastAndCrew = (RecyclerView) mCastAndCrewCards.findViewById(R.id.scroll_view);
		mRelatedAppView = (RecyclerView) mRelatedAppCard.findViewById(R.id.scroll_view);
		mClipView = (RecyclerView) findViewById(R.id.clips_list);
		mSimilarContent = (RecyclerView) findViewById(R.id.similar_movies_list);

		// Buttons and cards stay hidden until task results or watch-now sources show them.
		mPlayLiveStreamBtn.setVisibility(View.GONE);
		mUserPlayTrailer.setVisibility(View.GONE);

		mSimilarMovie.setVisibility(View.GONE);
		mClipCard.setVisibility(View.GONE);
		mCastAndCrewCards.setVisibility(View.GONE);
		mRelatedAppCard.setVisibility(View.GONE);

		// Fixes the cast row height from a dimen, so card loads do not change its height.
		LinearLayout.LayoutParams castAndCrewParams = (LinearLayout.LayoutParams)mCastAndCrew.getLayoutParams();
		castAndCrewParams.height = getResources().getDimensionPixelSize(R.dimen.cast_and_crew_card_height);
		mCastAndCrew.setLayoutParams(castAndCrewParams);

	}

	/**
	 * enable click list
	 */
	private void enableClickListeners() {
		// The watch-now cover gets this listener later, in onUpdateSources.
		mRottenLayout.setOnClickListener(this);
		mMerticLayout.setOnClickListener(this);
		mScrollView.setOnScrollChangedListener(this);
		mCastAndCrewHeader.setOnClickListener(this);
		mBackDropCard.setOnClickListener(this);
		mSimilarMovie.setOnClickListener(this);
	}

	/**
	 * set on touch listener
	 */
	private void setOnTouchListener() {
		// These five buttons act through the touch listener and the end of the grow animation, not
		// through click listeners.
		mUserWatchBtn.setOnTouchListener(genericOnTouchListener);
		mUserEpisodeBtn.setOnTouchListener(genericOnTouchListener);
        mCustomList.setOnTouchListener(genericOnTouchListener);
        mUserPlayTrailer.setOnTouchListener(genericOnTouchListener);
		mPlayLiveStreamBtn.setOnTouchListener(genericOnTouchListener);
	}

	/**
	 * Touch state shared by the listener and both animations. A release before the shrink ends is
	 * remembered in btnUpAction; a cancel suppresses the action; btnPressed holds the last pressed
	 * button id.
	 */
	private boolean animBigToSmallDone = false;
	private boolean btnUpAction = false;
	private boolean actionCancel = false;
	private int btnPressed = 0;
	private WatchNowData playButtonData;
    private CDPReviewFragment mReviewFragment;
	private CDPWatchNowFragment mWatchNowFragment;
	private MyListPageTask myListPageTask;
	private CDPDetailPageTask mCdpDetailPageTask;
	/**
	 * Adds the five fragments, each only while visible, then requests the page data that the task
	 * results fill in.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			addReviewFragment();
			addContentDetailFragment();
			addEpisodeGuideFragment();
			addWatchNowFragment();
			addOnTVFragment();
			mCdpDetailPageTask.getCDPData();
		}
	};

	private EpisodeGuideFragment mEpisodeGuideFragment;
	private int totalWatchNowCount = 0;

	private class AnimationOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Stops the animations of the other buttons so that only the touched one moves.
			if (view.getId() != R.id.user_watch_list_id) {
				mUserWatchBtn.clearAnimation();
			}
			if (view.getId() != R.id.user_watch_episode_id) {
				mUserEpisodeBtn.clearAnimation();
			}
			if (view.getId() != R.id.add_custom_list) {
				mCustomList.clearAnimation();
			}
			if (view.getId() != R.id.user_play_trailer_id) {
				mUserPlayTrailer.clearAnimation();
			}
			if (view.getId() != R.id.play_live_stream) {
				mPlayLiveStreamBtn.clearAnimation();
			}

			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					// If the shrink has finished, the grow starts now. Otherwise the shrink's end
					// listener starts it.
					if (animBigToSmallDone){
						animBigToSmallDone = false;
						view.startAnimation(scaleAnimSmallToBig);
					} else {
						btnUpAction = true;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// Records the button, shows its highlighted icon, and starts the shrink.
					btnPressed = view.getId();
					animBigToSmallDone = false; //reset
					//set the pressed state color
					switch (view.getId()) {
						case R.id.user_watch_list_id:
							if (mIsAddedToWatchList) {
								mUserWatchBtn.setImageResource(R.drawable.watch_list_remove_highlighted);
							} else {
								mUserWatchBtn.setImageResource(R.drawable.watch_list_add_highlighted);
							}
							break;
						case R.id.user_play_trailer_id:
							mUserPlayTrailer.setImageResource(R.drawable.play_trailer_highlighted);
							break;
						case R.id.play_live_stream:
							mPlayLiveStreamBtn.setImageResource(R.drawable.play_cdp_highlighted);
							break;
						case R.id.add_custom_list:
							mCustomList.setImageResource(R.drawable.add_highlighted);
							break;
						case R.id.user_watch_episode_id:
							mUserEpisodeBtn.setImageResource(R.drawable.episodes_highlighted);
							break;
					}
					view.startAnimation(scaleAnimBigToSmall);
					break;

				case MotionEvent.ACTION_CANCEL:
					animBigToSmallDone = false; //reset
					// Marks the touch as cancelled, so the grow plays without running the action.
					actionCancel = true;
					view.startAnimation(scaleAnimSmallToBig);
					break;
			}
			// Consumes every event, so these views never get ordinary click handling.
			return true;
		}
	}

	private void setAnimationListener() {
		scaleAnimSmallToBig.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//set default color

				switch (btnPressed){
					// Restores each button's normal icon; the watch list icon follows
					// mIsAddedToWatchList.
					case R.id.user_watch_list_id:
						if (mIsAddedToWatchList) {
							mUserWatchBtn.setImageResource(R.drawable.watch_list_remove);
						} else {
							mUserWatchBtn.setImageResource(R.drawable.watch_list_add);
						}
						break;
					case R.id.user_play_trailer_id:
						mUserPlayTrailer.setImageResource(R.drawable.play_trailer);
						break;
					case R.id.play_live_stream:
						mPlayLiveStreamBtn.setImageResource(R.drawable.play_cdp);
						break;
					case R.id.add_custom_list:
						mCustomList.setImageResource(R.drawable.add);
						break;
					case R.id.user_watch_episode_id:
						mUserEpisodeBtn.setImageResource(R.drawable.episodes);
						break;
				}

				//if cancel do nothing
				if (actionCancel) {
					actionCancel = false;
				} else {
					//process on click
					switch (btnPressed) {
						case R.id.user_watch_list_id:
							if (AuthenticationTask.isSignIn(getApplicationContext())){
								if (mIsAddedToWatchList){
									mProgressBar.setVisibility(View.VISIBLE);
									mCdpDetailPageTask.removeFromWatchList(mContentId, mContentType);
									MixPanel.getsInstance().trackWatchListChange("Remove From List", "Watch List", "CDP","CDP Cover Page", mCdpObject.tileDetails);
								} else {
									mProgressBar.setVisibility(View.VISIBLE);
									mCdpDetailPageTask.addToWatchList(mContentId, mContentType);
									MixPanel.getsInstance().trackWatchListChange("Add To List", "Watch List", "CDP","CDP Cover Page", mCdpObject.tileDetails);

								}
								//notify the My List fragment that list is changed.
								Intent intent = new Intent();
								intent.setAction("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED");
								intent.putExtra("data_slug", MyListPageTask.getWatchListId());
								sendBroadcast(intent);
							} else {
								// Signed-out taps open sign-in; result 8 then adds the title, and
								// result 7 opens the lists.
								startSignInActivity(8, "Add To List");
							}
							break;

						case R.id.user_play_trailer_id:
							if (mTrailerUrl !=null) {
								launchExoPlayer(mTrailerUrl, 1, null);
								MixPanel.getsInstance().trackPlayTrailerEvents(mCdpObject.clips, mCdpObject.tileDetails);
							}
							break;

						case R.id.add_custom_list:
							if (AuthenticationTask.isSignIn(getApplicationContext())) {
								mIsCustomList = true;
								String userConfigJson = SharedPrefUtils.getString("user_configuration", "");
								UserConfiguration userConfig = mGson.fromJson(userConfigJson, UserConfiguration.class);
								myListPageTask.getAllList(Urls.getAllListIdUrl(userConfig.publicId));
								mProgressBar.setVisibility(View.VISIBLE);
							} else {
								startSignInActivity(7, "Add To List");
							}
							break;
						case R.id.user_watch_episode_id:
							startEpisodeListActivity();
							MixPanel.getsInstance().trackCDPEvents("Episode Guide Details", "CDP Cover Page", mCdpObject.tileDetails);
							break;
						case R.id.play_live_stream:
							location = "CDP Cover Page";
							// Plays the internal source chosen from the watch-now results; it is
							// null after sign-out or when none was found.
							playVodOrLiveTV(playButtonData);
							break;
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});


		scaleAnimBigToSmall.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the finger lifted during the shrink, the grow now starts on the pressed
				// button, and its end runs the action.
				animBigToSmallDone = true;
				if (btnUpAction) {
					btnUpAction = false;
					switch (btnPressed){
						case R.id.user_watch_list_id:
							mUserWatchBtn.startAnimation(scaleAnimSmallToBig);
							break;
						case R.id.user_play_trailer_id:
							mUserPlayTrailer.startAnimation(scaleAnimSmallToBig);
							break;
						case R.id.play_live_stream:
							mPlayLiveStreamBtn.startAnimation(scaleAnimSmallToBig);
							break;
						case R.id.add_custom_list:
							mCustomList.startAnimation(scaleAnimSmallToBig);
							break;
						case R.id.user_watch_episode_id:
							mUserEpisodeBtn.startAnimation(scaleAnimSmallToBig);
							break;
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	private Animation scaleAnimSmallToBig;
	private Animation scaleAnimBigToSmall;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		//share
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.share_menu, menu);

		// Add an option to sign in if the user is not signing in.
		if (AuthenticationTask.isSignIn(this)) {
			menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
		} else {
			menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
		}

		// Set up web page sharing
		MenuItem item = menu.findItem(R.id.share_id);
		final ShareActionProvider shareActionProvider;
		// The share provider is set only when the item is a SupportMenuItem. Returning false from
		// the listener leaves the share intent to run as usual.
		if (item instanceof SupportMenuItem) {
			shareActionProvider = new ShareActionProvider(this);
			shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
				@Override
				public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
					MixPanel.getsInstance().trackShare("CDP", String.valueOf(mContentId), mTitle, null);
					return false;
				}
			});
			shareActionProvider.setShareIntent(ShareUtils.getShareIntent(mContentType, mContentId, mTitle));
			((SupportMenuItem)item).setSupportActionProvider(shareActionProvider);
		}

		return true;
	}

	@Override
	public void onUpClicked() {
		// Home is the default. Parent names are matched ignoring case; search results, tile
		// detail, listing and home screens also get their extra data.
		Intent upIntent = new Intent(this,HomeActivity.class);
		if (mParentInfo != null) {
            if ("SearchActivity".equalsIgnoreCase(mParentInfo.getActivityName())) {
                upIntent = new Intent(this, SearchActivity.class);
				upIntent.putExtra("set_background_bitmap", true);
            }else if ("SearchResponseActivity".equalsIgnoreCase(mParentInfo.getActivityName())) {
                upIntent = new Intent(this, SearchResponseActivity.class);
				upIntent.putExtra("set_background_bitmap", true);
				upIntent.putExtra("search_request_data", mParentInfo.getExtraData());
            }   else if ("TileDetailActivity".equalsIgnoreCase(mParentInfo.getActivityName())) {
                upIntent = new Intent(this, TileDetailActivity.class);
				upIntent.putExtra("sound_track_data",mParentInfo.getExtraData());
			}else if ("TVListingCategoryDataActivity".equalsIgnoreCase(mParentInfo.getActivityName())) {
                upIntent = new Intent(this, TVListingCategoryDataActivity.class);
				upIntent.putExtra("sound_track_data",mParentInfo.getExtraData());
			} else if ("HomeActivity".equalsIgnoreCase(mParentInfo.getActivityName())) {
				upIntent = new Intent(this, HomeActivity.class);
				upIntent.putExtra("fragment_to_start", mParentInfo.getFragment());
				upIntent.putExtra("sound_track_data",mParentInfo.getExtraData());
			}
		}
		// SINGLE_TOP with CLEAR_TOP reuses an existing parent instance and clears the screens
		// above it; this page then finishes.
		upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(upIntent);
		finish();

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPlayLiveStreamBtnPosition(newConfig.orientation);

	}
	public void setPlayLiveStreamBtnPosition(int orientation) {
		// For example, a visible height of 1680 gives a top margin of 420 in landscape and 560 in
		// portrait; other orientations get no top margin.
		int paddingHeight = DeviceUtils.getInstance().getHeight() - DeviceUtils.getInstance().getActionBarHeight()
				- DeviceUtils.getInstance().getStatusBarHeight();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.setMargins(0, paddingHeight / 4, 0, 0);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutParams.setMargins(0, paddingHeight / 3, 0, 0);
		}

		mPlayLiveStreamBtn.setLayoutParams(layoutParams);
	}
	public void launchExoPlayer(String url, int type, OnTvListItem onTvListItem) {
		// A null or empty URL opens nothing. Callers pass player type 1 for trailers and clips, 2
		// for VoD and 3 for on-TV.
		if (url !=null && !url.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putInt("PlayerType", type);
			if (mContentType.contains("film")) {
				bundle.putInt("MediaType", 1);
			}else if (mContentType.contains("tv/series")) {
				bundle.putInt("MediaType", 4);
			}

			// The player gets the tile, reviews, seasons and the on-TV item (which may be null) as
			// JSON, plus the parent info for its up navigation.
			bundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
			bundle.putString("on_tv_list_data", mGson.toJson(onTvListItem, OnTvListItem.class));
			bundle.putString("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
			bundle.putString("more_season_details", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
			if (mParentInfo !=null) {
				bundle.putString("activity_to_start", mParentInfo.getActivityName());
				bundle.putString("fragment_to_start", mParentInfo.getFragment());
				bundle.putString("sound_track_data", mParentInfo.getExtraData());
			}
			mStartActivity = new Intent(this, ExoPlayerActivity.class);
			mStartActivity.putExtras(bundle);
			startActivityForResult(mStartActivity, 18);
		}
	}
	private String location = "";
	private ArrayList<WatchNowData> mPlaybackOptionItems;
	public void playVodOrLiveTV(WatchNowData obj) {
		// More than one internal source opens the options picker; otherwise the source plays
		// directly. Any exception, such as a null item, is printed and the tap does nothing.
		try {
            if (obj.internalWatchNowSourceList != null && !obj.internalWatchNowSourceList.isEmpty()) {
                showPlaybackOptions(obj.internalWatchNowSourceList);
            } else{
				if (obj.onTvListItem != null) {
					launchExoPlayer(obj.onTvListItem.onTvStation.playBackUrl, 3, obj.onTvListItem);
				} else {
					launchExoPlayer(WatchNowUtils.getVoDUrl(obj), 2, null);
				}
				MixPanel.getsInstance().trackWatchNow(obj, mCdpObject.tileDetails, "CDP", location);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showPlaybackOptions(ArrayList<WatchNowData> items) {
		try {
			// Copies the list so that the index returned for request 29 refers to this same order;
			// the copy is also what onSaveInstanceState saves.
			mPlaybackOptionItems = new ArrayList<>(items);
			Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
			mStartActivity = new Intent(this, PlaybackActivity.class);
			mStartActivity.putExtra("playback_items", mGson.toJson(mPlaybackOptionItems, type));
			mStartActivity.putExtra("run_time", mCdpObject.tileDetails.tileData.runTime);
			mStartActivity.putExtra("set_background_bitmap", true);
			startActivityForResult(mStartActivity, 29);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
