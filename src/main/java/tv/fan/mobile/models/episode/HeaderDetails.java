/*
 * Season header values: the name and year start as empty strings, the images as null, and both
 * counts at 0.
 */
package tv.fan.mobile.models.episode;

public class HeaderDetails {

    public String backdropImage = null;
    public String posterImage = null;
    public String seasonName = "";
    public String seasonId;
    public String seasonNumber;
    public String seasonYear = "";
    public int episodeCount;
    public int seenCount;
}
