/*
 * Groups an item's images into five lists by kind, each entry a FanTVItem reference; any kind
 * missing from the payload leaves its list null, not empty.
 */
package tv.fan.mobile.models.metadata.extended.image;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

public class ImageMetadata {

    public ArrayList<FanTVItem> posters;
    public ArrayList<FanTVItem> backdrops;
    public ArrayList<FanTVItem> generic;
    public ArrayList<FanTVItem> profiles;
    public ArrayList<FanTVItem> tvstills;
}
