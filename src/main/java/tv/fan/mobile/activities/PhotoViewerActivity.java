/*
 * Reads the extras once in onCreate and hands the list and base path to PhotoViewerAdapter before
 * moving the pager to its start page. Without extras, the adapter gets the empty list the field
 * starts with and the pager opens at page 0.
 */
package tv.fan.mobile.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.PhotoViewerAdapter;

/**
 * Full-screen pager over a list of images. Each page is the "content_prefix" base URL plus an
 * entry of "content_data"; the pager opens at "content_position".
 */
public class PhotoViewerActivity extends BaseActivity {

    public static final String TAG = PhotoViewerActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private PhotoViewerAdapter mPhotoViewerAdapter;
    private ArrayList<String> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        setNavigationIndicator(false);

        mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);

        Bundle bundle = getIntent().getExtras();
        String basePath = "";
        int position = 0;
        if (bundle != null) {
            // A bundle without "content_data" makes this null rather than the empty list the field
            // starts with.
            mImages = bundle.getStringArrayList("content_data");
            position = bundle.getInt("content_position", 0);
            basePath = bundle.getString("content_prefix", "");
            setTitle(bundle.getString("content_title", ""));
        }

        mPhotoViewerAdapter = new PhotoViewerAdapter(mImages, basePath);
        mViewPager.setAdapter(mPhotoViewerAdapter);
        // Called after setAdapter, since a ViewPager with no adapter has no pages to move to.
        // ViewPager clamps a position past the last image to the last page.
        mViewPager.setCurrentItem(position);
    }
}
