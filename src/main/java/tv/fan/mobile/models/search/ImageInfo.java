/*
 * Pairs an image URL with a season id, both given at construction and public afterwards.
 */
package tv.fan.mobile.models.search;

public class ImageInfo {

    public String imageurl;
    public int seasonId = -1;

    public ImageInfo(String imageurl, int seasonId) {
        this.imageurl = imageurl;
        this.seasonId = seasonId;
    }
}
