/*
 * Turns a list of review-source entries into one ReviewObject for display. getReviewDetails walks
 * the list once and matches each entry's sourceName, ignoring case, against four sources:
 * metacritic, metacritic-community, rotten-tomatoes and rotten-tomatoes-community. For each
 * source, only the first matching entry sets the score text, enabled flag, counts and images.
 * External reviews from every matching entry are appended to either the Metacritic list or the
 * Rotten Tomatoes list on the holder.
 */
package tv.fan.mobile.helper;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.models.cdp.ExternalReviews;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.cdp.Reviews;
import tv.fan.mobile.utils.ResourceUtils;

public class ReviewHelper {
	
	/**
	 * Requires a non-null list, and each entry needs a non-null externalReviews collection,
	 * because the loop iterates it for every entry. An empty list returns a fresh ReviewObject
	 * with no fields set here.
	 */
	public static ReviewObject getReviewDetails(ArrayList<Reviews> reviewData) 	{
		// One-shot flags: each source is scored from its first matching entry only, and later
		// duplicates skip scoring but still add their external reviews.
		boolean isRottenLoaded = true;
		boolean isRottenCommunityLoaded = true;
		boolean isMetaLoaded = true;
		boolean isMetaCommunityLoaded = true;
		ReviewObject mReviewHolder = new ReviewObject();
		for (int i = 0; i < reviewData.size(); i++) {
			Reviews model = reviewData.get(i);
			String mReviewContentType = model.sourceName;

			if ("metacritic".equalsIgnoreCase(mReviewContentType) && isMetaLoaded) {
				// Scales the fraction to a whole number, so 0.734 becomes 73. Any value below
				// 0.005 rounds to 0 and is treated as no score.
				int value = (int) Math.round(model.value * 100);
				if (value > 0) {
					mReviewHolder.isMetaEnabled = true;
					mReviewHolder.metaCount = model.count;
					mReviewHolder.metaImageColor = ResourceUtils.getMetacriticRatingColor(model.value);
					mReviewHolder.metaCountText = ResourceUtils.getMetacriticRatingText(model.value, model.count);
					mReviewHolder.metaText = "" + value;
				} else {
					mReviewHolder.metaText = ResourceUtils.getString(R.string.no_critic_score);
					mReviewHolder.isMetaEnabled = false;
				}
				isMetaLoaded = false;
			} else if ("metacritic-community".equalsIgnoreCase(mReviewContentType) && isMetaCommunityLoaded) {
				int temp = (int) Math.round(model.value * 100);
				if (temp > 0) {
					mReviewHolder.isMetaCommunityEnabled = true;
					mReviewHolder.metaCommunityCount = model.count;
					mReviewHolder.metaCommunityValue = model.value;
					mReviewHolder.metaCommunityCountText = ResourceUtils
							.getMetacriticRatingText(model.value, model.count);
					// Shows the community score on a ten-point scale with one decimal, so 0.734
					// prints as 7.3, using the default locale's decimal separator.
					mReviewHolder.metaCommunityText = String.format("%.1f", (model.value) * 10);
				} else {
					mReviewHolder.metaCommunityText = ResourceUtils.getString(R.string.no_critic_score);
					mReviewHolder.isMetaCommunityEnabled = false;
				}

				isMetaCommunityLoaded = false;
			} else if ("rotten-tomatoes".equalsIgnoreCase(mReviewContentType) && isRottenLoaded) {
				int value = (int) Math.round(model.value * 100);
				if (value > 0) {
					mReviewHolder.rottenText = value + "% ";
					mReviewHolder.isRottenEnabled = true;
					// Only values strictly above 60 get the high-score logo, so exactly 60% gets
					// the low one.
					if (value > 60) {
						mReviewHolder.rottenImage = R.drawable.rotten_high_score_logo;
					} else {
						mReviewHolder.rottenImage = R.drawable.rotten_low_score_logo;
					}
					mReviewHolder.rottenValue = value;
				} else {
					mReviewHolder.isRottenEnabled = false;
					mReviewHolder.rottenText = ResourceUtils.getString(R.string.no_critic_score);
				}
				isRottenLoaded = false;
			} else if ("rotten-tomatoes-community".equalsIgnoreCase(mReviewContentType) && isRottenCommunityLoaded) {
				int value = (int) Math.round(model.value * 100);
				if (value > 0) {
					mReviewHolder.rottenCommunityText = value + "% ";
					mReviewHolder.isRottenCommunityEnabled = true;
					if (value > 60) {
						mReviewHolder.rottenCommunityImage = R.drawable.rottan_high_score;
					} else {
						mReviewHolder.rottenCommunityImage = R.drawable.rottan_low_score;
					}
					mReviewHolder.rottenCommunityValue = value;
				} else {
					mReviewHolder.isRottenCommunityEnabled = false;
					// This audience source falls back to no_audience_score, while the other three
					// sources use no_critic_score.
					mReviewHolder.rottenCommunityText = ResourceUtils.getString(R.string.no_audience_score);
				}
				isRottenCommunityLoaded = false;
			}
			// Runs for every entry, including duplicates past the first; entries from unrecognised
			// sources add nothing.
			for (ExternalReviews externalReview : model.externalReviews) {
				if ("metacritic".equalsIgnoreCase(mReviewContentType)
						|| "metacritic-community".equalsIgnoreCase(mReviewContentType))
					mReviewHolder.externalReviewsMetacritic.add(externalReview);
				else if ("rotten-tomatoes".equalsIgnoreCase(mReviewContentType)
						|| "rotten-tomatoes-community".equalsIgnoreCase(mReviewContentType))
					mReviewHolder.externalReviewsRotten.add(externalReview);
			}
		}
		return mReviewHolder;
	}
}
