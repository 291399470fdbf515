/*
 * Fills a review card with Rotten Tomatoes critic and audience scores and Metacritic critic and
 * user scores, taken from the CdpObject that CDPBaseFragments parsed. onCreateView finds the views
 * and hides the Rotten Tomatoes header for content types containing "tv". It then runs
 * updateReviewHelper when review data exists. That helper shows or hides each score from its
 * enabled flag, and collapses whole sections, or the whole card, when their sources are all off.
 * Clicks on the card or a section header open the host CDPActivity's review screen for Metacritic
 * or Rotten Tomatoes and log a Mixpanel event.
 */
package tv.fan.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class CDPReviewFragment extends CDPBaseFragments implements View.OnClickListener {

    private CardView mReviewCard;
    private RelativeLayout mReviewLayout;
    private TypefacedTextView mTomattoCommunity;
    private TypefacedTextView mTomatto;
    private TypefacedTextView mMertic;
    private TypefacedTextView mMerticCommunity;
    private TypefacedTextView mMetricCount;
    private TypefacedTextView mMetricCommunityCount;
    /**
     * Root of the inflated layout, kept so updateReviewHelper can look up image and title views by
     * id.
     */
    private View mView;
    private View mRottenTomatoesHeaderView;
    private View mMetacriticHeaderView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.card_review_layout, container, false);

        mReviewCard = (CardView) mView.findViewById(R.id.reviews_card_id);
        mReviewLayout = (RelativeLayout) mView.findViewById(R.id.review_card_layout_id);
        mRottenTomatoesHeaderView = mReviewCard.findViewById(R.id.rotten_tomatoes_view);
        mMetacriticHeaderView = mReviewCard.findViewById(R.id.metric_detail_layout);
        mMertic = (TypefacedTextView) mView.findViewById(R.id.meta_score);
        mMerticCommunity = (TypefacedTextView) mView.findViewById(R.id.meta_critic_community_score);
        mMetricCount = (TypefacedTextView) mView.findViewById(R.id.meta_description_text);
        mMetricCommunityCount = (TypefacedTextView) mView.findViewById(R.id.user_description_text);
        mTomattoCommunity = (TypefacedTextView) mView.findViewById(R.id.audience_score);
        mTomatto = (TypefacedTextView) mView.findViewById(R.id.critics_score);

        mReviewCard.setClickable(true);
        // This is a substring test, so any content type containing "tv" hides the Rotten Tomatoes
        // section; mContentType must be non-null here.
        if(mContentType.contains("tv")) {
            mRottenTomatoesHeaderView.setVisibility(View.GONE);
        }
        // Without review data the score views keep their layout defaults.
        if (mCdpObject.reviewObject != null) {
            updateReviewHelper();
        }
        // The whole review layout and both section headers are click targets, and all of them are
        // routed to onClick.
        mReviewLayout.setOnClickListener(this);
        mRottenTomatoesHeaderView.setOnClickListener(this);
        mMetacriticHeaderView.setOnClickListener(this);
        return mView;
    }

    private void updateReviewHelper() {
        ReviewObject reviewObject = mCdpObject.reviewObject;

        if (reviewObject != null) {

            // Each Rotten Tomatoes score either shows its text with a rating image, or hides the
            // image and shows a fixed "no score" string.
            if (!reviewObject.isRottenEnabled){
                mView.findViewById(R.id.critic_image).setVisibility(View.GONE);
                mTomatto.setText(ResourceUtils.getString(R.string.no_critic_score));
            }
            else {
                mTomatto.setText(reviewObject.rottenText);
                mView.findViewById(R.id.critic_image).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.critic_image).setBackgroundResource(reviewObject.rottenImage);
            }

            if(!reviewObject.isRottenCommunityEnabled){
                mView.findViewById(R.id.audience_image).setVisibility(View.GONE);
                mTomattoCommunity.setText(ResourceUtils.getString(R.string.no_audience_score));
            }
            else {
                mTomattoCommunity.setText(reviewObject.rottenCommunityText);
                mView.findViewById(R.id.audience_image).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.audience_image).setBackgroundResource(reviewObject.rottenCommunityImage);
            }

            // Metacritic views are only ever made visible here; when a flag is false they stay as
            // the layout defined them.
            if (reviewObject.isMetaEnabled) {
                mMertic.setText(reviewObject.metaText);
                mMetricCount.setText(reviewObject.metaCountText);
                mMertic.setBackgroundColor(reviewObject.metaImageColor);
                mMertic.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.meta_score_title).setVisibility(View.VISIBLE);
            }

            if (reviewObject.isMetaCommunityEnabled) {
                mMerticCommunity.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.user_score_title).setVisibility(View.VISIBLE);
                mMerticCommunity.setText(reviewObject.metaCommunityText);
                // The user score's circle background is chosen from its numeric value, while the
                // critic score above gets a color supplied directly by the review object.
                mMerticCommunity.setBackground(ResourceUtils.getMetacriticCircleDrawable(reviewObject.metaCommunityValue));
                mMetricCommunityCount.setText(reviewObject.metaCommunityCountText);
            }

            // A section whose two scores are both off is removed, and the middle view becomes
            // INVISIBLE rather than GONE, so it still takes up its space.
            if (!reviewObject.isMetaEnabled && !reviewObject.isMetaCommunityEnabled){
                mView.findViewById(R.id.metric_detail_layout).setVisibility(View.GONE);
                mView.findViewById(R.id.middle_view_id).setVisibility(View.INVISIBLE);
            }

            if (!reviewObject.isRottenEnabled && !reviewObject.isRottenCommunityEnabled){

                mRottenTomatoesHeaderView.setVisibility(View.GONE);
                mView.findViewById(R.id.middle_view_id).setVisibility(View.INVISIBLE);
            }

            // The card disappears only when all four sources are disabled, so a single enabled
            // score keeps it shown.
            if(!reviewObject.isMetaEnabled && !reviewObject.isMetaCommunityEnabled &&
                    !reviewObject.isRottenEnabled && !reviewObject.isRottenCommunityEnabled){
                mReviewCard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The argument to startReviewActivity picks the review screen's source: false for
            // Rotten Tomatoes and true for Metacritic. The host activity must be a CDPActivity for
            // this cast to succeed.
            case R.id.review_card_layout_id:
            case R.id.rotten_tomatoes_view:
            case R.id.rotten_tomatoes_view_header:
                ((CDPActivity)getActivity()).startReviewActivity(false); //from rotten
                // Both branches log the same "Reviews Details" event with the tile details, so the
                // event does not record which section was tapped.
                MixPanel.getsInstance().trackCDPEvents("Reviews Details", null, mCdpObject.tileDetails);
                break;
            case R.id.metric_detail_layout:
            case R.id.metacritic_view_header:
                MixPanel.getsInstance().trackCDPEvents("Reviews Details", null, mCdpObject.tileDetails);
                ((CDPActivity)getActivity()).startReviewActivity(true); //from meta
                break;
        }
    }
}
