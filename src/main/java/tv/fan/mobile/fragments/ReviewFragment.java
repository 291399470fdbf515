/*
 * Shows review data for one title from Rotten Tomatoes or Metacritic as a list under a score
 * header. onCreateView reads three JSON strings from the fragment arguments. It parses one into a
 * ReviewObject of summary scores and flags, and the other two into lists of ExternalReviews. It
 * then inflates both header layouts and fills them through updateReviewHelper. Only one source
 * reaches the list: the Rotten Tomatoes header and adapter when that list parsed to non-null,
 * otherwise the Metacritic ones. onComplete, the blur callback, turns a received bitmap into the
 * root view's background.
 */
package tv.fan.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.MetaCriticAdapter;
import tv.fan.mobile.adapters.RottenTomatoAdapter;
import tv.fan.mobile.models.cdp.ExternalReviews;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.ResourceUtils;

/**
 * Review Fragment is gives the information about review data form Rotten Tomatoes and MetaCritic.
 */
public class ReviewFragment extends Fragment implements ImageUtils.BlurListener {

    private ListView mReviewList;
    private TextView mMetaScore;
    private TextView mMetaScoreCount;
    private TextView mMetaCriticTitle;
    private TextView mUserScore;
    private TextView mMetaUserTitle;
    private TextView mMetaAudienceScoreCount;
    private TextView mRottenAudienceScore;
    private TextView mRottenCriticScore;
    /**
     * Wraps the bitmap last passed to onComplete and is what the root view shows as its
     * background.
     */
    private Drawable mDrawable;
    private MetaCriticAdapter mMetaCriticReviewAdapter;
    private RottenTomatoAdapter mRottenReviewAdapter;
    private View mRottenHeader;
    private View mMetaCriticHeader;
    private ImageView mRottenTomatoesCriticScoreImage;
    private ImageView mRottenTomatoesCommunityScoreImage;
    private TextView mRottenAudienceTitle;
    private TextView mRottenTitle;
    /**
     * Parsed from the "bundlekeyrotten" argument; it stays null when the bundle or the argument is
     * missing, and its nullness alone decides which adapter and header onCreateView installs.
     */
    private ArrayList<ExternalReviews> mExternalReviewsRotten;
    private ArrayList<ExternalReviews> mExternalReviewsMetacritic;
    private LinearLayout mReviewRootView;
    /**
     * Parsed from the "bundlekey" argument; when it is null, updateReviewHelper changes nothing
     * and both headers keep their inflated defaults.
     */
    private ReviewObject reviewObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            String rottenString = bundle.getString("bundlekeyrotten");
            String metacritic = bundle.getString("bundlekeymeta");
            String reviewList = bundle.getString("bundlekey");
            reviewObject = gson.fromJson(reviewList, ReviewObject.class);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ExternalReviews objects rather than untyped maps; the same Type serves both review
            // lists.
            Type type = new TypeToken<ArrayList<ExternalReviews>>() {
            }.getType();
            mExternalReviewsRotten = gson.fromJson(rottenString, type);
            mExternalReviewsMetacritic = gson.fromJson(metacritic, type);
        }

        mReviewRootView = (LinearLayout) view.findViewById(R.id.root_view);

        mReviewList = (ListView) view.findViewById(R.id.list);

        // Inflated with the list as parent only for layout params and not attached (false),
        // because addHeaderView attaches it later.
        mMetaCriticHeader = inflater.inflate(R.layout.header_metacritic_view, mReviewList, false);

        mMetaScore = (TextView) mMetaCriticHeader.findViewById(R.id.meta_score);
        mUserScore = (TextView) mMetaCriticHeader.findViewById(R.id.meta_critic_community_score);
        mMetaCriticTitle = (TextView) mMetaCriticHeader.findViewById(R.id.meta_score_title);
        mMetaUserTitle = (TextView) mMetaCriticHeader.findViewById(R.id.user_score_title);
        mMetaScoreCount = (TextView) mMetaCriticHeader.findViewById(R.id.meta_description_text);
        mMetaAudienceScoreCount = (TextView) mMetaCriticHeader.findViewById(R.id.user_description_text);

        mRottenHeader = inflater.inflate(R.layout.header_rotten_tomatoes, mReviewList, false);

        mRottenCriticScore = (TextView) mRottenHeader.findViewById(R.id.critics_score);
        mRottenAudienceScore = (TextView) mRottenHeader.findViewById(R.id.audience_score);
        mRottenTitle = (TextView) mRottenHeader.findViewById(R.id.critic_score_title);
        mRottenAudienceTitle = (TextView) mRottenHeader.findViewById(R.id.audience_score_title);
        mRottenTomatoesCriticScoreImage = (ImageView) mRottenHeader.findViewById(R.id.critic_image);
        mRottenTomatoesCommunityScoreImage = (ImageView) mRottenHeader.findViewById(R.id.audience_image);

        // Must run after every header view above is looked up, since it writes into them; both
        // headers are filled even though only one is added to the list.
        updateReviewHelper();

        // A non-null Rotten Tomatoes list wins even when it is empty; only a null one switches to
        // the Metacritic list and header.
        if (mExternalReviewsRotten != null) {
            mRottenReviewAdapter = new RottenTomatoAdapter(mExternalReviewsRotten);
            mReviewList.addHeaderView(mRottenHeader);
            mReviewList.setAdapter(mRottenReviewAdapter);
        } else {
            mMetaCriticReviewAdapter = new MetaCriticAdapter(mExternalReviewsMetacritic);
            mReviewList.addHeaderView(mMetaCriticHeader);
            mReviewList.setAdapter(mMetaCriticReviewAdapter);
        }

        return view;
    }

    @Override
    public void onComplete(Bitmap blurredImage) {
        mDrawable = new BitmapDrawable(getResources(), blurredImage);
        mReviewRootView.setBackground(mDrawable);
    }

    /**
     * Update the data for Rotten Tomatoes and MetaCritic
     */
    private void updateReviewHelper() {
        // Each Rotten Tomatoes flag chooses between showing the score text and image, or a
        // fallback string with the image and its title hidden. The Metacritic flags only ever show
        // views and set values; when such a flag is false, those views keep the visibility the
        // header layout gives them.
        if (reviewObject != null) {
            if (reviewObject.isRottenEnabled) {
                mRottenTomatoesCriticScoreImage.setVisibility(View.VISIBLE);
                mRottenCriticScore.setText(reviewObject.rottenText);
                // rottenImage is used as a drawable resource id, as is rottenCommunityImage below.
                mRottenTomatoesCriticScoreImage.setBackgroundResource(reviewObject.rottenImage);
            } else {
                mRottenCriticScore.setText(ResourceUtils.getString(R.string.no_critic_score));
                mRottenTomatoesCriticScoreImage.setVisibility(View.GONE);
                mRottenTitle.setVisibility(View.GONE);
            }

            if (reviewObject.isRottenCommunityEnabled) {
                mRottenAudienceScore.setText(reviewObject.rottenCommunityText);
                mRottenTomatoesCommunityScoreImage.setVisibility(View.VISIBLE);
                mRottenTomatoesCommunityScoreImage.setBackgroundResource(reviewObject.rottenCommunityImage);
            } else {
                mRottenAudienceScore.setText(ResourceUtils.getString(R.string.no_audience_score));
                mRottenTomatoesCommunityScoreImage.setVisibility(View.GONE);
                mRottenAudienceTitle.setVisibility(View.GONE);
            }

            if (reviewObject.isMetaEnabled) {
                mMetaScore.setVisibility(View.VISIBLE);
                mMetaCriticTitle.setVisibility(View.VISIBLE);
                mMetaScore.setText(reviewObject.metaText);
                // metaImageColor is applied as a packed color int, not a resource id.
                mMetaScore.setBackgroundColor(reviewObject.metaImageColor);
                mMetaScoreCount.setText(reviewObject.metaCountText);
            }

            if (reviewObject.isMetaCommunityEnabled) {
                mUserScore.setVisibility(View.VISIBLE);
                mMetaUserTitle.setVisibility(View.VISIBLE);
                mUserScore.setText(reviewObject.metaCommunityText);
                // The circle drawable is chosen by ResourceUtils from the numeric
                // metaCommunityValue, while the text shown comes from metaCommunityText.
                mUserScore.setBackground(ResourceUtils.getMetacriticCircleDrawable(reviewObject.metaCommunityValue));
                mMetaAudienceScoreCount.setText(reviewObject.metaCommunityCountText);
            }
        }
    }
}
