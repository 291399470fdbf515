package tv.fan.mobile.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import tv.fan.mobile.FanTv;

/**
 * The one Volley request queue of the app, with an image loader on top of it that keeps decoded
 * bitmaps in memory. Built on first use from the application context.
 */
public class VolleyHelper {

    private static VolleyHelper sInstance;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private VolleyHelper(Context context) {
        // Responses are cached on disk under the app cache directory, which the system may clear.
        File cacheDir = new File(context.getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Started here so requests added at any later time are dispatched.
        mRequestQueue.start();

        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    public static synchronized VolleyHelper getInstance() {
        if (sInstance == null) {
            // The application context keeps the singleton from holding an activity.
            sInstance = new VolleyHelper(FanTv.getAppContext());
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Bitmap memory cache sized to an eighth of the heap, counted in kilobytes.
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            // Max size in kilobytes. A 256 MB heap gives 262144 / 8 = 32768 KB of bitmaps.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counted in kilobytes to match the max size. A bitmap under 1 KB counts as 0.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
