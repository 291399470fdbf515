/*
 * Feeds a ViewPager of zoomable photos, inflating one page per path and loading it from the base
 * path plus that entry. Each page's view is also its key object, which isViewFromObject relies on.
 * Single taps on any page are forwarded to one optional OnSingleTapListener.
 */
package tv.fan.mobile.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.ZoomImageView;

public class PhotoViewerAdapter extends PagerAdapter {

    private ArrayList<String> mListPath;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    private static final String TAG = PhotoViewerAdapter.class.getSimpleName();
    /**
     * Points at the image view of the page instantiated most recently, which is not necessarily
     * the page on screen.
     */
    private ZoomImageView mContentImageView;
    private String mBasePath;
    private OnSingleTapListener mOnSingleTapListener;

    public PhotoViewerAdapter(ArrayList<String> moviePath, String basePath) {
        mListPath = moviePath;
        mBasePath = basePath;
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mListPath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = ResourceUtils.getLayout(R.layout.activity_photo_viewer_item, container);
        mContentImageView = (ZoomImageView) itemView.findViewById(R.id.image_view);

        // A null entry loads nothing, because the URL is then set to null.
        if (mListPath.get(position) != null) {
            mContentImageView.setImageUrl(mBasePath + mListPath.get(position), mImageLoader);
            LogUtils.d(TAG, "Image Url : " + mBasePath + mListPath.get(position));
        } else {
            mContentImageView.setImageUrl(null, mImageLoader);
        }

        container.addView(itemView);
        // The listener field is read at tap time, so setOnSingleTapListener also applies to pages
        // created earlier.
        mContentImageView.setSingleTapListener(new ZoomImageView.OnSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (mOnSingleTapListener != null) {
                    mOnSingleTapListener.singleTapConfirmed();
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, and the cast requires the
        // layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        mOnSingleTapListener = onSingleTapListener;
    }

    public interface OnSingleTapListener {
        void singleTapConfirmed();
    }
}
