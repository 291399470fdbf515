/*
 * Builds one NetworkImageView page per poster path for a ViewPager. Each page loads through the
 * shared Volley image loader and shows a placeholder, picked in the constructor, while it loads or
 * when it fails.
 */
package tv.fan.mobile.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;

/**
 * Pages through the posters of one title; each page is a poster image with a film or show
 * placeholder chosen by the content type.
 */
public class ContentPagerAdapter extends PagerAdapter {

    private ArrayList<String> mPosterImages;
    private int mPlaceHolderImage;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public ContentPagerAdapter(ArrayList<String> posterImages, String contentType) {
        mPosterImages = posterImages;
        // Any type containing "tv" gets the show placeholder; null or any other type gets the
        // movie one.
        if (contentType != null && contentType.contains("tv")) {
            mPlaceHolderImage = R.drawable.browse_show_thumbnail;
        } else {
            mPlaceHolderImage = R.drawable.browse_movie_thumbnail;
        }
    }

    @Override
    public int getCount() {
        return mPosterImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView posterImage = new NetworkImageView(container.getContext());
        posterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        posterImage.setDefaultImageResId(mPlaceHolderImage);
        posterImage.setErrorImageResId(mPlaceHolderImage);
        // Each stored entry is a path appended to the poster base url, not a full url.
        posterImage.setImageUrl(Urls.POSTER_IMAGE_CDP_WIDTH + mPosterImages.get(position), mImageLoader);
        container.addView(posterImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return posterImage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view added in instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
