/*
 * Unpacks the arguments bundle shared by the content detail fragments into protected fields for
 * subclasses to read. These are the content type, a CdpObject parsed from JSON, several payloads
 * kept as raw JSON strings, and a deep-link id.
 */
package tv.fan.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import tv.fan.mobile.models.cdp.CdpObject;

public class CDPBaseFragments extends Fragment {

    protected String mContentType;
    /**
     * Placeholder until onCreate replaces it with the object parsed from the arguments.
     */
    protected CdpObject mCdpObject = new CdpObject();
    protected String mCdpReviewObjectJson;
    protected String mOnTVListItemJson;
    protected String mCdpMoreSeasonJson;
    protected String mBundleTilesJson;
    protected String mActivityToStartJson;
    protected String mFragmentToStartJson;
    protected String mExtraDataJson;
    protected Gson mGson = new Gson();
    protected int mDeepLinkId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is required, because onCreate dereferences it without a null check.
        mContentType = bundle.getString("content_type");
        String cdpJson = bundle.getString("cdp_data");
        // If the bundle has no "cdp_data" string, Gson returns null here, so subclasses that read
        // mCdpObject after onCreate must allow for that.
        mCdpObject = mGson.fromJson(cdpJson, CdpObject.class);
        mCdpReviewObjectJson = bundle.getString("review_data");
        mOnTVListItemJson = bundle.getString("on_tv_list_data");
        mCdpMoreSeasonJson = bundle.getString("more_season_details");
        mBundleTilesJson = bundle.getString("bundleTiles");
        mActivityToStartJson = bundle.getString("activity_to_start");
        mFragmentToStartJson = bundle.getString("fragment_to_start");
        mExtraDataJson = bundle.getString("sound_track_data");
        // getInt yields 0 when "DeepLinkId" is absent.
        mDeepLinkId = bundle.getInt("DeepLinkId");
    }
}
