/*
 * Holds, for one fold stack, both the views that show it (two network image views and a typefaced
 * subtitle text view) and the data they display: image URLs each paired with a season id, a
 * subtitle string and a program count. The class only stores references through getters and
 * setters. Callers fill it in and read it back, and nothing here loads images or sets text.
 */
package tv.fan.mobile.models.search;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.views.TypefacedTextView;

public class FoldStackInfo {

    private NetworkImageView topLeftImage;
    private NetworkImageView bottomRightImage;
    /**
     * Null until setThumbnailUrlList is called, and the getter returns the same list object, so a
     * caller's changes to that list show here.
     */
    private ArrayList<ImageInfo> thumbnailUrlList;
    private TypefacedTextView subTitleTextView;
    private String subTitle;
    /**
     * Starts at -1 rather than 0, so a result of -1 means no count has been set, while 0 is a
     * count that was set.
     */
    private int numOfPrograms = -1;

    public NetworkImageView getTopLeftImage() {
        return topLeftImage;
    }

    public void setTopLeftImage(NetworkImageView topLeftImage) {
        this.topLeftImage = topLeftImage;
    }

    public NetworkImageView getBottomRightImage() {
        return bottomRightImage;
    }

    public void setBottomRightImage(NetworkImageView bottomRightImage) {
        this.bottomRightImage = bottomRightImage;
    }


    public ArrayList<ImageInfo> getThumbnailUrlList() {
        return thumbnailUrlList;
    }

    public void setThumbnailUrlList(ArrayList<ImageInfo> thumbnailUrlList) {
        this.thumbnailUrlList = thumbnailUrlList;
    }

    public TypefacedTextView getSubTitleTextView() {
        return subTitleTextView;
    }

    public void setSubTitleTextView(TypefacedTextView subTitleTextView) {
        this.subTitleTextView = subTitleTextView;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    // Number of programs available in details model
    public int getNumOfPrograms() {
        return numOfPrograms;
    }

    // Number of programs available in details model
    public void setNumOfPrograms(int numOfPrograms) {
        this.numOfPrograms = numOfPrograms;
    }
}
