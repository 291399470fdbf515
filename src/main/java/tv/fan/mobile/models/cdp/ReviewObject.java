/*
 * Holds view state for review scores from two sources and their community counterparts. Each has
 * an enable flag, a value or count, display text and, for some, an image, plus the review lists
 * for each source. Flags start false and counts start at 0.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

import tv.fan.mobile.R;

public class ReviewObject {


    /**
     * The default image fields hold drawable resource ids from R, starting at the high-score
     * variants.
     */
    public int rottenImage = R.drawable.rotten_high_score_logo;
    public int rottenValue = 0;
    public boolean isRottenEnabled = false;
    public int rottenCommunityImage = R.drawable.rottan_high_score;
    public int rottenCommunityValue = 0;
    public boolean isRottenCommunityEnabled = false;
    public String title;
    public String rottenText;
    public String rottenCommunityText;
    public String metaText;
    public String metaCountText;
    public String metaCommunityText;
    public String metaCommunityCountText;
    public String contentType;

    public int metaCount = 0;
    public boolean isMetaEnabled = false;

    /**
     * No initializer, so it is 0 until assigned; metaCommunityValue likewise starts at 0.0.
     */
    public int metaImageColor;

    public int metaCommunityCount = 0;
    public boolean isMetaCommunityEnabled = false;

    public double metaCommunityValue;

    /**
     * Both review lists start empty rather than null.
     */
    public ArrayList<ExternalReviews> externalReviewsRotten = new ArrayList<>();
    public ArrayList<ExternalReviews> externalReviewsMetacritic = new ArrayList<>();



}
