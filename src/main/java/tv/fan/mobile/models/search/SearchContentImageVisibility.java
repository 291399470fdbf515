/*
 * Records six independent on/off flags, one for each image view or frame layout in a search
 * content row, saying which of them should be visible. Nothing here keeps the flags exclusive, so
 * setting one true does not clear the others, and callers must clear them themselves.
 */
package tv.fan.mobile.models.search;

public class SearchContentImageVisibility
{
    // determine which image view should be visible
    private boolean searchRoundImageView;
    private boolean searchRectCenterImageView;
    private boolean rectImageCollectionFrameLayout;
    private boolean searchSquareCenterImageView;
    private boolean squareImageCollectionFrameLayout;
    /**
     * Kept apart from squareImageCollectionFrameLayout, so both can be true at once unless the
     * caller clears one.
     */
    private boolean squareImageCollectionGameFrameLayout;

    /**
     * Java already defaults boolean fields to false, so these assignments only spell out the
     * starting state: a new instance marks every view hidden.
     */
    public SearchContentImageVisibility()
    {
        searchRoundImageView = false;
        searchRectCenterImageView = false;
        rectImageCollectionFrameLayout = false;
        searchSquareCenterImageView = false;
        squareImageCollectionFrameLayout = false;
        squareImageCollectionGameFrameLayout = false;
    }

    /**
     * Each getter and setter pair is a plain field accessor with no side effects, so the order in
     * which flags are set or read does not change the result.
     */
    public boolean isSquareImageCollectionGameFrameLayout() {
        return squareImageCollectionGameFrameLayout;
    }

    public void setSquareImageCollectionGameFrameLayout(boolean squareImageCollectionGameFrameLayout) {
        this.squareImageCollectionGameFrameLayout = squareImageCollectionGameFrameLayout;
    }

    public boolean isSearchRectCenterImageView() {
        return searchRectCenterImageView;
    }

    public void setSearchRectCenterImageView(boolean searchRectCenterImageView) {
        this.searchRectCenterImageView = searchRectCenterImageView;
    }

    public boolean isSearchRoundImageView() {
        return searchRoundImageView;
    }

    public void setSearchRoundImageView(boolean searchRoundImageView) {
        this.searchRoundImageView = searchRoundImageView;
    }

    public boolean isRectImageCollectionFrameLayout() {
        return rectImageCollectionFrameLayout;
    }

    public void setRectImageCollectionFrameLayout(boolean rectImageCollectionFrameLayout) {
        this.rectImageCollectionFrameLayout = rectImageCollectionFrameLayout;
    }

    public boolean isSearchSquareCenterImageView() {
        return searchSquareCenterImageView;
    }

    public void setSearchSquareCenterImageView(boolean searchSquareCenterImageView) {
        this.searchSquareCenterImageView = searchSquareCenterImageView;
    }

    public boolean isSquareImageCollectionFrameLayout() {
        return squareImageCollectionFrameLayout;
    }

    public void setSquareImageCollectionFrameLayout(boolean squareImageCollectionFrameLayout) {
        this.squareImageCollectionFrameLayout = squareImageCollectionFrameLayout;
    }


}
